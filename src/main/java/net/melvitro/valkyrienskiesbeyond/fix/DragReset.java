package net.melvitro.valkyrienskiesbeyond.fix;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.server.ServerWorld;

import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.mod.common.util.EntityDraggingInformation;
import org.valkyrienskies.mod.common.util.IEntityDraggingInformationProvider;

/**
 * Zera a memoria de arrasto do VS (ultimo navio pisado, deslocamento e giro do ultimo tick)
 * de entidades perto de um navio ou ligadas a ele.
 */
public final class DragReset {

    private DragReset() {}

    /** Zera a memoria de arrasto do VS da entidade (last ship stood on, added movement etc). */
    public static void limpar(Entity entidade) {
        // Entities without the VS dragging interface, or with no dragging info, are left alone.
        if (!(entidade instanceof IEntityDraggingInformationProvider)) return;
        EntityDraggingInformation info =
                ((IEntityDraggingInformationProvider) entidade).getDraggingInformation();
        if (info == null) return;
        info.setLastShipStoodOn(null);
        info.setAddedMovementLastTick(new Vector3d());
        info.setAddedYawRotLastTick(0.0d);
        info.setRestoreCachedLastPosition(false);
    }

    /** Zera o arrasto de tudo que esta perto do casco {@code id} (caixa do mundo com folga de 6 blocos,
     *  so se a caixa for valida e menor que 1024 em cada eixo) e de todo jogador cujo ultimo navio
     *  pisado seja esse casco. */
    public static void limparAoRedor(ServerWorld world, long id, AABBdc worldAabb) {
        try {
            // A null, invalid, or 1024-block-or-wider box skips the area scan; the player pass
            // below still runs.
            if (worldAabb != null && worldAabb.isValid()
                    && worldAabb.maxX() - worldAabb.minX() < 1024.0d
                    && worldAabb.maxY() - worldAabb.minY() < 1024.0d
                    && worldAabb.maxZ() - worldAabb.minZ() < 1024.0d) {
                // 6-block margin on every side: a 10x5x10 hull searches a 22x17x22 box.
                AxisAlignedBB area = new AxisAlignedBB(
                        worldAabb.minX() - 6.0, worldAabb.minY() - 6.0, worldAabb.minZ() - 6.0,
                        worldAabb.maxX() + 6.0, worldAabb.maxY() + 6.0, worldAabb.maxZ() + 6.0);
                // Null excluded entity and an always-true predicate: every entity in the area is
                // cleared, players included.
                for (Entity e : world.func_175674_a(null, area, entidade -> true)) {
                    limpar(e);
                }
            }
            // Players whose last ship stood on is this hull are cleared even when they are outside
            // the box.
            for (ServerPlayerEntity jogador : world.func_73046_m().func_184103_al().func_181057_v()) {
                if (!(jogador instanceof IEntityDraggingInformationProvider)) continue;
                EntityDraggingInformation info =
                        ((IEntityDraggingInformationProvider) jogador).getDraggingInformation();
                Long dono = info == null ? null : info.getLastShipStoodOn();
                if (dono != null && dono.longValue() == id) limpar(jogador);
            }
        } catch (Throwable t) {
            // Any failure is logged at most every 10 seconds and not passed back to the caller.
            BeyondLog.erro("drag-reset", 10_000, "[Beyond] Falha limpando arrasto do navio " + id, t);
        }
    }
}
