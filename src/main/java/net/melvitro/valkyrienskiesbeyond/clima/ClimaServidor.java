/*
 * Runs the server-side weather: a static list of Tempestade objects, guarded by synchronizing on
 * the list itself, is created, steered, expired and broadcast from Forge event handlers. The
 * end-of-tick handler runs every periodic task off one tick counter. Once a second it expires
 * storms, re-steers them and sends the list to clients. Every 1200 ticks it may spawn one storm
 * near a random player, and every 100 ticks it warns players who have the weather skill and
 * cancels vanilla rain. Each tick it may add visual lightning, and every 4 ticks it writes wind
 * data into each ship's VentoNavio attachment. New storms come from criar and only get an id and
 * join the list through adicionar, so the two are called in that order.
 */
package net.melvitro.valkyrienskiesbeyond.clima;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.melvitro.valkyrienskiesbeyond.navios.CalmBeltZonas;
import net.melvitro.valkyrienskiesbeyond.navios.Integracoes;
import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.effect.LightningBoltEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.math.vector.Vector3i;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import org.joml.Vector3dc;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipObjectServer;
import org.valkyrienskies.mod.api.SeatedControllingPlayer;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.IEntityStats;

/**
 * O "mestre" do clima, roda no servidor: cria as tempestades (onde nascem, pra onde
 * vão, o quanto são fortes), manda a lista pros clientes, solta os raios, avisa quem
 * tem Arte do Tempo e aplica o vento nos navios.
 */
