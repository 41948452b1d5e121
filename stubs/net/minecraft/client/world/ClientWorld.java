// Stand-in for Minecraft's ClientWorld: the world as the client holds it; its chunks and game time are the ones the server sent (read from the server world in the same JVM), and so are the other players, shown as remote players; sky, cloud and sun light follow the time of day and the weather.
package net.minecraft.client.world;

import net.minecraft.block.BlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class ClientWorld extends World implements net.minecraft.world.IBlockDisplayReader {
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
        receive();
        for (net.minecraft.entity.Entity e : new java.util.ArrayList<>(entities)) e.func_70071_h_();
    }

    /** getPlayers */
    public java.util.List<net.minecraft.client.entity.player.AbstractClientPlayerEntity> func_217369_A() {
        java.util.List<net.minecraft.client.entity.player.AbstractClientPlayerEntity> players = new java.util.ArrayList<>();
        for (net.minecraft.entity.Entity e : entities) if (e instanceof net.minecraft.client.entity.player.AbstractClientPlayerEntity) players.add((net.minecraft.client.entity.player.AbstractClientPlayerEntity) e);
        return players;
    }

    /** Host side: the world spawn the compass points to. */
    public BlockPos spawn = new BlockPos(0, 64, 0);

    @Override
    public net.minecraft.world.chunk.AbstractChunkProvider func_72863_F() { return source.func_72863_F(); }

    /** getHeight */
    public int func_201676_a(net.minecraft.world.gen.Heightmap.Type type, int x, int z) { return source.func_201676_a(type, x, z); }

    /** canSeeSky: nothing above the block in its column */
    public boolean func_226660_f_(BlockPos pos) { return pos.func_177956_o() >= func_201676_a(net.minecraft.world.gen.Heightmap.Type.MOTION_BLOCKING, pos.func_177958_n(), pos.func_177952_p()); }

    /** Daylight from the time of day: 1 at noon, 0 at midnight. */
    private float daylight(float partialTicks) {
        double angle = ((gameTime + partialTicks) % 24000L) / 24000.0 - 0.25;
        return (float) Math.max(0.0, Math.min(1.0, Math.cos(angle * Math.PI * 2) * 2.0 + 0.5));
    }

    /** getSunBrightness: daylight, dimmed by rain and thunder */
    public float func_228326_g_(float partialTicks) {
        float b = daylight(partialTicks) * (1.0F - func_72867_j(partialTicks) * 5.0F / 16.0F) * (1.0F - func_72819_i(partialTicks) * 5.0F / 16.0F);
        return b * 0.8F + 0.2F;
    }

    /** getCloudColor: white by day, greyer in rain and thunder */
    public net.minecraft.util.math.vector.Vector3d func_228328_h_(float partialTicks) {
        double c = (daylight(partialTicks) * 0.9 + 0.1) * (1.0 - func_72867_j(partialTicks) * 0.45) * (1.0 - func_72819_i(partialTicks) * 0.5);
        return new net.minecraft.util.math.vector.Vector3d(c, c, c * 1.05);
    }

    /** getSkyColor: a clear sky's blue by daylight, greyed by rain and thunder */
    public net.minecraft.util.math.vector.Vector3d func_228318_a_(BlockPos pos, float partialTicks) {
        double d = daylight(partialTicks), rain = func_72867_j(partialTicks), grey = 1.0 - rain * 0.75 - func_72819_i(partialTicks) * 0.2;
        double r = 0.47 * d, g = 0.65 * d, b = 1.0 * d, l = (r * 0.3 + g * 0.59 + b * 0.11) * 0.6;
        return new net.minecraft.util.math.vector.Vector3d(r * grey + l * (1 - grey), g * grey + l * (1 - grey), b * grey + l * (1 - grey));
    }

    /** Host side: the other players the server sent, each shown by a remote player, by the server's player. */
    public final java.util.Map<net.minecraft.entity.Entity, net.minecraft.client.entity.player.RemoteClientPlayerEntity> received = new java.util.HashMap<>();

    /** Host side: the server's players (but this client's own) arrive as remote players; those gone from the server's world leave. */
    private void receive() {
        java.util.Set<net.minecraft.entity.Entity> own = new java.util.HashSet<>();
        for (net.minecraft.entity.Entity e : entities) if (e instanceof net.minecraft.client.entity.player.ClientPlayerEntity) own.add(((net.minecraft.client.entity.player.ClientPlayerEntity) e).connection);
        for (net.minecraft.entity.Entity e : source.entities()) {
            if (e instanceof net.minecraft.entity.player.PlayerEntity && !own.contains(e) && !received.containsKey(e)) {
                net.minecraft.client.entity.player.RemoteClientPlayerEntity remote = new net.minecraft.client.entity.player.RemoteClientPlayerEntity(this, (net.minecraft.entity.player.PlayerEntity) e);
                received.put(e, remote);
                func_217376_c(remote);
            }
        }
        for (java.util.Iterator<java.util.Map.Entry<net.minecraft.entity.Entity, net.minecraft.client.entity.player.RemoteClientPlayerEntity>> it = received.entrySet().iterator(); it.hasNext();) {
            java.util.Map.Entry<net.minecraft.entity.Entity, net.minecraft.client.entity.player.RemoteClientPlayerEntity> r = it.next();
            if (!r.getKey().field_70128_L && source.entities().contains(r.getKey())) continue;
            entities.remove(r.getValue());
            it.remove();
        }
    }
}
