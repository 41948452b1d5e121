package net.melvitro.valkyrienskiesbeyond.navios;

/**
 * Calculos de posicao de entidades em cima de navios do VS2: descobre o navio sob o jogador,
 * mede o movimento do jogador no referencial do navio e gera posicoes suavizadas/previstas
 * para o desenho, a partir dos transforms locais ou das posicoes enviadas pelo servidor.
 */
public final class AnimacaoNavio {
    private AnimacaoNavio() {}

    // =====================================================================================
    // DESCOBERTA:  "em que navio eu estou?"
    // =====================================================================================

    /**
     * Procura, entre os navios dados, o primeiro que tem um bloco solido logo abaixo dos pes
     * da entidade (testado no referencial do navio).
     *
     * @return o navio encontrado, ou null se nenhum estiver embaixo.
     */
    public static org.valkyrienskies.core.api.Ship navioEmbaixo(net.minecraft.world.World level,
            net.minecraft.entity.Entity jogador, Iterable<?> navios) {
        double px = jogador.func_226277_ct_();
        double py = jogador.func_226278_cu_();
        double pz = jogador.func_226281_cx_();
        net.minecraft.util.math.BlockPos.Mutable pos = new net.minecraft.util.math.BlockPos.Mutable();
        org.joml.Vector3d local = new org.joml.Vector3d();
        for (Object o : navios) {
            if (!(o instanceof org.valkyrienskies.core.api.Ship)) continue;
            org.valkyrienskies.core.api.Ship s = (org.valkyrienskies.core.api.Ship) o;
            org.valkyrienskies.core.game.ships.ShipTransform t = s.getShipTransform();
            if (t == null) continue;
            org.joml.Vector3dc c = t.getShipPositionInWorldCoordinates();
            // Squared horizontal distance to the ship position, so no square root is needed; ships
            // more than 160 blocks away sideways are never sampled.
            if ((c.x() - px) * (c.x() - px) + (c.z() - pz) * (c.z() - pz) > 160.0 * 160.0) continue;
            // amostra alguns pontos abaixo dos pes, convertidos para o referencial do navio
            for (double up = 0.2; up <= 1.7; up += 0.5) {
                // Samples up to four points between 0.2 and 1.7 blocks below the feet, each mapped
                // into this ship's frame before the block lookup.
                local.set(px, py - up, pz);
                t.getWorldToShipMatrix().transformPosition(local);
                // A non-finite mapped point ends sampling for this ship only; the outer loop moves
                // on to the next one.
                if (!local.isFinite()) break;
                pos.func_189532_c(local.x, local.y, local.z);
                // The first ship with any sampled point passing the block test wins, so iteration
                // order decides between overlapping ships.
                if (!level.func_180495_p(pos).func_196958_f()) return s;
            }
        }
        return null;
    }

    // =====================================================================================
    // ANDANDO:  "o jogador esta se movendo pelo PROPRIO corpo?" (nao por causa do ship)
    // Mede a velocidade dentro do referencial do navio.
    // =====================================================================================

    // Historico por jogador: {shipId, tick, lx, ly, lz}.
    private static final java.util.Map<Integer, java.util.ArrayDeque<double[]>> HIST = new java.util.HashMap<Integer, java.util.ArrayDeque<double[]>>();
    /** Janela de amostras para estimar a velocidade propria. */
    public static final int JANELA = 4;

