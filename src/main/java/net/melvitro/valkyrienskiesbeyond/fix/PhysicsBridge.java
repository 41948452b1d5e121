package net.melvitro.valkyrienskiesbeyond.fix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.melvitro.valkyrienskiesbeyond.mixin.accessors.PhysShipAccessor;
import net.melvitro.valkyrienskiesbeyond.ship.VSPhysicsAccess;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.core.pipelines.VSPipeline;
import org.valkyrienskies.physics_api.PoseVel;
import org.valkyrienskies.physics_api.RigidBodyReference;

/**
 * Ponte entre as threads do jogo e a thread de física do VS/Krunch.
 *
 * <p>Mudanças no corpo rígido nativo de um navio são enfileiradas aqui e
 * executadas no início do tick de física, já dentro da thread de física.
 */
public final class PhysicsBridge {

    /**
     * Uma mudança adiada no corpo rígido. Roda dentro da thread de física e
     * devolve se já terminou (true). Se devolver false, fica na fila pro próximo
     * tick.
     */
    public interface PhysicsTask {
        /**
         * Runs only on the physics thread. Return true when done; false puts the task back for the
         * next tick.
         */
        boolean run(Map<Long, PhysShip> ships);
    }

    /**
     * Concurrent queue because game threads add tasks while the physics thread polls them.
     */
    private static final ConcurrentLinkedQueue<PhysicsTask> TASKS = new ConcurrentLinkedQueue<>();

    /** Agenda uma modificação do corpo rígido para a thread de física. */
    public static void enqueue(PhysicsTask task) {
        TASKS.add(task);
    }

    // ---------------------------------------------------------------------
    // Teleporte confirmado
    // ---------------------------------------------------------------------
    // Depois de um teleporte, a física ainda pode entregar transforms antigas
    // por alguns ticks. O alvo fica registrado aqui e o filtro abaixo descarta
    // as transforms até o navio chegar perto da posição do teleporte (ou o
    // prazo expirar e a posição informada pela física ser aceita).
    private static final class Pending {
        final Vector3dc target;
        final long deadlineNanos;
        Pending(Vector3dc target, long deadlineNanos) {
            this.target = target;
            this.deadlineNanos = deadlineNanos;
        }
    }

    /** Instante (nanoTime) do último teleporte de cada navio. */
    private static final ConcurrentHashMap<Long, Long> TELEPORTE_EM = new ConcurrentHashMap<>();

    /**
     * true se o navio tem teleporte pendente de confirmação ou foi teleportado
     * há menos de {@code janelaMs} ms.
     */
    public static boolean teleporteRecente(long id, long janelaMs) {
        Long chave = id;
        if (PENDING.containsKey(chave)) {
            return true;
        }
        Long quando = TELEPORTE_EM.get(chave);
        // The window is converted to nanoseconds, so 500 ms becomes 500_000_000 ns. Subtracting
        // two nanoTime readings stays correct even if the counter wraps.
        return quando != null && System.nanoTime() - quando < janelaMs * 1000000L;
    }

    private static final ConcurrentHashMap<Long, Pending> PENDING = new ConcurrentHashMap<>();

    /** Raio (m, ao quadrado) em que consideramos que o teleporte já "pegou" na física. */
    private static final double PENDING_RADIUS_SQ = 256.0; // 16 m
    /** Prazo para a física confirmar o teleporte. */
    private static final long PENDING_TIMEOUT_NANOS = 6_000_000_000L; // 6 s

