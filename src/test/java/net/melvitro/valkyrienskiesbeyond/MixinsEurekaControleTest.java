/*
 * Checks the Eureka helm control on a launched ship set to speed tier 2. A control with three
 * helms and a seated pilot pushing forward is attached, the ship is turned half a radian about y,
 * and one tick must leave aligning off. Forces are then applied to a bare physics body with a wind
 * factor of 1.5. The horizontal force must equal the ship's speed times the wind factor times its
 * mass, with nothing added for the extra helms.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.clima.VentoNavio;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosServidor;
import net.minecraft.util.Direction;
import net.minecraftforge.fml.loading.GameHost;

import org.valkyrienskies.core.api.ForcesApplier;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.eureka.ship.EurekaShipControl;
import org.valkyrienskies.mod.api.SeatedControllingPlayer;
import org.valkyrienskies.physics_api.PoseVel;
import org.valkyrienskies.physics_api.RigidBodyReference;

/** EurekaControlMixin: the helm pushes at the ship's own speed times the wind, with no extra thrust and no aligning. */
class MixinsEurekaControleTest {
    @Test
    void theHelmPushesAtTheShipsSpeedTimesTheWindWithoutExtraThrustOrAligning() {
        Mar mar = new Mar();
        NaviosData.Navio n = mar.lancar(mar.jogador("MixEureka"));
        // The assertion below expects tier 2 to read as speed 15, so with the 1.5 wind factor the
        // expected push is 15 × 1.5 = 22.5 per unit of mass.
        n.tierVelocidade = 2;
        GameHost.tick(1);
        ShipData ship = Mar.ship(n.shipId);
        EurekaShipControl controle = new EurekaShipControl(ship);
        controle.setHelms(3);
        ship.setAttachment(EurekaShipControl.class, controle);
        SeatedControllingPlayer piloto = new SeatedControllingPlayer(Direction.SOUTH);
        piloto.setForwardImpulse(1);
        ship.setAttachment(SeatedControllingPlayer.class, piloto);
        // Keeps position and scaling but rotates 0.5 rad about y, so the ship is not square when
        // the tick is expected to drop aligning.
        ship.setShipTransform(new org.valkyrienskies.core.game.ships.ShipTransform(ship.getShipTransform().getShipPositionInWorldCoordinates(),
                ship.getShipTransform().getShipPositionInShipCoordinates(), new Quaterniond().rotateY(0.5), ship.getShipTransform().getShipCoordinatesToWorldCoordinatesScaling()));
        controle.setAligning(true);
        controle.tick();
        assertFalse(controle.getAligning(), "aligning is off after the tick even when the ship is not square");

        // Rigid body at the origin, unrotated and at rest, so the only force in the applier comes
        // from the control.
        PhysShip fis = new PhysShip(ship, new RigidBodyReference(new PoseVel(new Vector3d(), new Quaterniond(), new Vector3d(), new Vector3d()), false));
        VentoNavio.definirFator(n.shipId, 1.5);
        ForcesApplier forcas = new ForcesApplier();
        controle.applyForces(forcas, fis);
        double massa = ship.getInertiaData().getShipMass();
        double esperado = NaviosServidor.velocidade(n.shipId) * VentoNavio.fator(n.shipId);
        assertEquals(15 * 1.5, esperado, 1e-9, "tier 2 speed, with the wind");
        // Compares the x–z magnitude of the force with speed × wind × mass (e.g. 22.5 × mass) to a
        // relative tolerance of 1e-5; three helms must not raise it.
        assertEquals(esperado * massa, Math.hypot(forcas.force.x, forcas.force.z), 1e-5 * esperado * massa, "no extra thrust from the extra helms");
    }
}