    /**
     * Atualiza o historico da posicao NO NAVIO e devolve a velocidade horizontal PROPRIA do jogador
     * (em blocos/tick, no referencial do navio).
     *
     * @return a velocidade horizontal propria, ou -1 sem dados suficientes.
     */
    public static double andouNoNavio(int id, long tick, org.valkyrienskies.core.api.Ship navio,
                                      double wx, double py, double wz) {
        org.valkyrienskies.core.game.ships.ShipTransform t = navio.getShipTransform();
        if (t == null) return -1.0;
        org.joml.Vector3d local = t.getWorldToShipMatrix().transformPosition(new org.joml.Vector3d(wx, py, wz));
        if (!local.isFinite()) return -1.0;
        java.util.ArrayDeque<double[]> h = HIST.get(id);
        // Past 512 tracked ids the whole map is dropped, so every player's history restarts, not
        // just the oldest.
        if (h == null) { if (HIST.size() > 512) HIST.clear(); h = new java.util.ArrayDeque<double[]>(); HIST.put(id, h); }
        double[] u = h.peekLast();
        // mudou de navio ou voltou no tempo -> historico velho e salto espurio: recomeca ESTE jogador
        if (u != null && (u[0] != navio.getId() || tick - (long) u[1] > 3 || tick < (long) u[1])) h.clear();
        // A repeated call within the same tick adds nothing, so the window always spans distinct
        // ticks.
        if (u == null || (long) u[1] != tick) h.addLast(new double[]{navio.getId(), tick, local.x, local.y, local.z});
        while (h.size() > JANELA + 1) h.removeFirst();
        // Needs JANELA + 1 = 5 samples, i.e. 4 intervals. Example: local x going from 10.0 to 10.8
        // over ticks 100..104 gives 0.8 / 4 = 0.2 blocks/tick.
        if (h.size() < JANELA + 1) return -1.0;
        double[] a = h.peekFirst(), b = h.peekLast();
        // dt is the real tick span, which can exceed 4 when gaps of up to 3 ticks were kept.
        double dt = Math.max(1, b[1] - a[1]);
        // deslocamento horizontal recente no referencial do navio = velocidade propria
        return Math.hypot(b[2] - a[2], b[4] - a[4]) / dt;
    }

    /** Estado de suavizacao por entidade. */
    private static final class Rastro {
        long navio;
        long tick = Long.MIN_VALUE;
        /**
         * Holds at most JANELA samples; suavizar trims it after each add.
         */
        final java.util.ArrayDeque<double[]> brutos = new java.util.ArrayDeque<double[]>(); // {lx,ly,lz} amostras brutas
        double[] suaveAnterior; // ponto suavizado do tick anterior
        /**
         * Index 6 is the horizontal drift, already forced to 0 below ZONA_MORTA.
         */
        double[] resultado;     // {slx,sly,slz, plx,ply,plz, gotejamento}
    }

    private static final java.util.Map<Integer, Rastro> RASTROS = new java.util.HashMap<Integer, Rastro>();

    /** Gotejamento (variacao passo-a-passo ja suavizada) abaixo disto conta como parado. */
    public static final double ZONA_MORTA = 0.02;