    /**
     * Aplica a transform vinda da física via setShipTransform, mas DESCARTA a
     * transform enquanto houver teleporte pendente de confirmação para esse
     * navio e ela ainda não estiver perto do alvo.
     */
    public static void applyTransformFiltered(ShipData data, ShipTransform transform) {
        // Cheap check first: when no teleport is pending, the ship id is never boxed or looked up.
        if (!PENDING.isEmpty()) {
            Long id = data.getId();
            Pending p = PENDING.get(id);
            if (p != null) {
                // PENDING_RADIUS_SQ is 256, which is 16 squared, so "confirmed" means within 16 m
                // of the target. Comparing squared distances avoids a square root.
                boolean confirmado = transform.getShipPositionInWorldCoordinates()
                        .distanceSquared(p.target) <= PENDING_RADIUS_SQ;
                // The deadline is set in teleport as nanoTime plus 6 s. Once it passes, the
                // physics position is accepted even if it is far from the target.
                boolean expirado = System.nanoTime() > p.deadlineNanos;
                if (confirmado || expirado) {
                    // Remove só se ainda for o mesmo pending: um teleporte mais
                    // novo pode tê-lo substituído.
                    PENDING.remove(id, p);
                    if (expirado && !confirmado) {
                        BeyondLog.LOG.warn("[Beyond] Teleporte do navio " + id
                                + " nao confirmou pela fisica em "
                                + (PENDING_TIMEOUT_NANOS / 1_000_000_000L)
                                + " s; aceitando a posicao que a fisica informou.");
                    }
                } else {
                    // Transform antiga -> ignora.
                    return;
                }
            }
        }
        data.setShipTransform(transform);
    }

    /**
     * Teleporta um navio: a transform, o estado estático e a velocidade são
     * trocados juntos, para o navio não continuar se movendo com a velocidade
     * que tinha antes.
     *
     * @param posModelo posição do navio em coordenadas do mundo
     * @param rot       rotação do navio
     * @param makeStatic se true, o navio fica estático na posição-alvo
     * @param aguardarFisica se true, registra o teleporte como pendente, filtra
     *     as transforms da física até a confirmação e aplica a pose também no
     *     corpo rígido, na thread de física
     */
    public static void teleport(ShipData data, Vector3dc posModelo, Quaterniondc rot,
                                boolean makeStatic, boolean aguardarFisica) {
        // Recorded first, so teleporteRecente reports true from here on, even when no pending
        // entry is made.
        TELEPORTE_EM.put(data.getId(), System.nanoTime());
        ShipTransform velha = data.getShipTransform();
        // Só a posição no mundo e a rotação mudam; a posição no espaço do navio
        // e a escala ficam as mesmas.
        ShipTransform novo = new ShipTransform(
                new Vector3d(posModelo),
                velha.getShipPositionInShipCoordinates(),
                new Quaterniond(rot),
                velha.getShipCoordinatesToWorldCoordinatesScaling());
        data.setStatic(makeStatic);
        data.setShipTransform(novo);
        // Runs after the new transform is set, so the previous-tick copy is taken from the new
        // transform and not the old one.
        data.updatePrevTickShipTransform();
        // Zera a velocidade para o navio não "andar" de volta após o teleporte.
        data.getPhysicsData().setLinearVelocity(new Vector3d());
        data.getPhysicsData().setAngularVelocity(new Vector3d());

        // Without waiting, any older pending entry is dropped so the filter does not reject the
        // transforms that follow.
        if (!aguardarFisica) {
            PENDING.remove(data.getId());
            return;
        }

        // Replaces any earlier pending entry for this ship, which is why the filter removes only
        // an entry that is still the same object.
        PENDING.put(data.getId(), new Pending(new Vector3d(posModelo),
                System.nanoTime() + PENDING_TIMEOUT_NANOS));

        // Posição para a física: divide pela escala modelo→mundo; escala
        // inválida (quase zero ou infinita) vira 1.
        double s = velha.getShipCoordinatesToWorldCoordinatesScaling().x();
        // The negated comparison also catches NaN, because every comparison with NaN is false.
        // Only the x scale is used. Example: scale 2 and world position (100, 64, 0) give (50, 32,
        // 0).
        if (!(s > 1.0e-6) || Double.isInfinite(s)) s = 1.0;
        final Vector3d posFisica = new Vector3d(posModelo).div(s);
        final Quaterniond rotFisica = new Quaterniond(rot);
        final long id = data.getId(); // snapshot: não prende o ship na task

        enqueue(new PhysicsTask() {
            // Per-task counter, touched only on the physics thread.
            int tentativas = 0;

            @Override
            public boolean run(Map<Long, PhysShip> ships) {
                PhysShip ship = ships.get(id);
                // The counter goes 1..180 returning false, and the 181st call returns true. The
                // task therefore runs at most 181 ticks.
                if (ship == null) {
                    // O corpo rígido ainda não apareceu: tenta por 180 ticks antes de desistir.
                    return ++tentativas > 180;
                }
                RigidBodyReference rbr =
                        ((PhysShipAccessor) (Object) ship).vsb$getRigidBodyReference();
                // Without a rigid body reference there is nothing to update, so the task ends at
                // once.
                if (rbr == null) return true;
                PoseVel pv = new PoseVel(posFisica, rotFisica, new Vector3d(), new Vector3d());
                rbr.setStatic(makeStatic);
                rbr.setPoseVel(pv);
                // The native body and the PhysShip get the same pose, with zero linear and angular
                // velocity.
                ship.setPoseVel(pv);
                // Atualiza o backup da pose, senão a verificação de pose do
                // próximo tick poderia restaurar a posição antiga.
                LAST_GOOD.put(id, pv);
                return true;
            }
        });
    }

