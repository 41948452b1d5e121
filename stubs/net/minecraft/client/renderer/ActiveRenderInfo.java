// Stand-in for Minecraft's ActiveRenderInfo: the camera, at the eyes of the entity it follows, and the fluid it is in.
package net.minecraft.client.renderer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.FluidState;
import net.minecraft.fluid.Fluids;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;

public class ActiveRenderInfo {
    private World world;
    private Entity entity;
    private Vector3d pos = Vector3d.field_186680_a;

    /** update: follows the entity, at its eyes, interpolated by the partial tick */
    public void func_216772_a(World world, Entity entity, float partialTicks) {
        this.world = world;
        this.entity = entity;
        double eyes = entity instanceof PlayerEntity ? 1.62 : 0.0;
        pos = new Vector3d(entity.field_70169_q + (entity.func_226277_ct_() - entity.field_70169_q) * partialTicks,
                entity.field_70167_r + (entity.func_226278_cu_() - entity.field_70167_r) * partialTicks + eyes,
                entity.field_70166_s + (entity.func_226281_cx_() - entity.field_70166_s) * partialTicks);
    }

    /** getProjectedView */
    public Vector3d func_216785_c() { return pos; }

    /** getRenderViewEntity */
    public Entity func_216773_g() { return entity; }

    /** getFluidInCamera: the fluid of the camera's block, when the camera is below its surface */
    public FluidState func_216771_k() {
        if (world == null) return Fluids.field_204541_a.func_207188_f();
        BlockPos p = new BlockPos(pos.field_72450_a, pos.field_72448_b, pos.field_72449_c);
        FluidState f = world.func_204610_c(p);
        return !f.func_206888_e() && pos.field_72448_b < p.func_177956_o() + f.func_215679_a(world, p) ? f : Fluids.field_204541_a.func_207188_f();
    }
}