@Mod.EventBusSubscriber(modid = "valkyrienskiesbeyond", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClimaServidor {
    private ClimaServidor() {}

    /**
     * Live storm list. Every read or write synchronizes on this list, and code outside the lock
     * works on copia() or a shallow snapshot instead.
     */
    private static final List<Tempestade> TEMPESTADES = new ArrayList<>();
    private static final Random RNG = new Random();
    /** Estado de vento guardado por navio. */
    private static final Map<Long, VentoNavio> VENTOS = new HashMap<>();
    /**
     * Wall-clock milliseconds of the last weather-skill warning per player UUID, used to hold
     * warnings at least 4500 ms apart; entries are only added or overwritten, never removed.
     */
    private static final Map<UUID, Long> ULTIMO_AVISO = new HashMap<>();

    /**
     * Handed out by adicionar under the list lock; it only grows, so ids are not reused after
     * limpar.
     */
    private static int proximoId = 1;
    /**
     * Counts only ticks where the weather is active, so all the modulo schedules in aoTick pause
     * while ClimaConfig.ativo is false.
     */
    private static long tick;
    /**
     * Dirty flag set whenever the list or a storm's course changes; cadaSegundo consumes it to
     * decide whether to resend the list. It is read and written outside the list lock.
     */
    private static boolean mudou;

    @SubscribeEvent
    public static void aoIniciar(FMLServerStartingEvent event) {
        // Config loads first, then the calm zones are copied into Vento so wind lookups see them;
        // the list is emptied so a new server start begins with no storms. Any failure is logged
        // and swallowed, leaving the previous zones in place.
        try {
            ClimaConfig.carregar();
            CalmBeltZonas.carregar(); // zonas calmas do Cinturão
            Vento.calmas = CalmBeltZonas.zonasLista();
            Vento.calmasExcecoes = CalmBeltZonas.excecoesLista();
            synchronized (TEMPESTADES) {
                TEMPESTADES.clear();
            }
        } catch (Throwable e) {
            BeyondLog.LOG.error("[Clima] Falha iniciando o clima", e);
        }
    }

    @SubscribeEvent
    public static void aoRegistrarComandos(RegisterCommandsEvent event) {
        ClimaComando.registrar(event.getDispatcher());
    }

    @SubscribeEvent
    public static void aoEntrar(PlayerEvent.PlayerLoggedInEvent event) {
        // The map goes out at once, and the flag makes the next once-per-second pass also send the
        // current storm list to everyone.
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            RedeClima.enviarMapa((ServerPlayerEntity) event.getPlayer());
            mudou = true;
        }
    }

    /** Mundo configurado do clima; se não existir, o Overworld. */
    public static ServerWorld mundo(MinecraftServer server) {
        // Resolves the dimension named by ClimaConfig.mundo; a null lookup or any exception, such
        // as a malformed resource name, falls back to the server's default world.
        try {
            ServerWorld w = server.func_71218_a(RegistryKey.func_240903_a_(Registry.field_239699_ae_,
                    new ResourceLocation(ClimaConfig.mundo)));
            return w != null ? w : server.func_241755_D_();
        } catch (Throwable t) {
            return server.func_241755_D_();
        }
    }

    /** Relógio do jogo em segundos. */
    public static double agora(ServerWorld w) {
        // Divides the world's tick time by 20, so 1200 ticks gives 60.0 seconds; all storm times
        // (t0, nasce, some) use this clock.
        return w.func_82737_E() / 20.0;
    }

    /**
     * Deep-copies each storm under the lock, so callers can read positions without locking and
     * cannot alter live storms.
     */
    public static List<Tempestade> copia() {
        synchronized (TEMPESTADES) {
            List<Tempestade> out = new ArrayList<>(TEMPESTADES.size());
            for (Tempestade t : TEMPESTADES) out.add(t.copia());
            return out;
        }
    }

    @SubscribeEvent
    public static void aoTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !ClimaConfig.ativo) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        tick++;
        try {
            ServerWorld w = mundo(server);
            double t = agora(w);
            // The schedules are 20, 1200 (offset 37), 100, every tick and 4 ticks. Since 37 is
            // divisible by neither 4 nor 20, a spawn attempt never shares a tick with the
            // per-second or 4-tick work.
            if (tick % 20 == 0) {
                cadaSegundo(server, w, t);
            }
            if (tick % 1200 == 37) tentarNascer(w, t);
            if (tick % 100 == 0) {
                avisarArteDoTempo(w, t);
                // Chuva vanilla desligada; a chuva fica por conta das tempestades.
                if (ClimaConfig.desligarChuvaVanilla && (w.func_72896_J() || w.func_72911_I())) {
                    // Checked only every 100 ticks, so vanilla rain can appear for up to about 5
                    // seconds before this resets it.
                    w.func_241113_a_(24000, 0, false, false);
                }
            }
            if (ClimaConfig.raios) raios(w, t);
            if (tick % 4 == 0) navios(w, t);
        } catch (Throwable e) {
            // The counter has already advanced, so one failing tick does not stall the schedules;
            // repeated errors go through BeyondLog.erro under the key clima-tick with 30000 as its
            // interval argument.
            BeyondLog.erro("clima-tick", 30000, "[Clima] Erro no tick do clima", e);
        }
    }

    private static void cadaSegundo(MinecraftServer server, ServerWorld w, double t) {
        synchronized (TEMPESTADES) {
            // Iterates backwards so remove(i) never shifts an element that is still to be visited.
            for (int i = TEMPESTADES.size() - 1; i >= 0; i--) {
                Tempestade tp = TEMPESTADES.get(i);
                if (t > tp.some) {
                    TEMPESTADES.remove(i);
                    mudou = true;
                    BeyondLog.LOG.info("[Clima] Tempestade " + tp.id + " se desfez em "
                            + (long) tp.x(t) + ", " + (long) tp.z(t));
                    continue;
                }
                // Troca suave do rumo: a cada ~1 min, puxa a direção pro vento da região,
                // mantendo a própria velocidade.
                if ((((long) t + tp.id * 7) % 60) == 0) {
                    double[] vm = new double[5];
                    Vento.em(tp.x(t), tp.z(t), t, null, vm);
                    double rapidez = Math.sqrt(tp.vx * tp.vx + tp.vz * tp.vz);
                    // Blends 70% of the old velocity with 30% of the wind direction scaled to the
                    // storm's speed, then rescales to the old speed. Example: velocity (3,0) and
                    // wind (0,1) give (2.1,0.9), length about 2.285, new velocity about
                    // (2.76,1.18), still speed 3.
                    double nx = tp.vx * 0.7 + vm[0] * rapidez * 0.3;
                    double nz = tp.vz * 0.7 + vm[1] * rapidez * 0.3;
                    double nl = Math.sqrt(nx * nx + nz * nz);
                    // If the blend nearly cancels out, for example with wind exactly against the
                    // storm, the course is left unchanged rather than divided by near zero.
                    if (nl > 1.0E-3) {
                        // Runs before vx and vz change, so it sees the course the storm has
                        // followed until now.
                        tp.reancorar(t);
                        tp.vx = nx / nl * rapidez;
                        tp.vz = nz / nl * rapidez;
                        mudou = true;
                    }
                }
            }
        }
        // Sends at least every 100 ticks even with no change; this method only runs on multiples
        // of 20, which include every multiple of 100.
        if (mudou || tick % 100 == 0) {
            mudou = false;
            RedeClima.enviarLista(copia());
        }
    }

    /**
     * Counts storms whose current position falls inside (grande true) or outside (grande false)
     * the Vento.naMineLio area, for the per-region limit.
     */
    private static int contar(double t, boolean grande) {
        int c = 0;
        synchronized (TEMPESTADES) {
            for (Tempestade tp : TEMPESTADES) {
                if (Vento.naMineLio(tp.x(t), tp.z(t)) == grande) c++;
            }
        }
        return c;
    }

    private static void tentarNascer(ServerWorld w, double t) {
        List<ServerPlayerEntity> jogadores = new ArrayList<>(w.func_217369_A());
        if (jogadores.isEmpty()) return;
        // Picks one random player in the world and uses that player's real position, x in slot 0
        // and z in slot 2.
        double[] p = PosicaoReal.mundo(jogadores.get(RNG.nextInt(jogadores.size())));
        int reg = Vento.regiao(p[0], p[2]);
        if (reg == Vento.CALMA) return; // Cinturão
        boolean grande = reg == Vento.GRAND_LINE; // Grand Line
        int limite = grande ? ClimaConfig.maxMineLio : ClimaConfig.maxBlues;
        double chance = grande ? ClimaConfig.chanceMineLio : ClimaConfig.chanceBlues;
        // Gives up when the region already holds its configured maximum or the chance roll fails;
        // with chance 0.3, about 3 attempts in 10 pass.
        if (contar(t, grande) >= limite || RNG.nextDouble() >= chance) return;
        // 1 = tempestade com trovoada, 0 = chuva
        int tipo = RNG.nextDouble() < (grande ? ClimaConfig.tempestadeMineLio
                : ClimaConfig.tempestadeBlues) ? Tempestade.TEMPESTADE : Tempestade.CHUVA;
        // Up to 8 tries, each with a new angle, a lead of 700–1400 seconds and a new radius,
        // because criar returns null when the spawn point lands in a calm zone or the wrong
        // region. If all 8 fail, nothing spawns until the next attempt.
        for (int i = 0; i < 8; i++) {
            Tempestade nova = criar(w, t, tipo, p[0], p[2], 700 + RNG.nextDouble() * 700, grande, 0);
            if (nova != null) {
                adicionar(nova);
                return;
            }
        }
    }

    /**
     * Cria uma tempestade derivando pelo VENTO da região pra chegar a (px, pz) daqui a
     * leadSeconds (0 = nasce em cima).
     */
    public static Tempestade criar(ServerWorld w, double t, int tipo, double px, double pz,
                                   double leadSeconds, boolean grande, double raioFixo) {
        // Used only to size thunderstorms; whether the spawn region matches is checked separately
        // with Vento.regiao below.
        boolean naMineLio = Vento.naMineLio(px, pz);
        double raio;
        if (raioFixo > 0) {
            raio = raioFixo;
        } else if (tipo == Tempestade.TEMPESTADE) {
            raio = naMineLio ? 1100 + RNG.nextDouble() * 700 : 800 + RNG.nextDouble() * 500;
        } else {
            raio = 600 + RNG.nextDouble() * 500;
        }
        // The radius is added to the lead before it scales the wind vector, so the spawn point is
        // pushed further upwind by that amount.
        if (leadSeconds > 0) leadSeconds += raio; // o círculo já nasce encostado
        double[] vm = new double[5];
        Vento.em(px, pz, t, null, vm);
        // Nasce na direção DE ONDE o vento sopra (contra), ± 50°.
        double ang = (RNG.nextDouble() - 0.5) * Math.toRadians(100);
        double cs = Math.cos(ang), sn = Math.sin(ang);
        double dvx = -(vm[0] * cs - vm[1] * sn);
        double dvz = -(vm[0] * sn + vm[1] * cs);
        double rx = px + dvx * leadSeconds;
        double rz = pz + dvz * leadSeconds;
        int regNasce = Vento.regiao(rx, rz);
        // Rejects calm-zone spawns always. The region match is only enforced when the lead exceeds
        // 1, because with lead 0 the spawn point is the target itself.
        if (regNasce == Vento.CALMA) return null;
        if (leadSeconds > 1 && (regNasce == Vento.GRAND_LINE) != grande) return null;

        Tempestade nova = new Tempestade();
        nova.tipo = tipo;
        nova.x0 = rx;
        nova.z0 = rz;
        nova.t0 = t;
        double rapidez = 2.5 + RNG.nextDouble() * 2.5; // 2,5–5 blocos/s
        double ax = px - rx, az = pz - rz;
        double dist = Math.sqrt(ax * ax + az * az);
        // When the spawn point is the target (lead 0), the storm heads along the wind instead,
        // avoiding a division by zero.
        if (dist < 1) {
            ax = vm[0];
            az = vm[1];
            dist = 1;
        }
        // Rota quase reta (a nuvem passa perto de onde você está).
        double b = (RNG.nextDouble() - 0.5) * Math.toRadians(40);
        double cb = Math.cos(b), sb = Math.sin(b);
        double ux = ax / dist, uz = az / dist;
        nova.vx = (ux * cb - uz * sb) * rapidez;
        nova.vz = (ux * sb + uz * cb) * rapidez;
        nova.raio = raio;
        // Strength is 0.85–1.0, and the storm expires 1800–3300 seconds after creation.
        nova.forca = 0.85 + RNG.nextDouble() * 0.15;
        nova.nasce = t;
        // Dura de 30 a 55 minutos.
        nova.some = t + 1800 + RNG.nextDouble() * 1500;
        nova.semente = RNG.nextLong();
        return nova;
    }

    /**
     * Assigns the id under the lock, so ids are unique even if this runs off the server thread;
     * the log line gives speed in blocks per second and lifetime in whole minutes.
     */
    public static void adicionar(Tempestade nova) {
        synchronized (TEMPESTADES) {
            nova.id = proximoId++;
            TEMPESTADES.add(nova);
        }
        mudou = true;
        BeyondLog.LOG.info("[Clima] " + (nova.tipo == Tempestade.TEMPESTADE ? "Tempestade" : "Chuva")
                + " " + nova.id + " nasceu em " + (long) nova.x0 + ", " + (long) nova.z0
                + " (raio " + (long) nova.raio + ", " + String.format("%.1f",
                Math.sqrt(nova.vx * nova.vx + nova.vz * nova.vz)) + " b/s, dura "
                + (long) ((nova.some - nova.nasce) / 60.0) + " min)");
    }

    /**
     * Returns how many storms were removed, 0 when the list was already empty.
     */
    public static int limpar() {
        synchronized (TEMPESTADES) {
            int n = TEMPESTADES.size();
            TEMPESTADES.clear();
            mudou = true;
            return n;
        }
    }

    // --- raios -----------------------------------------------------------------

    private static void raios(ServerWorld w, double t) {
        // A shallow snapshot lets lightning spawn without holding the lock; the storm objects
        // themselves are still the live ones.
        List<Tempestade> snap;
        synchronized (TEMPESTADES) {
            if (TEMPESTADES.isEmpty()) return;
            snap = new ArrayList<>(TEMPESTADES);
        }
        for (ServerPlayerEntity p : w.func_217369_A()) {
            double[] pos = PosicaoReal.mundo(p);
            for (Tempestade tp : snap) {
                if (tp.tipo != Tempestade.TEMPESTADE) continue;
                // Only thunderstorms where inside-ness times current intensity reaches 0.5 can
                // strike near this player.
                if (tp.dentro(pos[0], pos[2], t) * tp.intensidade(t) < 0.5) continue;
                // A 1-in-160 roll per storm, player and tick; at 20 ticks per second a qualifying
                // storm strikes about once every 8 seconds per player.
                if (RNG.nextInt(160) != 0) continue; // raro de propósito
                double ang = RNG.nextDouble() * Math.PI * 2;
                // Strikes land 20–110 blocks from the player in a random direction.
                double dist = 20 + RNG.nextDouble() * 90;
                int rxb = (int) Math.floor(pos[0] + Math.cos(ang) * dist);
                int rzb = (int) Math.floor(pos[2] + Math.sin(ang) * dist);
                // Skips the strike when the world check on that column fails, before the heightmap
                // is read.
                if (!w.func_175667_e(new BlockPos(rxb, 64, rzb))) continue;
                // The bolt is placed on the top MOTION_BLOCKING block of the column.
                int topo = w.func_201676_a(Heightmap.Type.MOTION_BLOCKING, rxb, rzb);
                LightningBoltEntity raio = EntityType.field_200728_aG.func_200721_a(w);
                if (raio == null) continue;
                raio.func_233576_c_(Vector3d.func_237492_c_(new BlockPos(rxb, topo, rzb)));
                raio.func_233623_a_(true); // só visual
                w.func_217376_c(raio);
                break; // no máximo um por jogador por tick
            }
        }
    }

    // --- avisos de Artes do Tempo ------------------------------------------------

    private static boolean arteDoTempo(ServerPlayerEntity p) {
        // A missing capability or any exception counts as not having the skill.
        try {
            IEntityStats s = EntityStatsCapability.get(p);
            return s != null && s.isWeatherWizard();
        } catch (Throwable t) {
            return false;
        }
    }

    private static String rumo(double dx, double dz) {
        // Zero degrees points toward negative z and angles grow clockwise through positive x,
        // matching the name order. Example: dx=1, dz=0 gives 90°, (90+22.5)/45 floors to 2,
        // "leste"; dx=0, dz=1 gives 180°, index 4, "sul".
        double ang = Math.toDegrees(Math.atan2(dx, -dz));
        String[] nomes = {"norte", "nordeste", "leste", "sudeste", "sul", "sudoeste", "oeste", "noroeste"};
        int i = (int) Math.floor((((ang % 360) + 360) % 360 + 22.5) / 45.0) % 8;
        return nomes[i];
    }

    private static void avisarArteDoTempo(ServerWorld w, double t) {
        List<Tempestade> snap;
        synchronized (TEMPESTADES) {
            if (TEMPESTADES.isEmpty()) return;
            snap = new ArrayList<>(TEMPESTADES);
        }
        for (ServerPlayerEntity p : w.func_217369_A()) {
            if (!arteDoTempo(p)) continue;
            double[] pos = PosicaoReal.mundo(p);
            double melhor = Double.MAX_VALUE;
            Tempestade alvo = null;
            boolean dentro = false;
            for (Tempestade tp : snap) {
                // Storms with no intensity are skipped, except during their first 90 seconds, so a
                // storm that is still building can be announced.
                if (tp.intensidade(t) <= 0 && t > tp.nasce + 90) continue;
                double dx = pos[0] - tp.x(t), dz = pos[2] - tp.z(t);
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Being within 90% of any storm's radius suppresses the warning for this player
                // entirely.
                if (dist < tp.raio * 0.9) {
                    dentro = true;
                    continue;
                }
                double v2 = tp.vx * tp.vx + tp.vz * tp.vz;
                if (v2 < 1.0E-4) continue;
                // f is the distance ahead along the storm's heading and lat2 the squared sideways
                // offset. The arrival time is how long the 0.9-radius edge takes to reach the
                // player. Example: 1000 blocks straight ahead, radius 1000, speed 4 gives
                // (1000−900)/4 = 25 s.
                double f = (dx * tp.vx + dz * tp.vz) / Math.sqrt(v2);
                if (f <= 0) continue; // só conta a que vem em direção a você
                double lat2 = dist * dist - f * f;
                double r2 = tp.raio * tp.raio * 0.81;
                if (lat2 > r2) continue; // não vem na sua cara
                double tempo = (f - Math.sqrt(r2 - lat2)) / Math.sqrt(v2);
                if (tempo < melhor) {
                    melhor = tempo;
                    alvo = tp;
                }
            }
            // Warns only about the soonest approaching storm, and only when its arrival is within
            // the configured seconds.
            if (dentro || alvo == null || melhor > ClimaConfig.avisoArteDoTempo) continue;
            Long ultimo = ULTIMO_AVISO.get(p.func_110124_au());
            long agora = System.currentTimeMillis();
            if (ultimo != null && agora - ultimo < 4500) continue;
            ULTIMO_AVISO.put(p.func_110124_au(), agora);

            // The direction names where the storm is now, seen from the player.
            String direcao = rumo(alvo.x(t) - pos[0], alvo.z(t) - pos[2]);
            String coisa = alvo.tipo == Tempestade.TEMPESTADE ? "uma tempestade" : "chuva";
            String quando;
            // Example: 150 seconds reaches the last branch and rounds 2.5 minutes up to "~3 min".
            if (melhor < 45) quando = "chega a qualquer momento";
            else if (melhor < 90) quando = "chega em menos de 2 minutos";
            else quando = "chega em ~" + Math.round(melhor / 60.0) + " min";
            String cor = alvo.tipo == Tempestade.TEMPESTADE ? "§9" : "§b";
            p.func_146105_b(new StringTextComponent(cor + "☁ Você sente o ar mudar... "
                    + coisa + " vem do " + direcao + " e " + quando + "."), true);
        }
    }

    // --- empurrão nos navios -----------------------------------------------------

    private static void navios(ServerWorld w, double t) {
        // Nothing is done when the ship world returns no object map.
        Map<Long, ShipObjectServer> objetos = VSGameUtilsKt.getShipObjectWorld(w).getShipObjects();
        if (objetos == null) return;
        List<Tempestade> snap = copia();

        // Pega o PILOTO (só quem CONTROLA o navio manda) de cada navio, uma vez só.
        Map<Long, ServerPlayerEntity> pilotoPorNavio = new HashMap<>();
        for (ServerPlayerEntity p : w.func_217369_A()) {
            Entity montado = p.func_184187_bx();
            if (!(montado instanceof ShipMountingEntity) || !((ShipMountingEntity) montado).isController()) continue;
            ShipData sd = VSGameUtilsKt.getShipManagingPos(w, montado.func_226277_ct_(), montado.func_226278_cu_(),
                    montado.func_226281_cx_());
            if (sd != null) pilotoPorNavio.put(sd.getId(), p);
        }

        double[] v = new double[5];
        Set<Long> vistos = new HashSet<>();
        for (ShipObjectServer obj : objetos.values()) {
            ShipData data = obj.getShipData();
            long id = data.getId();
            vistos.add(id);
            Vector3dc c = data.getShipTransform().getShipPositionInWorldCoordinates();
            // Fills v with the wind at the ship's position, including storms. Slots 0 and 1 become
            // ventoX/ventoZ, slot 2 the strength and slot 3 the storm amount stored below.
            Vento.em(c.x(), c.z(), t, snap, v);

            // Bônus de vento: quanto mais o navio anda a favor do vento, maior o fator
            // (limitado por bonusMaximo).
            Vector3dc vel = data.getPhysicsData().getLinearVelocity();
            double rapidez = Math.sqrt(vel.x() * vel.x() + vel.z() * vel.z());
            double bonus = 1.0;
            // Bonus applies only above speed 0.8, using the velocity's component along the wind
            // vector. Example: sailing straight with a unit wind at v[2]=1, with bonusVento 0.5
            // and bonusMaximo 0.3, gives 1 + min(0.3, 0.5) = 1.3.
            if (rapidez > 0.8) {
                double alinhamento = (vel.x() * v[0] + vel.z() * v[1]) / rapidez;
                if (alinhamento > 0) {
                    bonus = 1.0 + Math.min(ClimaConfig.bonusMaximo, ClimaConfig.bonusVento * v[2] * alinhamento);
                }
            }
            // Dentro da tempestade o fator cai em até 30% (só 8% com timoneiro no comando).
            if (v[3] > 0) {
                boolean timoneiro = false;
                ServerPlayerEntity piloto = pilotoPorNavio.get(id);
                if (piloto != null) timoneiro = Integracoes.timoneiro(piloto);
                // At v[3]=1 the factor is multiplied by 0.7, or 0.92 with a helmsman, so 1.3
                // becomes 0.91 without one.
                bonus *= 1.0 - v[3] * (timoneiro ? 0.08 : 0.3);
            }
            VentoNavio.definirFator(id, bonus);

            // Reuses the attachment if present, else the VentoNavio kept in VENTOS by id, so the
            // same object survives when a ship object is rebuilt.
            VentoNavio g = obj.getAttachment(VentoNavio.class);
            if (g == null) {
                g = VENTOS.get(id);
                if (g == null) {
                    g = new VentoNavio(id);
                    VENTOS.put(id, g);
                }
                obj.setAttachment(VentoNavio.class, g);
            }
            // Overwritten on every 4-tick pass from the latest wind sample and config.
            g.ventoX = v[0]; g.ventoZ = v[1]; g.forca = v[2]; g.tempestade = v[3];
            g.giro = ClimaConfig.giroTempestade;
            g.balanco = ClimaConfig.balancoTempestade;

            // Direção da frente do assento de quem está pilotando.
            SeatedControllingPlayer pilotado = obj.getAttachment(SeatedControllingPlayer.class);
            ServerPlayerEntity piloto = pilotoPorNavio.get(id);
            g.pilotado = pilotado != null;
            // The facing is updated only when a seat direction exists; otherwise the previous
            // frente values stay.
            if (pilotado != null && pilotado.getSeatInDirection() != null) {
                Vector3i f = pilotado.getSeatInDirection().func_176730_m();
                g.frenteX = f.func_177958_n();
                g.frenteY = 0;
                g.frenteZ = f.func_177952_p();
            }
            // Com timoneiro no comando dentro da tempestade, usa a sobra configurada.
            g.sobra = (piloto != null && v[3] > 0 && Integracoes.timoneiro(piloto))
                    ? ClimaConfig.timoneiroSobra : 1.0;
        }
        // 2400 is a multiple of 4, so this pass is reached; state for ships absent from this
        // pass's object map is dropped from VENTOS and from VentoNavio.
        if (tick % 2400 == 0) { // a cada 2 min limpa quem sumiu
            VENTOS.keySet().retainAll(vistos);
            VentoNavio.esquecer(vistos);
        }
    }

    /** Vento agora num ponto. */
    public static double[] ventoAgora(ServerWorld w, double x, double z) {
        double[] out = new double[5];
        Vento.em(x, z, agora(w), copia(), out);
        return out;
    }
}
