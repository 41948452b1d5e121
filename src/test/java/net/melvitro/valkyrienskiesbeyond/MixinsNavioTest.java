/*
 * Checks the mixins on entities, blocks, the network handler and the ship dragger, using fresh
 * patches of sea. Each ship test launches a ship (27 blocks, by the counts asserted below), then
 * places blocks relative to its voxel box or moves its transform. It then checks the player's
 * water state, block protection, seat moves, move and drag limits, or the ship record's block
 * counts. The water tests tick the player after each change, so its fluid state is worked out
 * again before it is read.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.fix.Desempenho;
import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.ship.ShipCompartmentState;
import net.melvitro.valkyrienskiesbeyond.ship.ShipEnvironmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.MoverType;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.client.CMoveVehiclePacket;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.loading.GameHost;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;
import org.valkyrienskies.mod.common.util.EntityDragger;

/** The mixins on entities, blocks and the network handler: water on ships, block protection, seats, move and drag guards, block count. */
class MixinsNavioTest {
    /**
     * Water goes one block above the voxel box at its middle, and the player stands there. On the
     * ground the player is not in water and the water height reads 0; off the ground the same
     * block counts.
     */
    @Test
    void aPlayerOnTheDeckIsNotInWaterEvenWithWaterAtHisFeet() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("MixConves");
        AABBic v = Mar.ship(mar.lancar(p).shipId).getShipVoxelAABB();
        // Middle column of the box by integer division, e.g. x from 3010 to 3012 gives 3011.
        int cx = (v.minX() + v.maxX()) / 2, cz = (v.minZ() + v.maxZ()) / 2;
        Mar.world().set(cx, v.maxY() + 1, cz, "minecraft:water");
        p.func_70107_b(cx + 0.5, v.maxY() + 1, cz + 0.5);
        p.field_70122_E = true;
        p.func_70071_h_();
        assertFalse(p.func_70090_H());
        assertEquals(0.0, p.getFluidHeight(FluidTags.field_206959_a));
        p.field_70122_E = false;
        p.func_70071_h_();
        assertTrue(p.func_70090_H(), "off the ground the water counts");
        assertTrue(p.getFluidHeight(FluidTags.field_206959_a) > 0);
    }

    @Test
    void aPlayerInADryRoomBelowTheWaterlineIsNotUnderWater() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("MixSala");
        ShipData ship = Mar.ship(mar.lancar(p).shipId);
        AABBic v = ship.getShipVoxelAABB();
        // Covers the whole top of the box with planks, then sinks the ship to y 59.5, below the
        // sea surface at 62; the room inside must read as dry.
        for (int x = v.minX(); x <= v.maxX(); x++)
            for (int z = v.minZ(); z <= v.maxZ(); z++) Mar.world().set(x, v.maxY() + 1, z, "minecraft:oak_planks");
        PhysicsBridge.teleport(ship, new Vector3d(mar.x0 + 20.5, 59.5, 20.5), new Quaterniond(), true, false);
        GameHost.tick(2);
        int cx = (v.minX() + v.maxX()) / 2, cz = (v.minZ() + v.maxZ()) / 2;
        // Ship-space point 1.5 above the bottom of the box at its centre, turned into world space
        // after the teleport.
        Vector3d meio = ship.getShipTransform().getShipToWorldMatrix().transformPosition(new Vector3d(cx + 0.5, v.minY() + 1.5, cz + 0.5));
        p.func_70107_b(meio.x, meio.y - p.func_213302_cg() * 0.5, meio.z);
        p.func_70071_h_();
        assertEquals(ShipCompartmentState.DRY_INTERIOR, ShipEnvironmentHelper.getCompartmentState(p));
        assertFalse(p.isUnderWater());
        assertFalse(p.isEyeInFluid(FluidTags.field_206959_a));
        assertFalse(p.func_70090_H());
        // Same height but 15 blocks west, outside the ship, where the same depth must count as
        // under water.
        p.func_70107_b(meio.x - 15, meio.y - p.func_213302_cg() * 0.5, meio.z);
        Mar.world().setGameTime(Mar.world().func_82737_E() + 1);
        p.func_70071_h_();
        assertTrue(p.isUnderWater(), "the same depth in the open sea");
        assertTrue(p.func_70090_H());
    }

    @Test
    void abilitiesCannotReplaceTheBlocksOfAShipThatResists() {
        Mar mar = new Mar();
        NaviosData.Navio n = mar.lancar(mar.jogador("MixProtege"));
        AABBic v = Mar.ship(n.shipId).getShipVoxelAABB();
        BlockPos casco = new BlockPos(v.minX(), v.minY(), v.minZ());
        BlockProtectionRule regra = new BlockProtectionRule();
        assertTrue(regra.check(Mar.world(), casco, null), "tier 0 never resists");
        n.tierResistencia = 4;
        assertFalse(regra.check(Mar.world(), casco, null));
        assertTrue(regra.check(Mar.world(), new BlockPos(mar.x0 + 5, 60, 5), null), "the sea is not a ship");
    }

    @Test
    void vehicleMovesFromAShipSeatAreDropped() {
        ServerPlayerEntity p = GameHost.join("MixAssento");
        Entity assento = new ShipMountingEntity(p.field_70170_p, false);
        p.func_184220_m(assento);
        Entity movido = new Entity(p.field_70170_p);
        movido.func_70107_b(40, 70, 40);
        p.field_71135_a.func_184338_a(new CMoveVehiclePacket(movido));
        assertEquals(0, assento.func_226277_ct_(), "the seat stays put");
        Entity barco = new Entity(p.field_70170_p);
        p.func_184220_m(barco);
        p.field_71135_a.func_184338_a(new CMoveVehiclePacket(movido));
        assertEquals(40, barco.func_226277_ct_(), "other vehicles move");
    }

    @Test
    void absurdEntityMovesAreCancelled() {
        // Makes sure the server and its world exist before an entity is built in them.
        GameHost.start();
        Entity e = new Entity(Mar.world());
        // Starts from a vector (1, 2, 3) whose y part the cancelled move must zero.
        e.func_213293_j(1, 2, 3);
        e.func_213315_a(MoverType.SELF, new net.minecraft.util.math.vector.Vector3d(200, 200, 0));
        assertEquals(0, e.func_226277_ct_());
        assertEquals(0, e.func_213322_ci().field_72448_b, "its motion is zeroed");
        e.func_213315_a(MoverType.SELF, new net.minecraft.util.math.vector.Vector3d(Double.NaN, 0, 0));
        assertEquals(0, e.func_226277_ct_());
        e.func_213315_a(MoverType.SELF, new net.minecraft.util.math.vector.Vector3d(200, 150, 0));
        assertEquals(200, e.func_226277_ct_());
    }

    @Test
    void aShipDragOfMoreThan48BlocksIsRefused() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("MixArrasto");
        ShipData ship = Mar.ship(mar.lancar(p).shipId);
        AABBdc box = ship.getShipAABB();
        p.func_70107_b((box.minX() + box.maxX()) / 2, box.minY() + 1, (box.minZ() + box.maxZ()) / 2);
        GameHost.tick(1);
        double x = p.func_226277_ct_();
        ShipTransform t = ship.getShipTransform();
        ship.setShipTransform(new ShipTransform(new Vector3d(t.getShipPositionInWorldCoordinates()).add(100, 0, 0),
                t.getShipPositionInShipCoordinates(), t.getShipCoordinatesToWorldCoordinatesRotation(), t.getShipCoordinatesToWorldCoordinatesScaling()));
        EntityDragger.INSTANCE.dragEntitiesWithShips(Collections.singletonList(p));
        assertEquals(x, p.func_226277_ct_(), 1e-9);
        // Offsets are taken from the original transform t, not added up: this move is +10 from the
        // start, not +110.
        ship.setShipTransform(new ShipTransform(new Vector3d(t.getShipPositionInWorldCoordinates()).add(10, 0, 0),
                t.getShipPositionInShipCoordinates(), t.getShipCoordinatesToWorldCoordinatesRotation(), t.getShipCoordinatesToWorldCoordinatesScaling()));
        EntityDragger.INSTANCE.dragEntitiesWithShips(Collections.singletonList(p));
        assertEquals(x + 10, p.func_226277_ct_(), 1e-6);
    }

    @Test
    void breakingAndPlacingShipBlocksUpdatesTheRecord() {
        Mar mar = new Mar();
        NaviosData.Navio n = mar.lancar(mar.jogador("MixBloco"));
        AABBic v = Mar.ship(n.shipId).getShipVoxelAABB();
        long chamadas = Desempenho.BLOCO_CHAMADAS.get();
        Mar.world().set(v.minX(), v.minY(), v.minZ(), "minecraft:air");
        assertEquals(26, n.blocos);
        assertEquals(27, n.integro, "a loss with nobody around is not a rebuild");
        Mar.world().set(v.maxX(), v.maxY() + 1, v.maxZ(), "minecraft:oak_planks");
        Mar.world().set(v.maxX() - 1, v.maxY() + 1, v.maxZ(), "minecraft:oak_planks");
        assertEquals(28, n.blocos);
        assertEquals(28, n.integro);
        assertEquals(chamadas + 3, Desempenho.BLOCO_CHAMADAS.get());
    }
}
