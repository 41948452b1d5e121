/*
 * Posts Forge block events and a world explosion against a ship launched through Mar, then checks
 * the ship record (NaviosData.Navio) and the world blocks. Each test builds its own Mar, player
 * and ship. The helper canto gives the block every test acts on. The block-limit test changes the
 * static NaviosConfig.limiteBlocos and restores it in a finally block.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.navios.NaviosConfig;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.Explosion;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

import org.joml.primitives.AABBic;

/** Block placing, breaking and explosions on a ship. */
class EventosMundoTest {
    /**
     * Takes the minimum x, y and z of the ship's voxel bounding box, so the result is a block in
     * the ship's own block space, not a world position.
     */
    private static BlockPos canto(NaviosData.Navio n) {
        AABBic v = Mar.ship(n.shipId).getShipVoxelAABB();
        return new BlockPos(v.minX(), v.minY(), v.minZ());
    }

    @Test
    void placingPastTheBlockLimitIsCancelled() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("EvLimite");
        NaviosData.Navio n = mar.lancar(p);
        BlockState tabua = Blocks.field_196662_n.func_176223_P();
        BlockPos acima = canto(n).func_177984_a().func_177984_a();
        // Under the normal limit the placement goes through: post returns false when no handler
        // cancelled the event.
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(Mar.world(), acima, tabua, p)));
        int antes = NaviosConfig.limiteBlocos;
        // Setting the limit to the ship's current block count makes the next placement exceed it;
        // with 27 blocks and a limit of 27, a 28th is refused.
        NaviosConfig.limiteBlocos = n.blocos;
        try {
            assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(Mar.world(), acima, tabua, p)));
        } finally {
            // Restored in finally so a failed assertion cannot leave the shared static limit
            // lowered for the tests that follow.
            NaviosConfig.limiteBlocos = antes;
        }
        // The last status message sent to the player must name the limit, built from the same
        // block count.
        assertTrue(p.statusMessages.get(p.statusMessages.size() - 1).contains("limite de " + n.blocos + " blocos"));
    }

    @Test
    void breaksByOutsidersMarkCombatAndBreaksByTheCrewDoNot() {
        Mar mar = new Mar();
        ServerPlayerEntity dono = mar.jogador("EvDono");
        ServerPlayerEntity pirata = mar.jogador("EvPirata");
        NaviosData.Navio n = mar.lancar(dono);
        BlockState tabua = Blocks.field_196662_n.func_176223_P();
        // A break by the owner counts as the crew's own, so ultimoDano stays 0.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(Mar.world(), canto(n), tabua, dono));
        assertEquals(0, n.ultimoDano);
        // The same break by another player sets ultimoDano above 0 and records motivoDano as that
        // player's name followed by the block id.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(Mar.world(), canto(n), tabua, pirata));
        assertTrue(n.ultimoDano > 0);
        assertEquals("EvPirata quebrou oak_planks", n.motivoDano);
    }

    @Test
    void explosionsOnAShipAreHeldByItsResistanceTier() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("EvExplode");
        NaviosData.Navio n = mar.lancar(p);
        BlockPos c = canto(n);
        // The tier is set to the number of entries in custoResistencia, and at that tier the blast
        // below leaves the corner block standing.
        n.tierResistencia = NaviosConfig.custoResistencia.length;
        // A size-2 explosion with no source entity, centred one block in from the corner in x and
        // z.
        new Explosion(Mar.world(), null, c.func_177958_n() + 1, c.func_177956_o(), c.func_177952_p() + 1, 2).explode();
        assertFalse(Mar.world().func_180495_p(c).func_196958_f(), "Adam wood holds every block");
        // Even though the corner holds, the explosion still counts as damage, with motivoDano set
        // to explosão.
        assertTrue(n.ultimoDano > 0 && n.motivoDano.equals("explosão"));
        n.tierResistencia = 0;
        new Explosion(Mar.world(), null, c.func_177958_n() + 1, c.func_177956_o(), c.func_177952_p() + 1, 2).explode();
        // At tier 0 the same blast removes the corner block, the opposite of the first check.
        assertTrue(Mar.world().func_180495_p(c).func_196958_f(), "tier 0 holds nothing");
    }
}
