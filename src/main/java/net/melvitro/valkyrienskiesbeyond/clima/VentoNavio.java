package net.melvitro.valkyrienskiesbeyond.clima;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ForcesApplier;
import org.valkyrienskies.core.api.ShipForcesInducer;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.physics_api.PoseVel;

/**
 * Empurra a carcaça do navio nas rajadas: vira (conforme a direção do
 * vento) e balança em mar alto. Multiplicado pela tempestade, então em
 * calmaria não age.
 */
public final class VentoNavio implements ShipForcesInducer {

    /** Fator por navio, indexado pelo id. */
    private static final ConcurrentHashMap<Long, Double> FATOR =
            new ConcurrentHashMap<>();

    /** Fator de força do navio (1 = padrão). */
    public static double fator(long idNavio) {
        // Ids never set, or already forgotten, read as 1.0.
        Double d = FATOR.get(idNavio);
        return d == null ? 1.0 : d;
    }

    /** Define o fator de força de um navio. */
    public static void definirFator(long idNavio, double fator) {
        FATOR.put(idNavio, fator);
    }

    /** Esquece os navios que não estão na coleção. */
    public static void esquecer(Collection<Long> ativos) {
        // Drops every id absent from ativos; an empty collection clears all factors.
        FATOR.keySet().retainAll(ativos);
    }

    /** Presença de tempestade na posição do navio (0..1). */
    public volatile double tempestade;
    /** Direção do vento (em XZ). */
    public volatile double ventoX;
    public volatile double ventoZ = 1;
    public volatile double forca;
    /** Fator de 0 a 1 que escala o giro e o empurrão, e em parte o balanço. */
    public volatile double sobra = 1;
    /** Só navio pilotado vira conforme o vento; a deriva e o balanço valem sempre. */
    public volatile boolean pilotado;
    /** Direção da proa no referencial do casco. */
    public volatile double frenteX, frenteY, frenteZ = -1;
    public volatile double giro = 2.2;      // rad/s2
    public volatile double balanco = 3.2;   // rad/s2
    /** Fase por navio, pra cada um balançar levemente diferente do outro. */
    private final double fase;

    public VentoNavio(long idNavio) {
        // Fase determinística pelo id (Fibonacci hashing, distribuição uniforme
        // mesmo com ids sequenciais).
        long h = idNavio * 0x9E3779B97F4A7C15L;
        // The unsigned shift keeps the top 24 bits (0..2^24-1), so the phase always lands in [0,
        // 2π).
        this.fase = ((h >>> 40) / (double) (1 << 24)) * Math.PI * 2;
        this.shipId = idNavio;
    }

    /** Id do navio. */
    public final long shipId;

    @Override
    public void applyForces(ForcesApplier applier, PhysShip physShip) {
        try {
            aplicar(applier, physShip);
        } catch (Throwable t) {
            // uma falha aqui não pode derrubar a física do navio
        }
    }

    private void aplicar(ForcesApplier applier, PhysShip physShip) {
        double T = tempestade;
        // Written negated so a NaN storm value also returns; below 0.02 no force is applied.
        if (!(T > 0.02)) return;

        PoseVel pv = physShip.getPoseVel();
        if (pv == null) return;
        double massa = physShip.getInertia().getShipMass();
        // A NaN mass also fails the > 0 test, so only a positive finite mass goes on.
        if (!(massa > 0) || Double.isInfinite(massa)) return;

        Quaterniondc rot = pv.getRot();
        // Wall-clock seconds, not physics time: gusts and sway follow real time whatever the tick
        // rate.
        double ts = System.nanoTime() / 1.0e9;
        double s = Math.max(0, Math.min(1, sobra));

        // Frente horizontal em coordenadas do mundo.
        Vector3d fw = rot.transform(new Vector3d(frenteX, frenteY, frenteZ));
        fw.y = 0;
        if (fw.lengthSquared() < 1.0e-6) fw.set(0, 0, 1); // proa apontando pra cima ou pra baixo
        fw.normalize();
        Vector3d direita = new Vector3d(fw).cross(0, 1, 0).normalize();

        // Torques no mundo, aplicados por applyInvariantTorque.
        Vector3d tw = new Vector3d();

        // (1) Vela, só com piloto: ângulo com sinal entre a proa e o vento, em Y.
        if (pilotado) {
            double vx = ventoX, vz = ventoZ;
            // The wind need not be unit length; atan2 only uses direction, so ang is the signed
            // angle in (-π, π].
            double cross = fw.z * vx - fw.x * vz;
            double dot = fw.x * vx + fw.z * vz;
            double ang = Math.atan2(cross, dot);
            // The gust factor swings between about 0.35 and 1.15.
            double rajadas = 0.75 + 0.25 * Math.sin(ts * 0.9 + fase) + 0.15 * Math.sin(ts * 2.3 + fase * 2);
            // Assigned, not added: this sets the yaw for the frame before the drift below adds to
            // it. forca is clamped to 0.5..1.5.
            tw.y = giro * T * s * Math.sin(ang) * rajadas * Math.min(1.5, Math.max(0.5, forca));
        }

        // (2) Deriva de guinada, com ou sem piloto.
        tw.y += giro * 0.55 * T * s * (Math.sin(ts * 0.53 + fase)
                + 0.6 * Math.sin(ts * 1.37 + fase * 2.3)
                + 0.35 * Math.sin(ts * 2.9 + fase * 4.1));

        // (3) Balanço em torno da frente (rolar) e da direita (arfar), atrelado a T.
        double ond = 1.0 - (1.0 - s) * 0.55; // com sobra baixa o mar ainda balança, menos
        // Periods of 6.1 s and 2.6 s; peak roll reaches 1.45 × balanco × T.
        double rolar = balanco * T * ond * (Math.sin(2 * Math.PI * ts / 6.1 + fase)
                + 0.45 * Math.sin(2 * Math.PI * ts / 2.6 + fase * 2));
        double arfar = balanco * 0.45 * T * ond
                * Math.sin(2 * Math.PI * ts / 4.3 + fase * 3);
        tw.fma(rolar, fw);
        tw.fma(arfar, direita);

        // Passa o torque pro referencial do casco, multiplica pelo tensor de
        // inércia e volta pro mundo.
        if (tw.isFinite() && tw.lengthSquared() > 1.0e-12) {
            // giro and balanco are angular accelerations; the inertia tensor is in the hull frame,
            // so they are taken there before becoming torque.
            Vector3d body = new Quaterniond(rot).conjugate().transform(new Vector3d(tw));
            physShip.getInertia().getMomentOfInertiaTensor().transform(body);
            rot.transform(body);
            if (body.isFinite()) applier.applyInvariantTorque(body);
        }

        // (4) Empurrão do vento na carcaça, proporcional à massa.
        double quanto = 0.8 * T * s * (0.6 + 0.4 * Math.sin(ts * 0.7 + fase));
        // Scaled by mass, so the resulting acceleration doesn't depend on mass; wind length scales
        // it directly. This local shadows the forca field.
        Vector3d forca = new Vector3d(ventoX, 0, ventoZ).mul(massa * quanto);
        if (forca.isFinite()) applier.applyInvariantForce(forca);
    }
}
