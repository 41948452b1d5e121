// Stand-in for Minecraft's ClientPlayerEntity: the client's own player; in the client mode it follows its server player's position each tick and sends chat lines and commands to the server.
package net.minecraft.client.entity.player;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.command.CommandSource;
import net.minecraft.world.World;
import com.mojang.authlib.GameProfile;
import net.minecraft.entity.player.ServerPlayerEntity;

public class ClientPlayerEntity extends AbstractClientPlayerEntity {
    /** Host side: the player on the server this client is connected as. */
    public final ServerPlayerEntity connection;

    public ClientPlayerEntity(ClientWorld world, ServerPlayerEntity connection) {
        super(world, connection.func_146103_bH());
        this.connection = connection;
        func_70012_b(connection.func_226277_ct_(), connection.func_226278_cu_(), connection.func_226281_cx_(), connection.field_70177_z, connection.field_70125_A);
    }

    /** sendChatMessage: a line starting with "/" runs as a command on the server */
    public void func_71165_d(String message) {
        if (message.startsWith("/")) connection.field_71133_b.func_195571_aL().func_197059_a(CommandSource.of(connection), message.substring(1));
    }

    /** tick: the position the server sent, then the living tick and the legs' swing */
    @Override
    public void func_70071_h_() {
        field_70142_S = func_226277_ct_();
        field_70137_T = func_226278_cu_();
        field_70136_U = func_226281_cx_();
        super.func_70071_h_();
        func_70107_b(connection.func_226277_ct_(), connection.func_226278_cu_(), connection.func_226281_cx_());
        field_70177_z = connection.field_70177_z;
        field_70125_A = connection.field_70125_A;
        func_233629_a_(this, false);
    }

    public ClientPlayerEntity(World world, GameProfile profile) {
        super(world, profile);
        this.connection = null;
    }
}
