package net.melvitro.valkyrienskiesbeyond.navios;

import net.melvitro.valkyrienskiesbeyond.fix.Desempenho;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ForcesApplier;
import org.valkyrienskies.core.api.ShipForcesInducer;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.physics_api.PoseVel;

/**
 * A boia de cada navio carregado: segura o navio na linha d'agua (alvoY, medida pelo
 * NaviosServidor) com uma mola amortecida, pese o que pesar. Afundando, sem agua embaixo, ou
 * acima do alvo em ar morto, nao segura: o navio cai.
 */
public final class BoiaMinelio implements ShipForcesInducer {

    /** A gravidade que a fisica do VS aplica (m/s2), que a boia compensa. */
    private static final double GRAVIDADE = 10.0;

    public final long shipId;
    public volatile boolean afundando;
    public volatile boolean temAgua;
    public volatile boolean arMorto;
    /** Y do navio (posicao no mundo) em que ele fica na linha d'agua. */
    public volatile double alvoY;

    public BoiaMinelio(long shipId) {
        this.shipId = shipId;
    }

    @Override
    public void applyForces(ForcesApplier applier, PhysShip physShip) {
        long t0 = System.nanoTime();
        try {
            if (afundando || !temAgua) return;
            PoseVel pv = physShip.getPoseVel();
            double massa = physShip.getInertia().getShipMass();
            if (pv == null || !(massa > 0)) return;
            double y = pv.getPos().y();
            if (arMorto && y > alvoY) return;
            double acel = GRAVIDADE + NaviosConfig.molaFlutuacao * (alvoY - y)
                    - NaviosConfig.amortecimento * pv.getVel().y();
            double max = NaviosConfig.aceleracaoMaxima;
            acel = Math.max(-max, Math.min(max, acel));
            applier.applyInvariantForce(new Vector3d(0, acel * massa, 0));
        } finally {
            Desempenho.BOIA_NANOS.addAndGet(System.nanoTime() - t0);
            Desempenho.BOIA_CHAMADAS.incrementAndGet();
        }
    }
}
