/*
 * Exercises the fix and ship packages against a game host started through GameHost and a Mar
 * world. It covers a log filter that hides collision-box errors while counting them, and the
 * compartment state that a point or player gets from a sealed room on a ship. It also covers the
 * physics-tick pose guard in PhysicsBridge, the wrapper around a pipeline's physics tick, and
 * clearing the ship a player last stood on when that ship is stored. The tests share static state:
 * the root logger, BeyondLog counters, VSPhysicsAccess and the per-player compartment cache. So
 * each test removes what it adds or uses its own player name.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.ship.ShipCompartmentState;
import net.melvitro.valkyrienskiesbeyond.ship.ShipEnvironmentHelper;
import net.melvitro.valkyrienskiesbeyond.ship.VSPhysicsAccess;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.loading.GameHost;

import org.joml.primitives.AABBic;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.pipelines.VSPipeline;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.physics_api.PoseVel;
import org.valkyrienskies.physics_api.RigidBodyReference;

/** The fix package: the log filter, the compartment state and its cache, and the physics bridge. */
class FixTest {
    @Test
    void theCollisionBoxWarningIsFilteredAndCounted() {
        // The host is started first so the mod's log filter is in place before the messages are
        // logged.
        GameHost.start();
        List<String> vistos = Collections.synchronizedList(new ArrayList<>());
        // Captures each formatted message that reaches the root logger after filtering, in a
        // synchronized list so appends from any thread are kept.
        AbstractAppender app = new AbstractAppender("vsb-test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent e) { vistos.add(e.getMessage().getFormattedMessage()); }
        };
        app.start();
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        ctx.getConfiguration().getRootLogger().addAppender(app, null, null);
        try {
            org.apache.logging.log4j.Logger mundo = LogManager.getLogger("net.minecraft.world.World");
            mundo.error("Collision box is too big (1) at 0 0 0");
            mundo.error("Collision box is too big (2) at 0 0 0");
            mundo.error("Outra coisa");
        } finally {
            // Removed by name in finally so the capturing appender does not outlive the test.
            ctx.getConfiguration().getRootLogger().removeAppender("vsb-test");
        }
        assertFalse(vistos.stream().anyMatch(l -> l.startsWith("Collision box")), vistos.toString());
        assertTrue(vistos.contains("Outra coisa"));
        // Neither collision-box line reaches the appender, yet the counter under aabb reads 1, so
        // only the second line is counted.
        assertEquals(1, BeyondLog.suprimidas("aabb"), "the second one is only counted");
    }

    /** A ship with a roofed, walled room, held still with that room under water. */
    private static ShipData salaSubmersa(Mar mar, ServerPlayerEntity p) {
        NaviosData.Navio n = mar.lancar(p);
        ShipData ship = Mar.ship(n.shipId);
        AABBic v = ship.getShipVoxelAABB();
        // Lays a plank roof one block above the top of the voxel box over its whole x-z area,
        // closing the room from above.
        for (int x = v.minX(); x <= v.maxX(); x++)
            for (int z = v.minZ(); z <= v.maxZ(); z++) Mar.world().set(x, v.maxY() + 1, z, "minecraft:oak_planks");
        // Places the ship at world y 60.5, 20 blocks on from mar.x0 in x and at z 20.5, with no
        // rotation.
        PhysicsBridge.teleport(ship, new Vector3d(mar.x0 + 20.5, 60.5, 20.5), new Quaterniond(), true, false);
        // Runs two host ticks after the move, before the caller reads the ship's transform.
        GameHost.tick(2);
        return ship;
    }

