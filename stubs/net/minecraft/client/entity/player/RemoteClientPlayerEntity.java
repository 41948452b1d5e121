// Stand-in for Minecraft's RemoteClientPlayerEntity: another player as the client sees it; each tick it takes the place and turn the server sent (read from the server's player in the same JVM), then swings its legs.
package net.minecraft.client.entity.player;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;

public class RemoteClientPlayerEntity extends AbstractClientPlayerEntity {
    /** Host side: the server's player this one shows. */
    public final PlayerEntity source;

    public RemoteClientPlayerEntity(ClientWorld world, PlayerEntity source) {
        super(world, source.func_146103_bH());
        this.source = source;
        func_70012_b(source.func_226277_ct_(), source.func_226278_cu_(), source.func_226281_cx_(), source.field_70177_z, source.field_70125_A);
    }

    /** tick: the position and turn the server sent, then the legs' swing */
    @Override
    public void func_70071_h_() {
        field_70142_S = func_226277_ct_();
        field_70137_T = func_226278_cu_();
        field_70136_U = func_226281_cx_();
        field_70169_q = field_70142_S; field_70167_r = field_70137_T; field_70166_s = field_70136_U;
        field_70173_aa++;
        func_70107_b(source.func_226277_ct_(), source.func_226278_cu_(), source.func_226281_cx_());
        field_70177_z = source.field_70177_z;
        field_70125_A = source.field_70125_A;
        func_233629_a_(this, false);
    }
}