    // ---------------------------------------------------------------------
    // Autoproteção contra crash/travamento da thread de física
    // ---------------------------------------------------------------------

    /** Instante de início do último tick de física. */
    public static volatile long lastPhysicsTickStart = System.nanoTime();

    /** Última pose PLAUSÍVEL de cada navio, mantida pela verificação do tick. */
    private static final Map<Long, PoseVel> LAST_GOOD = new HashMap<>();
    /** Ticks desde a última limpeza de navios que sumiram. */
    private static int ticksDesdeLimpeza = 0;

    /** Limites de plausibilidade. */
    private static final double MAX_COORD = 2.95e7;
    private static final double MAX_VEL = 1.0e3;   // m/s
    private static final double MAX_OMEGA = 60.0;  // rad/s
    /** Sem tick de física por tanto tempo = física travada. */
    private static final long TRAVADA_NANOS = 5_000_000_000L;
    /** Limite de frames na fila da física a partir do qual o frame novo é descartado. */
    private static final int LIMITE_FILA = 20 * 60 * 30;

    /**
     * Chamado no início de cada tick de física: executa as tarefas
     * enfileiradas e verifica a pose de cada navio. Pose podre (posição
     * NaN/infinita ou fora do mundo, rotação inválida, velocidade absurda) é
     * trocada pela última pose boa com velocidade zerada; sem pose boa
     * conhecida, o corpo é congelado (estático). O tempo gasto é contabilizado
     * em {@link Desempenho}.
     */
    public static void onPhysicsTickStart(Map<Long, PhysShip> ships) {
        long ini = System.nanoTime();
        lastPhysicsTickStart = ini;
        // The finally block records the time and tick count even when inicioTick throws.
        try {
            inicioTick(ships);
        } finally {
            Desempenho.FISICA_NANOS.addAndGet(System.nanoTime() - ini);
            Desempenho.FISICA_TICKS.incrementAndGet();
        }
    }

