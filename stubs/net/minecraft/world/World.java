// Stand-in for Minecraft's World: a dimension holding entities and block states, with its game time.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class World {
    /** isRemote */
    public final boolean field_72995_K;
    protected final List<Entity> entities = new ArrayList<>();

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

    private final Map<Long, BlockState> blocks = new HashMap<>();
    /** Host side: the game time, advanced by the server's tick. */
    public long gameTime;

    private static long key(BlockPos pos) { return ((long) pos.func_177958_n() & 0x3FFFFFFL) << 38 | ((long) pos.func_177952_p() & 0x3FFFFFFL) << 12 | ((long) pos.func_177956_o() & 0xFFFL); }

    /** getBlockState: air where nothing was set */
    public BlockState func_180495_p(BlockPos pos) { return blocks.getOrDefault(key(pos), Blocks.field_150350_a.func_176223_P()); }

    /** setBlockState */
    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        blocks.put(key(pos), state);
        return true;
    }

    /** isBlockLoaded: the whole world is loaded here */
    public boolean func_175667_e(BlockPos pos) { return true; }

    /** getGameTime */
    public long func_82737_E() { return gameTime; }
}