    @Test
    void aRoomOnTheShipIsDryUntilItsFloorOpensToTheSea() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("FixSala");
        ShipData ship = salaSubmersa(mar, p);
        AABBic v = ship.getShipVoxelAABB();
        // Integer midpoint of the box in x and z; for example minX 0 and maxX 4 give 2.
        int cx = (v.minX() + v.maxX()) / 2, cz = (v.minZ() + v.maxZ()) / 2;
        // Centre of that column, one and a half blocks above the floor layer, mapped from ship
        // space to world space so the world can be queried there.
        Vector3d meio = ship.getShipTransform().getShipToWorldMatrix().transformPosition(new Vector3d(cx + 0.5, v.minY() + 1.5, cz + 0.5));
        assertEquals(ShipCompartmentState.DRY_INTERIOR, ShipEnvironmentHelper.getCompartmentState(Mar.world(), meio.x, meio.y, meio.z));
        // Thirty blocks away in world x is off the ship, so the state there is OUTSIDE.
        assertEquals(ShipCompartmentState.OUTSIDE, ShipEnvironmentHelper.getCompartmentState(Mar.world(), meio.x + 30, meio.y, meio.z));
        // Replacing the floor block under the point with air opens the room to the sea, which
        // turns the same query into FLOODED_INTERIOR.
        Mar.world().set(cx, v.minY(), cz, "minecraft:air");
        assertEquals(ShipCompartmentState.FLOODED_INTERIOR, ShipEnvironmentHelper.getCompartmentState(Mar.world(), meio.x, meio.y, meio.z));
    }

    @Test
    void loggingOutForgetsThePlayersCompartmentCache() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("FixCache");
        ShipData ship = salaSubmersa(mar, p);
        AABBic v = ship.getShipVoxelAABB();
        int cx = (v.minX() + v.maxX()) / 2, cz = (v.minZ() + v.maxZ()) / 2;
        Vector3d meio = ship.getShipTransform().getShipToWorldMatrix().transformPosition(new Vector3d(cx + 0.5, v.minY() + 1.5, cz + 0.5));
        p.func_70107_b(meio.x, meio.y - p.func_213302_cg() * 0.5, meio.z);
        // Asking about the player here stores DRY_INTERIOR in that player's cache.
        assertTrue(ShipEnvironmentHelper.isPlayerInsideSealedCompartment(p));
        Mar.world().set(cx, v.minY(), cz, "minecraft:air");
        // The floor is already open, but the player still reads DRY_INTERIOR because the value
        // cached earlier in this tick is returned.
        assertEquals(ShipCompartmentState.DRY_INTERIOR, ShipEnvironmentHelper.getCompartmentState(p), "cached within the tick");
        // Leaving drops the player's cache entry, so the next query recomputes and sees the flood.
        GameHost.leave("FixCache");
        assertEquals(ShipCompartmentState.FLOODED_INTERIOR, ShipEnvironmentHelper.getCompartmentState(p));
    }

    @Test
    void thePhysicsTickRestoresABadPoseOrFreezesTheBody() {
        Mar mar = new Mar();
        ShipData ship = Mar.ship(mar.lancar(mar.jogador("FixPose")).shipId);
        // A pose at rest at (1, 64, 1) with identity rotation, used as the known good pose.
        PoseVel boa = new PoseVel(new Vector3d(1, 64, 1), new Quaterniond(), new Vector3d(), new Vector3d());
        RigidBodyReference corpo = new RigidBodyReference(boa, false);
        PhysShip fis = new PhysShip(ship, corpo);
        Map<Long, PhysShip> mapa = new HashMap<>();
        mapa.put(ship.getId(), fis);
        // The first tick with a sane pose records it as the last good one for this ship id.
        PhysicsBridge.onPhysicsTickStart(mapa);
        // A speed of 5000 along x is treated as absurd by the guard.
        corpo.setPoseVel(new PoseVel(new Vector3d(1, 64, 1), new Quaterniond(), new Vector3d(5000, 0, 0), new Vector3d()));
        PhysicsBridge.onPhysicsTickStart(mapa);
        assertEquals(0, corpo.getPoseVel().getVel().length(), "absurd speed: the last good pose, at rest");
        // The PhysShip returns the very object the body now holds, so the restore is visible
        // through both.
        assertSame(corpo.getPoseVel(), fis.getPoseVel());

        // A NaN coordinate makes this pose unusable.
        RigidBodyReference perdido = new RigidBodyReference(new PoseVel(new Vector3d(Double.NaN, 0, 0), new Quaterniond(), new Vector3d(), new Vector3d()), false);
        Map<Long, PhysShip> outro = new HashMap<>();
        outro.put(-ship.getId(), new PhysShip(ship, perdido));
        // With no good pose on record for this id, the guard makes the body static instead of
        // restoring it.
        PhysicsBridge.onPhysicsTickStart(outro);
        assertTrue(perdido.isStatic(), "no good pose known: frozen");
    }

    @Test
    void safeTickKeepsThePhysicsThreadAliveAndCapturesThePipeline() {
        Mar mar = new Mar();
        NaviosData.Navio n = mar.lancar(mar.jogador("FixTick"));
        // A pipeline whose physics tick always throws.
        VSPipeline quebrado = new VSPipeline() {
            @Override
            public void tickPhysics(Vector3dc gravity, double timeStep) { throw new IllegalStateException("Krunch"); }
        };
        // While resources are not being deleted, safeTick swallows the exception, so the physics
        // thread keeps running.
        PhysicsBridge.safeTick(quebrado, new Vector3d(0, -10, 0), 0.05);
        quebrado.setDeleteResources(true);
        // Once deletion is flagged, the same failure is rethrown to the caller.
        assertThrows(IllegalStateException.class, () -> PhysicsBridge.safeTick(quebrado, new Vector3d(0, -10, 0), 0.05));
        VSPipeline real = VSGameUtilsKt.getShipObjectWorld(Mar.world()).getPipeline();
        // Ticking the world's real pipeline records it, so VSPhysicsAccess can hand it back and
        // look up the ship's PhysShip by id.
        PhysicsBridge.safeTick(real, new Vector3d(0, -10, 0), 0.05);
        assertSame(real, VSPhysicsAccess.getPipeline());
        assertNotNull(VSPhysicsAccess.getPhysShip(n.shipId), "found through the mixin accessors");
    }

    @Test
    void storingAShipForgetsWhoStoodOnIt() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("FixArrasto");
        NaviosData.Navio n = mar.lancar(p);
        org.joml.primitives.AABBdc box = Mar.ship(n.shipId).getShipAABB();
        // Puts the player at the centre of the ship's world box in x and z, one block above its
        // bottom.
        p.func_70107_b((box.minX() + box.maxX()) / 2, box.minY() + 1, (box.minZ() + box.maxZ()) / 2);
        // One tick lets the dragging information note the ship under the player.
        GameHost.tick(1);
        assertEquals(Long.valueOf(n.shipId), p.getDraggingInformation().getLastShipStoodOn());
        // Storing the ship through navio guardar must clear that note, leaving null.
        GameHost.command("FixArrasto", "navio guardar");
        assertNull(p.getDraggingInformation().getLastShipStoodOn());
    }
}
