// Stand-in for Minecraft's Explosion: a blast at a point with a radius; it gathers the blocks in reach, lets Forge trim them, then clears what is left.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.ExplosionEvent;

public class Explosion {
    private final World world;
    private final Entity exploder;
    private final double x, y, z;
    private final float size;
    private final List<BlockPos> affected = new ArrayList<>();

    public Explosion(World world, Entity exploder, double x, double y, double z, float size) {
        this.world = world;
        this.exploder = exploder;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
    }

    /** getExplosivePlacedBy */
    public LivingEntity func_94613_c() { return exploder instanceof LivingEntity ? (LivingEntity) exploder : null; }

    /** getAffectedBlockPositions */
    public List<BlockPos> func_180343_e() { return affected; }

    /** Host side: gathers the non-air blocks within the radius, posts Detonate, and clears the blocks still listed. */
    public void explode() {
        int r = (int) Math.ceil(size);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > size * size) continue;
                    BlockPos p = new BlockPos(x + dx, y + dy, z + dz);
                    if (!world.func_180495_p(p).func_196958_f()) affected.add(p);
                }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(world, this, new ArrayList<>()));
        for (BlockPos p : affected) world.func_180501_a(p, Blocks.field_150350_a.func_176223_P(), 3);
    }
}
