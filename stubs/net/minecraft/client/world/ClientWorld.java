// Stand-in for Minecraft's ClientWorld: the world as the client holds it; its chunks and game time are the ones the server sent (read from the server world in the same JVM).
package net.minecraft.client.world;

import net.minecraft.block.BlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class ClientWorld extends World {
    /** Host side: the server world whose chunks this client receives. */
    public final ServerWorld source;

    public ClientWorld(ServerWorld source) {
        super(true);
        this.source = source;
        this.dimension = source.func_234923_W_();
    }

    @Override
    public BlockState func_180495_p(BlockPos pos) { return source.func_180495_p(pos); }

    @Override
    public TileEntity func_175625_s(BlockPos pos) { return source.func_175625_s(pos); }

    /** Host side: one client tick of the world: the server's game time arrives, each entity ticks. */
    public void tickClient() {
        gameTime = source.func_82737_E();
        field_73003_n = field_73004_o;
        field_73018_p = field_73017_q;
        field_73004_o = source.field_73004_o;
        field_73017_q = source.field_73017_q;
        for (net.minecraft.entity.Entity e : new java.util.ArrayList<>(entities)) e.func_70071_h_();
    }
}