    private static void inicioTick(Map<Long, PhysShip> ships) {
        // Consome as mudanças adiadas antes da física avançar. Se uma tarefa
        // não concluiu (o corpo ainda não existe etc), volta pra fila.
        int n = TASKS.size();
        for (int i = 0; i < n; i++) {
            PhysicsTask t = TASKS.poll();
            if (t == null) break;
            boolean feito;
            try {
                feito = t.run(ships);
            } catch (Throwable e) {
                BeyondLog.erro("tarefa-fisica", LOG_INTERVALO, "[Beyond] Falha numa tarefa na thread de fisica", e);
                feito = true; // falhou de vez: não fica repetindo a cada tick
            }
            if (!feito) TASKS.add(t);
        }
        // Tasks always run first. The pose check is skipped when there are no ships.
        if (ships == null || ships.isEmpty()) return;

        // Pose podre (antes da física processar o passo)
        for (Map.Entry<Long, PhysShip> e : ships.entrySet()) {
            PhysShip shipVs = e.getValue();
            if (shipVs == null) continue;
            try {
                RigidBodyReference rbr =
                        ((PhysShipAccessor) (Object) shipVs).vsb$getRigidBodyReference();
                if (rbr == null) continue;
                PoseVel pose = rbr.getPoseVel();
                if (pose == null) continue;
                String defeito = problema(pose);
                if (defeito == null) {
                    // A plausible pose replaces the backup every tick, so the backup is at most
                    // one tick old.
                    LAST_GOOD.put(e.getKey(), pose); // pose boa: vira o backup
                    continue;
                }
                // Melhor backup: a última pose boa; se não há, a própria pose
                // se posição e rotação forem plausíveis.
                PoseVel cura = LAST_GOOD.get(e.getKey());
                if (cura != null) {
                    // Restaura a posição BOA e zera a velocidade.
                    cura = new PoseVel(cura.getPos(), cura.getRot(),
                            new Vector3d(), new Vector3d());
                } else if (!finito(pose.getPos())
                        || Math.abs(pose.getPos().x()) >= MAX_COORD
                        || Math.abs(pose.getPos().z()) >= MAX_COORD
                        || Math.abs(pose.getPos().y()) > 1.0e6
                        || !rotOk(pose.getRot())) {
                    cura = null; // posição ou rotação não servem
                } else {
                    cura = new PoseVel(pose.getPos(), pose.getRot(),
                            new Vector3d(), new Vector3d());
                }
                if (cura != null) {
                    rbr.setPoseVel(cura);
                    shipVs.setPoseVel(cura);
                    BeyondLog.aviso("pose-" + e.getKey(), LOG_INTERVALO,
                            "[Beyond] Navio " + e.getKey() + " com " + defeito
                            + " na fisica - pose restaurada e velocidade zerada (evita travar o Krunch).");
                } else {
                    // Sem pose boa: congela o corpo.
                    rbr.setStatic(true);
                    BeyondLog.aviso("pose-" + e.getKey(), LOG_INTERVALO,
                            "[Beyond] Navio " + e.getKey() + " com " + defeito
                            + " e sem pose valida conhecida - congelado (estatico).");
                }
            } catch (Throwable t) {
                BeyondLog.erro("higiene", LOG_INTERVALO, "[Beyond] Falha verificando corpo " + e.getKey(), t);
            }
        }
        // Navios que sumiram: libera a memória a cada 1200 ticks.
        if (++ticksDesdeLimpeza > 1200) {
            ticksDesdeLimpeza = 0;
            Iterator<Long> it = LAST_GOOD.keySet().iterator();
            while (it.hasNext()) {
                // Backups of ships missing from the current map are dropped.
                if (!ships.containsKey(it.next())) it.remove();
            }
        }
    }

    private static boolean finito(Vector3dc v) {
        return v != null && v.isFinite();
    }

    private static boolean rotOk(Quaterniondc q) {
        if (q == null) return false;
        // Squared norm; a unit quaternion gives 1. The range 0.5..2 accepts norms from about 0.707
        // to about 1.414.
        double d = q.x() * q.x() + q.y() * q.y() + q.z() * q.z() + q.w() * q.w();
        return !Double.isNaN(d) && !Double.isInfinite(d) && d > 0.5 && d < 2.0;
    }