    /**
     * Posicao SUAVIZADA (media das ultimas amostras no referencial do navio) e a posicao do tick
     * anterior, ambas convertidas para o mundo pelos transforms de desenho.
     *
     * @return {slx,sly,slz, plx,ply,plz, gotejamento}, ou null se nao der para calcular.
     */
    public static double[] suavizar(int id, long tick, org.valkyrienskies.core.api.Ship navio,
                                    double wx, double py, double wz) {
        org.valkyrienskies.core.game.ships.ShipTransform verdadeiro = navio.getShipTransform();
        if (verdadeiro == null) return null;
        Rastro r = RASTROS.get(id);
        // Same 512 cap as HIST: exceeding it resets every id's smoothing at once.
        if (r == null) { if (RASTROS.size() > 512) RASTROS.clear(); r = new Rastro(); RASTROS.put(id, r); }
        // mesmo tick -> devolve o resultado ja calculado (nao reavanca a janela de filtro)
        if (r.tick == tick && r.resultado != null) return r.resultado;
        // mudou de navio ou voltou no tempo -> historico velho e salto espurio: recomeca este navio
        if (r.navio != navio.getId() || tick - r.tick > 3 || tick < r.tick) { r.brutos.clear(); r.suaveAnterior = null; r.navio = navio.getId(); }
        org.joml.Vector3d bruto = verdadeiro.getWorldToShipMatrix().transformPosition(new org.joml.Vector3d(wx, py, wz));
        if (!bruto.isFinite()) return null;
        r.brutos.addLast(new double[]{bruto.x, bruto.y, bruto.z});
        while (r.brutos.size() > JANELA) r.brutos.removeFirst();
        double sx = 0, sy = 0, sz = 0;
        for (double[] a : r.brutos) { sx += a[0]; sy += a[1]; sz += a[2]; }
        int n = r.brutos.size();
        double[] suave = { sx / n, sy / n, sz / n };
        // On the first tick after a reset the previous point is the current one, so drift is 0 and
        // both returned positions coincide.
        double[] ds = (r.suaveAnterior == null) ? suave : r.suaveAnterior;
        org.valkyrienskies.core.game.ships.ShipTransform[] par = paraDesenho(navio);
        org.valkyrienskies.core.game.ships.ShipTransform renderTransform = par[1];
        // The smoothed point uses the current draw transform and the previous point uses the
        // earlier one, so a renderer can blend across the tick.
        org.joml.Vector3d slP = renderTransform.getShipToWorldMatrix().transformPosition(new org.joml.Vector3d(suave[0], suave[1], suave[2]));
        org.joml.Vector3d plP = par[0].getShipToWorldMatrix().transformPosition(new org.joml.Vector3d(ds[0], ds[1], ds[2]));
        if (!slP.isFinite() || !plP.isFinite()) return null;
        // Drift is horizontal only; vertical motion never counts. Example: a 0.01 block step is
        // under ZONA_MORTA and reports 0.
        double gotejamento = Math.hypot(suave[0] - ds[0], suave[2] - ds[2]);
        r.suaveAnterior = suave;
        r.tick = tick;
        r.resultado = new double[] { slP.x, slP.y, slP.z, plP.x, plP.y, plP.z,
                gotejamento < ZONA_MORTA ? 0.0 : gotejamento };
        // Feeds posDesenho, which interpolates from ds to suave.
        guardarDesenho(id, navio.getId(), ds, suave);
        return r.resultado;
    }

    /**
     * Par de transforms {anterior, atual} para o desenho. No client, se houver transform vindo da
     * rede, o atual e interpolado em direcao a ele.
     */
    public static org.valkyrienskies.core.game.ships.ShipTransform[] paraDesenho(org.valkyrienskies.core.api.Ship navio) {
        org.valkyrienskies.core.game.ships.ShipTransform atual = navio.getShipTransform();
        org.valkyrienskies.core.game.ships.ShipTransform anterior = navio.getPrevTickShipTransform();
        if (atual != null && navio instanceof org.valkyrienskies.core.game.ships.ShipObjectClient) {
            org.valkyrienskies.core.game.ships.ShipTransform rede =
                ((org.valkyrienskies.core.game.ships.ShipObjectClient) navio).getLatestNetworkTransform$vs_core();
            if (rede != null) {
                // On the client the current transform is moved 70% of the way toward the latest
                // network transform; the pair's first entry is then the unblended current
                // transform.
                return new org.valkyrienskies.core.game.ships.ShipTransform[]{ atual,
                        org.valkyrienskies.core.game.ships.ShipTransform.Companion.createFromSlerp(atual, rede, 0.7) };
            }
        }
        // Without a previous transform both entries are the current one; either entry is null when
        // the ship has no transform.
        return new org.valkyrienskies.core.game.ships.ShipTransform[]{ anterior != null ? anterior : atual, atual };
    }

    // =====================================================================================
    // DESENHO:  guarda a pose anterior->atual no referencial do navio para interpolar por partialTicks.
    // =====================================================================================

    private static final java.util.Map<Integer, double[]> DESENHO = new java.util.HashMap<Integer, double[]>();
    private static long contador;
    public static volatile int pacotes;     // telemetria: pacotes de pose recebidos
    public static volatile int viaRede, viaMedia; // telemetria

    /** Chamado uma vez por tick do client. */
    public static void novoTick() {
        // Snapshots carry this counter; posDesenho rejects any older than one tick.
        contador++;
        if (DESENHO.size() > 512) DESENHO.clear();
    }

