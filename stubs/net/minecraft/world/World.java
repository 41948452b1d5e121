// Stand-in for Minecraft's World: a dimension holding entities, block states in loaded chunks, block entities and its game time.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SPlaySoundEffectPacket;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.fluid.FluidState;
import net.minecraft.tileentity.BarrelTileEntity;
import net.minecraft.tileentity.ChestTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.chunk.AbstractChunkProvider;
import net.minecraft.world.chunk.Chunk;

public class World implements IWorld {
    /** OVERWORLD */
    public static final RegistryKey<World> field_234918_g_ = new RegistryKey<>(new ResourceLocation("minecraft", "overworld"));

    /** isRemote */
    public final boolean field_72995_K;
    protected final List<Entity> entities = new ArrayList<>();
    private final AbstractChunkProvider chunks = new AbstractChunkProvider();
    protected RegistryKey<World> dimension = field_234918_g_;
    protected long gameTime;

    public World(boolean isRemote) { this.field_72995_K = isRemote; }

    /** Host side: the entities in this world. */
    public List<Entity> entities() { return entities; }

    /** addEntity */
    public boolean func_217376_c(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** getEntitiesWithinAABBExcludingEntity: the entities (but the one given) whose position lies in the box */
    public List<Entity> func_72839_b(Entity except, AxisAlignedBB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.field_70128_L && box.func_72318_a(new Vector3d(e.func_226277_ct_(), e.func_226278_cu_(), e.func_226281_cx_()))) out.add(e);
        }
        return out;
    }

    /** getDimensionKey */
    public RegistryKey<World> func_234923_W_() { return dimension; }

    /** getGameTime */
    public long func_82737_E() { return gameTime; }

    /** getChunkProvider */
    public AbstractChunkProvider func_72863_F() { return chunks; }

    /** getChunk: loads it if needed */
    public Chunk func_212866_a_(int cx, int cz) { return chunks.load(cx, cz); }

    @Override
    public BlockState func_180495_p(BlockPos pos) {
        Chunk c = chunks.func_225313_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
        BlockState s = c == null ? null : c.blocks.get(pos);
        return s == null ? Blocks.field_150350_a.func_176223_P() : s;
    }

    @Override
    public FluidState func_204610_c(BlockPos pos) { return func_180495_p(pos).func_204520_s(); }

    @Override
    public TileEntity func_175625_s(BlockPos pos) {
        Chunk c = chunks.func_225313_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
        return c == null ? null : c.func_177434_r().get(pos);
    }

    /** setBlockState: stores the state (air clears it), replaces the block entity (chests, barrels), then tells listeners */
    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        BlockPos p = pos.func_185334_h();
        Chunk c = func_212866_a_(p.func_177958_n() >> 4, p.func_177952_p() >> 4);
        BlockState old = func_180495_p(p);
        if (state.func_196958_f()) c.blocks.remove(p); else c.blocks.put(p, state);
        TileEntity te = c.func_177434_r().remove(p);
        if (te != null) te.func_145843_s();
        String path = state.func_177230_c().getRegistryName().func_110623_a();
        te = path.equals("chest") ? new ChestTileEntity() : path.equals("barrel") ? new BarrelTileEntity() : null;
        if (te != null) {
            te.place(this, p);
            c.func_177434_r().put(p, te);
        }
        for (BlockListener l : BLOCK_LISTENERS) l.changed(this, p, old, state);
        return true;
    }

    /** isBlockLoaded: its chunk is loaded */
    public boolean func_175667_e(BlockPos pos) { return chunks.func_225313_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4) != null; }

    /** Host side: sets a block by id. */
    public void set(int x, int y, int z, String blockId) { func_180501_a(new BlockPos(x, y, z), Block.byId(blockId).func_176223_P(), 3); }

    /** getEntitiesInAABBexcluding */
    public List<Entity> func_175674_a(Entity except, AxisAlignedBB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && box.func_197744_e(e.func_226277_ct_(), e.func_226278_cu_(), e.func_226281_cx_()) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** playSound: on the server, a sound packet to each player in this world within hearing range (16 blocks, times the volume above 1) */
    public void func_184133_a(PlayerEntity except, BlockPos pos, SoundEvent sound, SoundCategory category, float volume, float pitch) {
        if (field_72995_K) return;
        double x = pos.func_177958_n() + 0.5D, y = pos.func_177956_o() + 0.5D, z = pos.func_177952_p() + 0.5D;
        double range = 16.0D * Math.max(1.0F, volume);
        for (Entity e : new ArrayList<>(entities)) {
            if (e instanceof ServerPlayerEntity && e != except && e.func_70092_e(x, y, z) <= range * range) {
                ((ServerPlayerEntity) e).field_71135_a.func_147359_a(new SPlaySoundEffectPacket(sound, category, x, y, z, volume, pitch));
            }
        }
    }
    /** Host side: outside code that follows block changes (as mods hook the chunk's block setter). */
    public interface BlockListener {
        void changed(World world, BlockPos pos, BlockState before, BlockState after);
    }

    public static final List<BlockListener> BLOCK_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Host side: the world clock, as the server's tick advances it. */
    public void setGameTime(long time) { gameTime = time; }

    /** prevRainingStrength, rainingStrength, prevThunderingStrength, thunderingStrength */
    public float field_73003_n, field_73004_o, field_73018_p, field_73017_q;

    /** getRainStrength */
    public float func_72867_j(float partialTicks) { return field_73003_n + (field_73004_o - field_73003_n) * partialTicks; }

    /** getThunderStrength */
    public float func_72819_i(float partialTicks) { return (field_73018_p + (field_73017_q - field_73018_p) * partialTicks) * func_72867_j(partialTicks); }

    /** isRemote */
    public boolean func_201670_d() { return field_72995_K; }
}