    /** Que defeito a pose tem, ou null se está plausível. */
    private static String problema(PoseVel p) {
        Vector3dc pos = p.getPos();
        if (!finito(pos)) return "posicao NaN/infinita";
        if (Math.abs(pos.x()) > MAX_COORD || Math.abs(pos.z()) > MAX_COORD
                || Math.abs(pos.y()) > 1.0e6) {
            return "posicao fora do mundo " + pos;
        }
        if (!rotOk(p.getRot())) return "rotacao invalida";
        Vector3dc vel = p.getVel();
        // Squared lengths avoid a square root: 1000 m/s becomes 1e6, and 60 rad/s below becomes
        // 3600.
        if (!finito(vel) || vel.lengthSquared() > MAX_VEL * MAX_VEL) return "velocidade absurda " + vel;
        Vector3dc w = p.getOmega();
        if (!finito(w) || w.lengthSquared() > MAX_OMEGA * MAX_OMEGA) return "rotacao absurda " + w;
        return null;
    }

    /**
     * Milliseconds passed to BeyondLog with each log key.
     */
    private static final long LOG_INTERVALO = 10_000L; // erro de física se repete a cada tick

    /**
     * Executa um tick de física do pipeline sem deixar a exceção derrubar a
     * thread de física. Se o pipeline já está liberando os recursos
     * ({@code getDeleteResources()}), a exceção é repassada.
     */
    public static void safeTick(VSPipeline pipeline, Vector3dc gravidade,
                                double maxTickDelta) {
        if (VSPhysicsAccess.getPipeline() != pipeline) VSPhysicsAccess.setPipeline(pipeline);
        try {
            pipeline.tickPhysics(gravidade, maxTickDelta);
        } catch (VirtualMachineError e) {
            throw e; // OOM/StackOverflow: não engole
        } catch (Throwable t) {
            // While the pipeline is deleting resources, the error propagates. Checked throwables
            // are wrapped in RuntimeException.
            if (pipeline.getDeleteResources()) {
                if (t instanceof RuntimeException) throw (RuntimeException) t;
                throw new RuntimeException(t);
            }
            BeyondLog.erro("tick-fisica", 30_000L, "[Beyond] Erro no tick de fisica do VS - tick ignorado, "
                    + "a Physics thread continua viva", t);
            // Pausa curta para não girar em loop de erro.
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so callers can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Trata a fila de frames da física do VS. Com a física viva mas atrasada,
     * avisa e segura o jogo alguns ms para ela alcançar. Com a física parada há
     * mais de {@link #TRAVADA_NANOS}, avisa e, no limite da fila, manda
     * descartar o frame novo.
     *
     * @return true se o frame novo não deve entrar na fila.
     */
    public static boolean handleBacklog(int n) {
        long idade = System.nanoTime() - lastPhysicsTickStart;
        // A tick started less than 5 s ago counts as slow, not stuck.
        if (idade < TRAVADA_NANOS) {
            // Física viva, só atrasada: segura o jogo um pouco, sem descartar frames.
            BeyondLog.aviso("fila-lenta", 30_000L,
                    "[Beyond] Fisica do VS atrasada (" + n + " frames na fila). "
                    + "Segurando o jogo alguns ms por tick ate ela alcancar.");
            // Sleeps 5 ms per call and never drops a frame.
            try { Thread.sleep(5L); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            return false;
        }
        // Física parada de verdade: avisa e limita o crescimento da fila.
        long seg = idade / 1_000_000_000L;
        if (BeyondLog.pode("fisica-travada", 30_000L)) {
            BeyondLog.suprimidas("fisica-travada");
            BeyondLog.LOG.error("[Beyond] A fisica do Valkyrien Skies esta parada ha " + seg
                    + " s (motor Krunch nao responde). Navios congelados, mas o SERVIDOR CONTINUA RODANDO"
                    + ". Salve e reinicie quando puder. Frames na fila: "
                    + n);
        }
        // A frame is dropped only when physics has stalled for at least 5 s and the queue holds
        // 36,000 or more frames.
        return n >= LIMITE_FILA;
    }
    private PhysicsBridge() {}
}