    private static void guardarDesenho(int id, long navio, double[] ds, double[] suave) {
        DESENHO.put(id, new double[]{ navio, ds[0], ds[1], ds[2], suave[0], suave[1], suave[2], contador });
    }

    /**
     * Posicao no mundo onde a entidade deve ser desenhada agora, interpolada por partialTicks no
     * referencial do navio e convertida pelo renderTransform, ou null se os dados estiverem velhos.
     */
    public static double[] posDesenho(net.minecraft.entity.Entity alvo, float partialTicks) {
        double[] d = DESENHO.get(alvo.func_145782_y());
        // Data saved in tick N is usable during ticks N and N+1 only.
        if (d == null || contador - (long) d[7] > 1) return null;
        Object navio =
            org.valkyrienskies.mod.common.VSGameUtilsKt.getShipObjectWorld(alvo.field_70170_p)
                .getShipObjects().get((long) d[0]);
        if (!(navio instanceof org.valkyrienskies.core.game.ships.ShipObjectClient)) return null;
        org.valkyrienskies.core.game.ships.ShipTransform renderizado =
            ((org.valkyrienskies.core.game.ships.ShipObjectClient) navio).getRenderTransform();
        if (renderizado == null) return null;
        // partialTicks 0 gives the previous point, 1 the smoothed one. Example: x from 2.0 to 4.0
        // at 0.25 gives 2.5.
        org.joml.Vector3d p = new org.joml.Vector3d(
            d[1] + (d[4] - d[1]) * partialTicks,
            d[2] + (d[5] - d[2]) * partialTicks,
            d[3] + (d[6] - d[3]) * partialTicks);
        renderizado.getShipToWorldMatrix().transformPosition(p);
        return p.isFinite() ? new double[]{ p.x, p.y, p.z } : null;
    }

    // =====================================================================================
    // POSICAO VINDA DO SERVER (client)
    // =====================================================================================

    /** Ultima posicao recebida do server por entidade: {navio, lx, ly, lz, client_ms_quando_chegou}. */
    private static final java.util.Map<Integer, double[]> DO_SERVIDOR = new java.util.HashMap<Integer, double[]>();

    /** Registra uma posicao recebida do server. */
    public static void recebido(int id, long navio, double lx, double ly, double lz) {
        if (DO_SERVIDOR.size() > 512) DO_SERVIDOR.clear();
        // The arrival time is stored in the array as a double and read back as long milliseconds.
        DO_SERVIDOR.put(id, new double[]{ navio, lx, ly, lz, System.currentTimeMillis() });
        pacotes++;
    }

    /** Navio em que o SERVER disse que a entidade esta, ou null se o ultimo pacote tem mais de 400ms. */
    public static Long navioInformado(int id) {
        double[] d = DO_SERVIDOR.get(id);
        if (d == null || System.currentTimeMillis() - (long) d[4] > 400) return null;
        return (long) d[0];
    }

    /**
     * Posicao suavizada a partir da posicao no navio enviada pelo server.
     *
     * @return {slx,sly,slz, plx,ply,plz, gotejamento}, ou null se o server indicou outro navio,
     *         o pacote tem mais de 400ms, ou faltam transforms.
     */
    public static double[] pelaRede(int id, long tick, org.valkyrienskies.core.api.Ship navio) {
        double[] d = DO_SERVIDOR.get(id);
        // A packet for another ship id is ignored, not applied to this ship.
        if (d == null || (long) d[0] != navio.getId()) return null;
        if (System.currentTimeMillis() - (long) d[4] > 400) return null;  // pacote velho
        org.valkyrienskies.core.game.ships.ShipTransform[] par = paraDesenho(navio);
        org.valkyrienskies.core.game.ships.ShipTransform anterior = par[0], atual = par[1];
        if (atual == null || anterior == null) return null;
        Rastro r = RASTROS.get(id);
        if (r == null) { r = new Rastro(); RASTROS.put(id, r); }
        // RASTROS is shared with suavizar: whichever runs first for an id in a tick supplies the
        // cached result to the other.
        if (r.tick == tick && r.resultado != null) return r.resultado;
        if (r.navio != navio.getId() || tick - r.tick > 3 || tick < r.tick) { r.brutos.clear(); r.suaveAnterior = null; r.navio = navio.getId(); }
        double[] bruto = { d[1], d[2], d[3] };  // posicao no navio calculada pelo SERVER
        // The server's sample also enters the window, so suavizar never averages in positions
        // older than the packets.
        r.brutos.addLast(bruto);
        while (r.brutos.size() > JANELA) r.brutos.removeFirst();
        double[] ds = (r.suaveAnterior == null) ? bruto : r.suaveAnterior;
        // The dead-zone test uses full 3D distance, while the reported drift below is horizontal
        // only.
        double dist = Math.sqrt((bruto[0] - ds[0]) * (bruto[0] - ds[0])
                              + (bruto[1] - ds[1]) * (bruto[1] - ds[1])
                              + (bruto[2] - ds[2]) * (bruto[2] - ds[2]));
        // abaixo da zona morta mantem o ponto anterior; senao anda metade do caminho ate o do server
        double[] suave = (dist < ZONA_MORTA) ? ds
            : new double[]{ ds[0] + (bruto[0] - ds[0]) * 0.5,
                            ds[1] + (bruto[1] - ds[1]) * 0.5,
                            ds[2] + (bruto[2] - ds[2]) * 0.5 };
        org.joml.Vector3d slP = atual.getShipToWorldMatrix().transformPosition(new org.joml.Vector3d(suave[0], suave[1], suave[2]));
        org.joml.Vector3d plP = anterior.getShipToWorldMatrix().transformPosition(new org.joml.Vector3d(ds[0], ds[1], ds[2]));
        if (!slP.isFinite() || !plP.isFinite()) return null;
        r.suaveAnterior = suave;
        r.tick = tick;
        double gotejamento = Math.hypot(suave[0] - ds[0], suave[2] - ds[2]);
        r.resultado = new double[] { slP.x, slP.y, slP.z, plP.x, plP.y, plP.z,
                gotejamento < ZONA_MORTA ? 0.0 : gotejamento };
        guardarDesenho(id, navio.getId(), ds, suave);
        return r.resultado;
    }

    /**
     * Posicao horizontal para onde o navio carrega um ponto em um tick: leva o ponto do transform
     * anterior para o atual; se quase nao mudou, usa a velocidade do navio.
     * @return {wx, wz} ou null.
     */
    public static double[] carregada(org.valkyrienskies.core.api.Ship navio, double wx, double py, double wz) {
        org.valkyrienskies.core.game.ships.ShipTransform antigo = navio.getPrevTickShipTransform();
        org.valkyrienskies.core.game.ships.ShipTransform novo = navio.getShipTransform();
        org.joml.Vector3d local = new org.joml.Vector3d(wx, py, wz);
        if (antigo != null && novo != null) {
            // Mapping through the old world-to-ship then the new ship-to-world moves the point as
            // the ship moved it in the last tick; without both transforms it stays put.
            antigo.getWorldToShipMatrix().transformPosition(local);
            novo.getShipToWorldMatrix().transformPosition(local);
        }
        double ja = (local.x - wx) * (local.x - wx) + (local.z - wz) * (local.z - wz);
        // 1e-8 squared is 1e-4 blocks. The velocity is divided by 20 to give one tick's travel,
        // e.g. 4.0 becomes 0.2.
        if (ja < 1.0e-8) {   // deslocamento desprezivel: usa a velocidade do navio (por tick)
            org.joml.Vector3dc v = navio.getVelocity();
            if (v == null || !v.isFinite()) return null;
            local.set(wx + v.x() / 20.0, py, wz + v.z() / 20.0);
        }
        return local.isFinite() ? new double[]{ local.x, local.z } : null;
    }
}
