/*
 * Runs a server-side manager for Valkyrien Skies ships, driven by Forge events. At the end of each
 * server tick it walks the loaded ship objects, makes sure each has a buoy object, measures water
 * height to set that buoy's target height, and watches for position jumps. Each second it also
 * handles block counts, sinking, storing idle ships and flying tags, and every five seconds it
 * reconciles crews. Block place, break and explosion handlers record, per position and tick,
 * whether a block was removed by the crew or by an outsider. aoMudarBloco reads those records to
 * tell repair work from combat damage. The class also removes menu-icon items from inventories and
 * from the ground.
 */
package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.melvitro.valkyrienskiesbeyond.fix.Desempenho;
import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.melvitro.valkyrienskiesbeyond.ship.ValkyrienShipAccess;
import net.minecraft.block.BlockState;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.fluid.FluidState;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.game.ChunkAllocator;
import org.valkyrienskies.core.game.VSBlockType;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipObjectServer;
import org.valkyrienskies.core.game.ships.ShipObjectServerWorld;
import org.valkyrienskies.eureka.EurekaConfig;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

@Mod.EventBusSubscriber(modid = "valkyrienskiesbeyond", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NaviosServidor {

    private NaviosServidor() {}

    /** Velocidade de cada navio, por shipId. */
    public static final ConcurrentHashMap<Long, Double> VELOCIDADE = new ConcurrentHashMap<>();

    /**
     * Buoy per ship id, used when the ship object has no attachment yet, so a ship object that is
     * created again gets back the same buoy instance. Pruned every 12000 ticks to the ships that
     * are currently loaded.
     */
    private static final Map<Long, BoiaMinelio> BOIAS = new HashMap<>();
    /**
     * Last seen world position of each ship as {x, y, z}, overwritten on every anti-flicker pass,
     * so each jump is measured against the previous tick only.
     */
    private static final Map<Long, double[]> ULTIMA_POS = new HashMap<>();
    /** Timestamps (em tick) dos "saltos" recentes de cada navio. */
    private static final Map<Long, ArrayDeque<Long>> SALTOS = new HashMap<>();
    /** Quando cada bloco foi quebrado por gente da própria tripulação/dono: bloco -> tick. */
    private static final Map<Long, Long> QUEBRA_TRIPULACAO = new HashMap<>();
    /** Quando cada bloco foi arrancado por gente de fora (outro jogador, mob): bloco -> tick. */
    private static final Map<Long, Long> QUEBRA_INIMIGO = new HashMap<>();
    /** Bloco como estava no instante em que ele foi quebrado, por thread. */
    public static final ThreadLocal<BlockState> ANTES = new ThreadLocal<>();

    /** Raio, em blocos, em que um jogador de outra tripulação "conta" como invasor do navio. */
    private static final double RAIO_INIMIGO = 48;
    /** Raio, em blocos, em torno de uma quebra recente da própria tripulação que conta como reforma. */
    private static final int RAIO_REFORMA = 2;

    /**
     * Internal counter, incremented once per server tick. It stamps the in-memory maps (clicks,
     * breaks, jumps, warnings) and paces the 1 s, 5 s and 10 min tasks. Persisted timestamps in
     * NaviosData use agora instead.
     */
    private static long tick = 0;

    /**
     * Falls back to the configured base speed while a ship has no entry, for example before the
     * tick has seen it or after descartar removes it.
     */
    public static double velocidade(long shipId) {
        Double v = VELOCIDADE.get(shipId);
        return v == null ? NaviosConfig.velocidadeBase : v;
    }

    /**
     * May return null for a ship the tick has not reached yet or one removed by the periodic
     * pruning.
     */
    public static BoiaMinelio boia(long shipId) {
        return BOIAS.get(shipId);
    }

    /**
     * Clock used for the persisted NaviosData timestamps (afundandoDesde, ultimaPresenca,
     * ultimoDano). Callers compare it with minutes × 1200, so it is treated as ticks at 20 per
     * second.
     */
    public static long agora(MinecraftServer server) {
        return server.func_241755_D_().func_82737_E();
    }

    /**
     * Reloads the config and Calm Belt zones, then empties the per-ship maps, so ids from an
     * earlier server run do not keep stale buoys, positions or jump histories.
     */
    @SubscribeEvent
    public static void aoIniciar(FMLServerStartingEvent e) {
        NaviosConfig.carregar();
        CalmBeltZonas.carregar();
        BOIAS.clear();
        ULTIMA_POS.clear();
        SALTOS.clear();
        QUEBRA_TRIPULACAO.clear();
        QUEBRA_INIMIGO.clear();
        VELOCIDADE.clear();
        VOADORES.clear();

        // Regras de tripulação só com o Mine Mine no Mi carregado; falha ao registrar só desliga as regras.
        if (ModList.get().isLoaded("mineminenomi")) {
            // Throwable is caught so that linkage errors from an incompatible crew mod only switch
            // off the crew rules instead of stopping server start.
            try {
                TripulacaoEventos.registrar();
            } catch (Throwable t) {
                BeyondLog.LOG.warn("[Navios] Regras de tripulacao desligadas (Mine Mine incompativel?): " + t);
            }
        }
    }

    // ===================== ÍCONE DE MENU =====================
    // Item marcado com "MinelioMenu": é varrido do inventário e some se cair no chão.

    public static boolean iconeDeMenu(ItemStack stack) {
        // A stack counts as an icon only if it is present, passes both stack checks, and its tag
        // has the MinelioMenu flag set to true; any other stack returns false.
        return stack != null && !stack.func_190926_b()
                && stack.func_77942_o() && stack.func_77978_p().func_74767_n("MinelioMenu");
    }

    /**
     * Edits the three inventory lists in place, replacing each icon with the shared empty stack,
     * then checks the separately held stack the same way. A resync and a log line are sent only
     * when something was removed and the player is server-side. The log is throttled to once every
     * 10 s per player key.
     */
    public static void limparIcones(PlayerEntity jogador) {
        PlayerInventory inv = jogador.field_71071_by;
        boolean mexeu = false;
        for (java.util.List<ItemStack> lista : Arrays.asList(inv.field_70462_a, inv.field_70460_b, inv.field_184439_c)) {
            for (int i = 0; i < lista.size(); i++) {
                if (iconeDeMenu(lista.get(i))) {
                    lista.set(i, ItemStack.field_190927_a);
                    mexeu = true;
                }
            }
        }
        if (iconeDeMenu(inv.func_70445_o())) {
            inv.func_70437_b(ItemStack.field_190927_a);
            mexeu = true;
        }
        if (mexeu && jogador instanceof ServerPlayerEntity) {
            ServerPlayerEntity sp = (ServerPlayerEntity) jogador;
            sp.field_71069_bz.func_75142_b();
            // The open menu is resynced only when it is a different object from the player's own
            // inventory menu, so the same container is not synced twice.
            if (sp.field_71070_bA != sp.field_71069_bz) {
                sp.field_71070_bA.func_75142_b();
            }
            sp.func_71113_k();
            BeyondLog.aviso("icone-" + jogador.func_110124_au(), 10000L,
                    "[Navios] Icone de menu apagado do inventario de " + jogador.func_146103_bH().getName());
        }
    }

    /** Último tick em que cada jogador marcou um clique. */
    private static final Map<UUID, Long> CLIQUES = new HashMap<>();

    /**
     * Stamps the click with the internal tick. aoTickJogador keeps acting on it for up to 40
     * ticks, and aoFecharMenu drops it.
     */
    public static void marcarClique(ServerPlayerEntity jogador) {
        CLIQUES.put(jogador.func_110124_au(), tick);
    }

    private static boolean menuDeNavio(Container menu) {
        return menu instanceof MenuNavio;
    }

    /**
     * Server side and END phase only. The order is: remove icons every 10 player ticks, send the
     * ship position, then, if a click is pending and a ship menu is open, keep that menu
     * refreshed.
     */
    @SubscribeEvent
    public static void aoTickJogador(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || e.player.field_70170_p.field_72995_K
                || !(e.player instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity jogador = (ServerPlayerEntity) e.player;

        // varredura do ícone a cada meio segundo
        if (jogador.field_70173_aa % 10 == 0) {
            limparIcones(jogador);
        }

        // posição do jogador no navio
        try {
            // Send errors are logged under one key at most once a minute, so a failing send does
            // not abort the click handling that follows.
            RedeNavio.enviar(jogador);
        } catch (Throwable t) {
            BeyondLog.erro("rede-navio", 60000L,
                    "[Navios] Erro mandando posicao no navio de " + jogador.func_146103_bH().getName(), t);
        }

        Long tickClique = CLIQUES.get(jogador.func_110124_au());
        if (tickClique == null) return;
        // clique com mais de 40 ticks expira
        if (tick - tickClique > 40) {
            CLIQUES.remove(jogador.func_110124_au());
            return;
        }
        Container menu = jogador.field_71070_bA;
        if (!menuDeNavio(menu)) {
            return;
        }
        if (menu instanceof MenuNavio) {
            menu.func_75128_a(jogador, true);
        }
        // reenvia o conteúdo do menu a cada 3 ticks
        if ((tick - tickClique) % 3 == 0) {
            jogador.func_71120_a(menu);
        }
    }

    /**
     * Icons are removed on every close. The inventory resync is only queued when a ship menu
     * closes or a click is still pending.
     */
    @SubscribeEvent
    public static void aoFecharMenu(PlayerContainerEvent.Close e) {
        if (e.getPlayer().field_70170_p.field_72995_K || !(e.getPlayer() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity jogador = (ServerPlayerEntity) e.getPlayer();
        limparIcones(jogador);
        // Fechou o menu do navio (ou tinha clique pendente): esquece o clique e ressincroniza
        // o inventário no próximo tick.
        if (menuDeNavio(e.getContainer()) || CLIQUES.containsKey(jogador.func_110124_au())) {
            CLIQUES.remove(jogador.func_110124_au());
            // Queued on the server executor, so the full inventory resync runs after the close
            // event has finished instead of inside it.
            jogador.func_184102_h().execute(() -> {
                jogador.func_71120_a(jogador.field_71069_bz);
                jogador.func_71113_k();
            });
        }
    }

    /** Ícone de menu jogado no chão: some na hora. */
    @SubscribeEvent
    public static void aoItemNoChao(EntityJoinWorldEvent e) {
        // Cancelling the join keeps the icon's item entity out of the world, so a dropped icon
        // vanishes on the spot.
        if (!e.getWorld().field_72995_K && e.getEntity() instanceof ItemEntity
                && iconeDeMenu(((ItemEntity) e.getEntity()).func_92059_d())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void aoEntrarNoServidor(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e) {
        // tira a marca de navio voador que tenha sobrado de outra sessão
        e.getPlayer().func_184197_b(NaviosConfig.tagNavioVoador);
        // Icons can also be left in the inventory from an earlier session, so they are removed at
        // login as well.
        limparIcones(e.getPlayer());
    }

    /**
     * Runs once per server tick at END. Cadences use the internal tick: buoys every 5 ticks per
     * ship (staggered), per-ship checks every 20, crews every 100, pruning every 12000.
     */
    @SubscribeEvent
    public static void aoTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // The counter advances before the world checks, so the cadences keep running even in ticks
        // where no ship world exists.
        tick++;
        // mede o custo do tick do sistema de navios
        long t0 = System.nanoTime();
        try {
        ServerWorld mundo = server.func_241755_D_();
        ShipObjectServerWorld navios = VSGameUtilsKt.getShipObjectWorld(mundo);
        // This return is inside the try, so the finally block still adds the elapsed time and the
        // tick count to Desempenho.
        if (navios == null) {
            return;
        }
        NaviosData dados = NaviosData.get(server);
        long agora = agora(server);

        for (ShipObjectServer obj : navios.getShipObjects().values()) {
            ShipData ship = obj.getShipData();
            long id = ship.getId();
            BoiaMinelio boia = garantirBoia(obj);
            NaviosData.Navio navio = dados.get(id);

            if (navio != null) {
                // The buoy's sinking flag mirrors the persisted timestamp: any positive
                // afundandoDesde means sinking.
                boia.afundando = navio.afundandoDesde > 0;
                VELOCIDADE.put(id, NaviosConfig.velocidadeDoTier(navio.tierVelocidade));
                // navio guardado não passa pelo anti-pisca
                if (!navio.guardado) {
                    antiPisca(server, dados, navio, ship, agora);
                }
            }

            // Adding the id spreads measurements over five ticks. Example: the ship with id 7 is
            // measured when tick % 5 == 3.
            if ((tick + id) % 5 == 0) {
                medirAgua(server, ship, boia);
            }
        }

        // varreduras pesadas só a cada segundo
        if (tick % 20 == 0) {
            // Goes through every registered ship, not only loaded ones. Unloaded ships are looked
            // up in the queryable ship data, and ships that no longer exist are skipped.
            for (NaviosData.Navio navio : dados.todos()) {
                ShipObjectServer ob = navios.getShipObjects().get(navio.shipId);
                ShipData ship = ob != null ? ob.getShipData()
                        : navios.getQueryableShipData().getById(navio.shipId);
                if (ship == null) {
                    continue;
                }
                cadaSegundo(server, dados, navio, ship, agora);
            }
            limparQuebras();
            marcarVoadores(server, navios, dados);
        }

        // tripulações a cada 5 segundos
        if (tick % 100 == 0) {
            reconciliarTripulacoes(server, dados);
        }

        // At 20 ticks per second, 12000 ticks is ten minutes. retainAll drops the entries of ships
        // that are no longer loaded.
        if (tick % 12000 == 0) {
            // limpa entradas de navios que não estão mais carregados
            BOIAS.keySet().retainAll(navios.getShipObjects().keySet());
            ULTIMA_POS.keySet().retainAll(navios.getShipObjects().keySet());
            SALTOS.keySet().retainAll(navios.getShipObjects().keySet());
        }
        } catch (Throwable t) {
            BeyondLog.erro("navios-tick", 30000L, "[Navios] Erro no tick do sistema de navios", t);
        } finally {
            // conta o custo mesmo quando dá erro
            Desempenho.TICK_NANOS.addAndGet(System.nanoTime() - t0);
            Desempenho.TICKS.incrementAndGet();
        }
    }

    /**
     * Prefers the buoy already attached to the ship object. Otherwise it reuses or creates the
     * buoy in BOIAS and attaches it, so one instance follows a ship id across ship objects.
     */
    private static BoiaMinelio garantirBoia(ShipObjectServer ship) {
        long id = ship.getShipData().getId();
        BoiaMinelio boia = ship.getAttachment(BoiaMinelio.class);
        if (boia == null) {
            boia = BOIAS.get(id);
            if (boia == null) {
                boia = new BoiaMinelio(id);
                BOIAS.put(id, boia);
            }
            ship.setAttachment(BoiaMinelio.class, boia);
        }
        return boia;
    }

    // ---------- boia: medição de água ----------

    private static void medirAgua(MinecraftServer server, ShipData ship, BoiaMinelio boia) {
        AABBdc aabb = ship.getShipAABB();
        String dim = ship.getChunkClaimDimension();
        ServerWorld nivel = dim == null ? null : VSGameUtilsKt.getLevelFromDimensionId(server, dim);
        if (aabb == null || nivel == null || !aabb.isValid()) {
            boia.temAgua = false;
            return;
        }
        double larg = aabb.maxX() - aabb.minX();
        double comp = aabb.maxZ() - aabb.minZ();
        // navio grande demais: não mede
        if (larg >= 2000 || comp >= 2000) {
            boia.temAgua = false;
            return;
        }

        double cx = (aabb.minX() + aabb.maxX()) * 0.5;
        double cz = (aabb.minZ() + aabb.maxZ()) * 0.5;
        // 5 amostras (centro + 4 quinas internas); vale a superfície d'água mais alta
        double melhor = Double.NEGATIVE_INFINITY;
        // Corner samples sit 1 block inside the box, clamped to 0 for narrow hulls. Example: width
        // 10 gives ix = 4, so the corners are at cx ± 4.
        double ix = Math.max(0, larg * 0.5 - 1);
        double iz = Math.max(0, comp * 0.5 - 1);
        double[][] amostras = {
                {cx, cz}, {cx - ix, cz - iz}, {cx + ix, cz - iz},
                {cx - ix, cz + iz}, {cx + ix, cz + iz}
        };

        // dentro do Calm Belt (ou sem rampa) e sem voar de verdade: ar morto, procura água até 96 blocos abaixo
        boolean calm = CalmBeltZonas.dentro(nivel.func_234923_W_().func_240901_a_().toString(),
                (aabb.minX() + aabb.maxX()) * 0.5, (aabb.minZ() + aabb.maxZ()) * 0.5);
        boolean arMorto = (calm || NaviosConfig.semRampa) && !voaDeVerdade(ship);
        boia.arMorto = arMorto;
        int topo = (int) Math.floor(aabb.maxY()) + 1;
        // Columns are scanned from one block above the top of the box down to 6 blocks below its
        // bottom, or 96 below when the ship is in dead air, so a ship held up there can still find
        // the sea.
        int fundo = (int) Math.floor(aabb.minY()) - (arMorto ? 96 : 6);

        BlockPos.Mutable pos = new BlockPos.Mutable();
        for (double[] a : amostras) {
            int bx = (int) Math.floor(a[0]);
            int bz = (int) Math.floor(a[1]);
            // não força carregar chunk: só mede onde já existe
            if (nivel.func_72863_F().func_225313_a(bx >> 4, bz >> 4) == null) {
                continue;
            }
            // The scan is limited to heights 0 to 255, whatever the size of the box.
            for (int y = Math.min(topo, 255); y >= Math.max(fundo, 0); y--) {
                pos.func_181079_c(bx, y, bz);
                BlockState st = nivel.func_180495_p(pos);
                if (st.func_196958_f()) {
                    continue;
                }
                FluidState fluido = st.func_204520_s();
                if (!fluido.func_206888_e() && fluido.func_206884_a(FluidTags.field_206959_a)) {
                    // The surface is the block's y plus the fluid height reported for that
                    // position, so partly filled water blocks give a fractional surface.
                    double sup = y + fluido.func_215679_a(nivel, pos);
                    if (sup > melhor) {
                        melhor = sup;
                    }
                }
                break; // primeiro bloco não vazio da coluna decide
            }
        }

        if (melhor == Double.NEGATIVE_INFINITY) {
            boia.temAgua = false;
            return;
        }

        // Turns the water level into a target for the ship position. Example: surface 63.0, calado
        // 1.5, afundar 2, shipY 70, minY 66 gives offset 4 and alvoY = 63 − 1.5 − 2 + 4 = 63.5.
        double shipY = ship.getShipTransform().getShipPositionInWorldCoordinates().y();
        double offset = shipY - aabb.minY();
        NaviosData.Navio navio = NaviosData.get(server).get(ship.getId());
        // The stored sinking depth is clamped to the range 0 to afundarMaximo, so a taller setting
        // than the hull allows has no further effect.
        int afundar = navio == null ? 0 : Math.max(0, Math.min(navio.afundar, afundarMaximo(ship)));
        boia.alvoY = (melhor - NaviosConfig.calado - afundar) + offset;
        boia.temAgua = true;

        // no Calm Belt, navio mais de 3 blocos acima do alvo: avisa quem está a bordo
        if (calm && arMorto && shipY - boia.alvoY > 3) {
            avisarArMorto(nivel, ship, aabb);
        }
    }

    // ---------- capacidade de afundamento ----------

    public static int alturaCasco(ShipData ship) {
        // Inclusive height of the voxel box, with a minimum of 1 when the ship has no voxel box.
        AABBic voxel = ship.getShipVoxelAABB();
        return voxel == null ? 1 : Math.max(1, voxel.maxY() - voxel.minY() + 1);
    }

    /**
     * Quantos blocos o navio pode afundar, pela altura do casco.
     */
    public static int afundarMaximo(ShipData ship) {
        // Examples: a hull 10 high gives min(8, 6) = 6; height 3 gives 1; heights 2 and 1 give 0.
        int casco = alturaCasco(ship);
        // até 60% da altura do casco, deixando pelo menos 2 blocos de fora
        return Math.max(0, Math.min(casco - 2, (int) Math.floor(casco * 0.6)));
    }

    // ---------- anti-pisca ----------

    private static void antiPisca(MinecraftServer server, NaviosData dados, NaviosData.Navio navio,
                                  ShipData ship, long agora) {
        // The first time a ship is seen, its position is only recorded. Jumps are measured from
        // the second pass onward.
        Long id = navio.shipId;
        Vector3dc pos = ship.getShipTransform().getShipPositionInWorldCoordinates();
        double[] ultima = ULTIMA_POS.get(id);
        if (ultima == null) {
            ULTIMA_POS.put(id, new double[]{pos.x(), pos.y(), pos.z()});
            return;
        }

        boolean finito = pos.isFinite();
        double dx = pos.x() - ultima[0];
        double dy = pos.y() - ultima[1];
        double dz = pos.z() - ultima[2];
        double salto = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The stored position is updated before any early return, so after a teleport or a flagged
        // jump the next check starts from the new place.
        ultima[0] = pos.x();
        ultima[1] = pos.y();
        ultima[2] = pos.z();

        // teleporte recente não conta como salto
        if (PhysicsBridge.teleporteRecente(navio.shipId, 4000L)) {
            return;
        }

        // limite: pelo menos 6 blocos, ou 4 ticks na velocidade atual mais 3 de folga
        Vector3dc vel = ship.getPhysicsData().getLinearVelocity();
        double velAtual = vel != null && vel.isFinite() ? vel.length() : 0;
        // 0.05 is one tick's share of a second, so the allowance is four ticks of travel plus 3
        // blocks. Examples: 0 b/s gives 6, 20 b/s gives 7, 100 b/s gives 23.
        double limite = Math.max(6.0,
                velAtual * 0.05 * 4.0 + 3.0);
        if (finito && salto <= limite) {
            return;
        }

        ArrayDeque<Long> hist = SALTOS.get(id);
        if (hist == null) {
            hist = new ArrayDeque<>();
            SALTOS.put(id, hist);
        }
        // The window is converted from seconds to ticks. Entries are added in tick order, so old
        // ones are removed from the front only.
        long janela = NaviosConfig.janelaSaltosSegundos * 20L;
        hist.addLast(tick);
        while (!hist.isEmpty() && tick - hist.peekFirst() > janela) {
            hist.removeFirst();
        }

        BeyondLog.aviso("salto-" + id, 5000L, "[Navios] Navio " + id + " deu um salto de " + (long) salto
                + " blocos num tick (velocidade " + (long) velAtual + " b/s)"
                + (finito ? "" : " com posicao invalida"));

        // A non-finite position stores the ship on the first occurrence. Otherwise it is stored
        // once the window holds saltosParaGuardar jumps. The history is cleared first, so the
        // count starts again from zero.
        if (!finito || hist.size() >= NaviosConfig.saltosParaGuardar) {
            // posição inválida ou saltos demais na janela: guarda o navio
            hist.clear();
            guardar(server, dados, navio, ship, "instabilidade (navio piscando)");
            avisarTripulacao(server, navio,
                    "§cSeu navio ficou instável e foi guardado por segurança. Use §f/navio chamar§c.");
        }
    }

    // ---------- varreduras de 1 em 1 segundo ----------

    private static void cadaSegundo(MinecraftServer server, NaviosData dados, NaviosData.Navio navio,
                                    ShipData ship, long agora) {
        // The order matters: the pending block count runs even for stored ships. Stored ships then
        // stop here. Sinking takes priority over presence, idle and offline checks, and each
        // branch that acts returns.
        if (navio.contagemPendente) {
            contarBlocos(server, navio, ship);
        }
        if (navio.guardado) {
            return;
        }

        // presença nunca marcada ou no futuro: começa de agora
        if (navio.ultimaPresenca <= 0 || navio.ultimaPresenca > agora) {
            navio.ultimaPresenca = agora;
        }

        if (navio.afundandoDesde > 0) {
            // Minutes are converted to ticks (× 1200). Example: 5 minutes means storage 6000 ticks
            // after sinking began.
            if (agora - navio.afundandoDesde >= NaviosConfig.minutosAfundando * 1200L) {
                guardar(server, dados, navio, ship, "naufragou");
                // Only a ship that was stored counts as sunk; otherwise the next pass tries again.
                if (navio.guardado) {
                    navio.afundandoDesde = 0;
                    navio.avariado = true; // precisa de reparo antes de voltar ao mar
                    avisarTripulacao(server, navio,
                            "§cSeu navio naufragou e foi recolhido §lavariado§c. Um carpinteiro precisa repará-lo (§f/navio reparar§c) antes de voltar ao mar.");
                }
            }
            return;
        }

        // naufrágio: perdeu a fração configurada do casco íntegro
        if (!navio.avariado && navio.integro >= NaviosConfig.minimoBlocosParaAfundar
                && navio.blocos <= navio.integro * (1 - NaviosConfig.fracaoPerdaParaAfundar)) {
            navio.afundandoDesde = agora;
            dados.sujo();
            BeyondLog.LOG.info("[Navios] Navio " + navio.shipId + " naufragando (" + navio.blocos
                    + "/" + navio.integro + " blocos).");
            avisarTripulacao(server, navio, "§4§lSeu navio está naufragando!§c Ele perdeu quase todo o casco.");
            return;
        }

        String dim = ship.getChunkClaimDimension();
        ServerWorld nivel = dim == null ? null : VSGameUtilsKt.getLevelFromDimensionId(server, dim);
        Vector3dc pos = ship.getShipTransform().getShipPositionInWorldCoordinates();

        // presença por posição: algum jogador da dimensão dentro do raio (só X/Z) do navio
        if (nivel != null && pos.isFinite()) {
            // Squared radius, compared with squared X/Z distances so no square root is needed;
            // height is ignored.
            double raio2 = (double) NaviosConfig.raioPresenca * NaviosConfig.raioPresenca;
            for (ServerPlayerEntity jogador : nivel.func_217369_A()) {
                double[] mp = PosicaoReal.mundo(jogador);
                double dx = mp[0] - pos.x();
                double dz = mp[2] - pos.z();
                if (dx * dx + dz * dz <= raio2) {
                    navio.ultimaPresenca = agora;
                    break;
                }
            }
        }
        // Stores the ship once no player has come within the radius for the configured number of
        // minutes, measured on the agora clock.
        if (agora - navio.ultimaPresenca > NaviosConfig.minutosSemJogadorPerto * 1200L) {
            guardar(server, dados, navio, ship, "ninguem perto por " + NaviosConfig.minutosSemJogadorPerto + " min");
            return;
        }

        // tripulação inteira offline e fora de combate: guarda o navio
        if (NaviosConfig.guardarQuandoTripulacaoSai && tick % 100 == 0) {
            boolean emCombate = navio.ultimoDano > 0 && agora - navio.ultimoDano < NaviosConfig.minutosCombate * 1200L;
            if (!emCombate && ninguemOnline(server, navio)) {
                guardar(server, dados, navio, ship, "tripulacao toda offline");
            }
        }
    }

    /**
     * A ship without an owner returns false and so is never stored for this reason. One online
     * companion is enough to return false.
     */
    private static boolean ninguemOnline(MinecraftServer server, NaviosData.Navio navio) {
        if (navio.dono == null) {
            return false;
        }
        for (UUID membro : Integracoes.companheiros(server, navio.dono)) {
            if (server.func_184103_al().func_177451_a(membro) != null) {
                return false;
            }
        }
        return true;
    }

    /** Guarda o navio e, se deu certo, marca como guardado. */
    public static void guardar(MinecraftServer server, NaviosData dados, NaviosData.Navio navio,
                               ShipData ship, String motivo) {
        // Ships without a claim dimension are stored through the same server level that aoTick
        // uses. guardado is set only when storing reports success, so a failure is retried on a
        // later pass.
        String dim = ship.getChunkClaimDimension();
        ServerWorld nivel = dim == null ? server.func_241755_D_() : VSGameUtilsKt.getLevelFromDimensionId(server, dim);
        if (ValkyrienShipAccess.storeShipAuto(nivel, ship, motivo)) {
            navio.guardado = true;
            dados.sujo();
        }
    }

    /** Tira o registro do navio e destrói os blocos dele no mundo. */
    public static void descartar(MinecraftServer server, NaviosData dados, NaviosData.Navio navio, String motivo) {
        // The record and speed entry are removed first, so the registry is cleaned even when the
        // ship no longer exists in the world.
        dados.remover(navio.shipId);
        VELOCIDADE.remove(navio.shipId);

        ShipObjectServerWorld navios = VSGameUtilsKt.getShipObjectWorld(server.func_241755_D_());
        ShipData ship = navios == null ? null : navios.getQueryableShipData().getById(navio.shipId);
        if (ship == null) {
            // já não existe no mundo: basta tirar o registro
            return;
        }
        String dim = ship.getChunkClaimDimension();
        ServerWorld nivel = dim == null ? null : VSGameUtilsKt.getLevelFromDimensionId(server, dim);

        // guarda antes (se ainda não foi guardado) e depois destrói os blocos
        if (!navio.guardado && nivel != null) {
            ValkyrienShipAccess.storeShipAuto(nivel, ship, "descartado: " + motivo);
        }
        int removidos = ValkyrienShipAccess.destruirNavio(nivel, ship);
        BeyondLog.LOG.info("[Navios] Navio " + navio.shipId + " de " + navio.nomeDono
                + " descartado (" + motivo + "), " + removidos + " blocos.");
    }

    // ---------- tripulação ----------

    private static void reconciliarTripulacoes(MinecraftServer server, NaviosData dados) {
        // Example: the stored crew is "A" and the owner now has none. The values differ, so an
        // heir is looked up. If one exists, the ship is transferred and skipped; otherwise the
        // stored crew becomes "".
        for (NaviosData.Navio navio : dados.todos()) {
            if (navio.dono == null) {
                continue;
            }
            String atualTeam = Integracoes.tripulacao(server, navio.dono);
            String guardado = navio.tripulacao == null ? "" : navio.tripulacao;

            // tripulação guardada mudou: passa o navio pro herdeiro, se houver
            if (!guardado.isEmpty() && !guardado.equals(atualTeam)) {
                // The heir comes back as {UUID, name}, matching the casts in the transfer call.
                Object[] novoDono = Integracoes.herdeiro(server, guardado, navio.dono);
                if (novoDono != null) {
                    TripulacaoEventos.transferir(server, dados, navio, (UUID) novoDono[0], (String) novoDono[1]);
                    continue;
                }
            }
            String atual = atualTeam == null ? "" : atualTeam;
            if (!atual.equals(guardado)) {
                navio.tripulacao = atual;
                dados.sujo();
            }
        }
        // Runs once after the whole pass, not per ship.
        TripulacaoEventos.limpar();
    }

    // ---------- navio voador ----------

    private static final Set<UUID> VOADORES = new HashSet<>();

    /** Marca com a tag de navio voador quem está a bordo de um navio que voa de verdade, e desmarca o resto. */
    private static void marcarVoadores(MinecraftServer server, ShipObjectServerWorld navios, NaviosData dados) {
        Set<UUID> aBordo = new HashSet<>();
        double mpb;
        try {
            // If the Eureka config cannot be read, 5000 mass per balloon is assumed, the same
            // value voaDeVerdade uses.
            mpb = EurekaConfig.SERVER.getMassPerBalloon();
        } catch (Throwable t) {
            mpb = 5000;
        }
        for (ShipObjectServer obj : navios.getShipObjects().values()) {
            ShipData ship = obj.getShipData();
            NaviosData.Navio navio = dados.get(ship.getId());
            if (navio != null && navio.guardado) {
                continue;
            }
            int baloes = baloes(ship);
            double massa = ship.getInertiaData().getShipMass();
            // Example: 3 balloons × 5000 = 15000 against a mass of 12000, so the ship counts as
            // flying.
            if (baloes > 0 && baloes * mpb >= massa) {
                AABBdc aabb = ship.getShipAABB();
                String dim = ship.getChunkClaimDimension();
                ServerWorld nivel = dim == null ? null : VSGameUtilsKt.getLevelFromDimensionId(server, dim);
                if (aabb != null && nivel != null && aabb.isValid()) {
                    for (ServerPlayerEntity jogador : nivel.func_217369_A()) {
                        double[] mp = PosicaoReal.mundo(jogador);
                        if (mp[0] >= aabb.minX() - 2 && mp[0] <= aabb.maxX() + 2
                                && mp[2] >= aabb.minZ() - 2 && mp[2] <= aabb.maxZ() + 2
                                && mp[1] >= aabb.minY() - 2 && mp[1] <= aabb.maxY() + 4) {
                            aBordo.add(jogador.func_110124_au());
                        }
                    }
                }
            }
        }
        // Players who went offline cannot be untagged here and are dropped from the set anyway.
        // The login handler removes the tag in that case.
        for (UUID id : VOADORES) {
            if (!aBordo.contains(id)) {
                ServerPlayerEntity jogador = server.func_184103_al().func_177451_a(id);
                if (jogador != null) {
                    jogador.func_184197_b(NaviosConfig.tagNavioVoador);
                }
            }
        }
        for (UUID id : aBordo) {
            ServerPlayerEntity jogador = server.func_184103_al().func_177451_a(id);
            if (jogador != null) {
                jogador.func_184211_a(NaviosConfig.tagNavioVoador);
            }
        }
        VOADORES.clear();
        VOADORES.addAll(aBordo);
    }

    /** Balões suficientes pra massa do navio. */
    public static boolean voaDeVerdade(ShipData ship) {
        int baloes = baloes(ship);
        if (baloes <= 0) {
            return false;
        }
        double mpb;
        try {
            mpb = EurekaConfig.SERVER.getMassPerBalloon();
        } catch (Throwable t) {
            mpb = 5000;
        }
        return baloes * mpb >= ship.getInertiaData().getShipMass();
    }

    /**
     * Ship id → internal tick of the last dead-air warning, used to throttle warnings per ship.
     */
    private static final Map<Long, Long> AVISO_AR_MORTO = new HashMap<>();

    /**
     * Avisa quem está a bordo, no máximo a cada 60 ticks, de que o ar morto vai derrubar o navio de volta no mar.
     */
    private static void avisarArMorto(ServerWorld nivel, ShipData ship, AABBdc aabb) {
        // Throttled to once every 60 ticks per ship. It reaches players within 6 blocks of the box
        // horizontally and below, and 12 above it.
        Long sid = ship.getId();
        Long ultimo = AVISO_AR_MORTO.get(sid);
        if (ultimo != null && tick - ultimo < 60) {
            return;
        }
        AVISO_AR_MORTO.put(sid, tick);
        net.minecraft.util.text.StringTextComponent msg = new net.minecraft.util.text.StringTextComponent(
                "§3O ar morto do Calm Belt derruba o navio de volta no mar!");
        for (ServerPlayerEntity jogador : nivel.func_217369_A()) {
            double[] mp = PosicaoReal.mundo(jogador);
            if (mp[0] >= aabb.minX() - 6 && mp[0] <= aabb.maxX() + 6
                    && mp[2] >= aabb.minZ() - 6 && mp[2] <= aabb.maxZ() + 6
                    && mp[1] >= aabb.minY() - 6 && mp[1] <= aabb.maxY() + 12) {
                jogador.func_146105_b(msg, true);
            }
        }
    }

    /**
     * A missing attachment, and any error reading it, both count as zero balloons.
     */
    public static int baloes(ShipData ship) {
        try {
            org.valkyrienskies.eureka.ship.EurekaShipControl control =
                    ship.getAttachment(org.valkyrienskies.eureka.ship.EurekaShipControl.class);
            return control == null ? 0 : control.getBalloons();
        } catch (Throwable t) {
            // falha ao ler o attachment da Eureka conta como sem balões
            return 0;
        }
    }

    // ---------- utilitários ----------

    public static void avisarTripulacao(MinecraftServer server, NaviosData.Navio navio, String msg) {
        // Only online members get the message. A ship without an owner reaches no one.
        if (navio.dono == null) {
            return;
        }
        for (UUID membro : Integracoes.companheiros(server, navio.dono)) {
            ServerPlayerEntity jogador = server.func_184103_al().func_177451_a(membro);
            if (jogador != null) {
                jogador.func_145747_a(new net.minecraft.util.text.StringTextComponent(msg), jogador.func_110124_au());
            }
        }
    }

    // ---------- contagem de blocos e detecção de dano ----------

    private static void contarBlocos(MinecraftServer server, NaviosData.Navio navio, ShipData ship) {
        // Counts the blocks in the voxel box that are not empty and have an empty fluid state.
        // blocos is set to that count, and integro is raised to it if it is higher.
        AABBic voxel = ship.getShipVoxelAABB();
        String dim = ship.getChunkClaimDimension();
        ServerWorld nivel = dim == null ? null : VSGameUtilsKt.getLevelFromDimensionId(server, dim);
        if (voxel == null || nivel == null) {
            return;
        }
        // The casts to long come before the multiplication so that large boxes cannot overflow
        // int. Example: 100 × 50 × 100 = 500000 is counted; more than 4000000 assumes the block
        // limit instead.
        long vol = (long) (voxel.maxX() - voxel.minX() + 1) * (voxel.maxY() - voxel.minY() + 1)
                * (voxel.maxZ() - voxel.minZ() + 1);
        if (vol > 4_000_000) {
            // volume grande demais: assume o limite de blocos sem contar
            navio.contagemPendente = false;
            navio.blocos = NaviosConfig.limiteBlocos;
            navio.integro = Math.max(navio.integro, navio.blocos);
            return;
        }
        // só conta com todos os chunks do navio já carregados; senão tenta de novo depois
        for (int cx = voxel.minX() >> 4; cx <= voxel.maxX() >> 4; cx++) {
            for (int cz = voxel.minZ() >> 4; cz <= voxel.maxZ() >> 4; cz++) {
                if (nivel.func_72863_F().func_225313_a(cx, cz) == null) {
                    return;
                }
            }
        }
        int blocos = 0;
        BlockPos.Mutable pos = new BlockPos.Mutable();
        for (int x = voxel.minX(); x <= voxel.maxX(); x++) {
            // Heights are limited to 0 to 255, so parts of the box outside that range are not
            // counted.
            for (int y = Math.max(0, voxel.minY()); y <= Math.min(255, voxel.maxY()); y++) {
                for (int z = voxel.minZ(); z <= voxel.maxZ(); z++) {
                    pos.func_181079_c(x, y, z);
                    BlockState st = nivel.func_180495_p(pos);
                    if (!st.func_196958_f() && st.func_204520_s().func_206888_e()) {
                        blocos++;
                    }
                }
            }
        }
        navio.blocos = blocos;
        // integro only ever rises here: it keeps the highest count seen.
        navio.integro = Math.max(navio.integro, blocos);
        navio.contagemPendente = false;
        NaviosData.get(server).sujo();
    }

    /** Atualiza a contagem quando um bloco do navio passa de sólido pra não sólido ou vice-versa. */
    public static void aoMudarBloco(ShipData ship, int x, int y, int z, VSBlockType tipoAntes, VSBlockType tipoDepois) {
        // Only changes between SOLID and anything else change the count. A loss is then classified
        // as crew repair, damage already recorded, outsider nearby, or unexplained; only the third
        // marks combat.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.func_213162_bc()) {
            return;
        }
        NaviosData dados = NaviosData.get(server);
        NaviosData.Navio navio = dados.get(ship.getId());
        if (navio == null || navio.contagemPendente) {
            return; // não registrado, ou contagem pendente (a contagem já pega a mudança)
        }
        boolean eraSolido = tipoAntes == VSBlockType.SOLID;
        boolean eSolido = tipoDepois == VSBlockType.SOLID;
        if (eraSolido == eSolido) {
            return;
        }
        if (eSolido) {
            navio.blocos++;
            if (navio.blocos > navio.integro) {
                navio.integro = navio.blocos;
            }
        } else {
            // The count never drops below 0, even if it was already low when a block was lost.
            navio.blocos = Math.max(0, navio.blocos - 1);
            long chave = BlockPos.func_218276_a(x, y, z);
            // perto de uma quebra recente da tripulação: reforma, o casco íntegro diminui junto
            if (reforma(chave, x, y, z)) {
                navio.integro = Math.max(navio.blocos, navio.integro - 1);
            } else if (!QUEBRA_INIMIGO.containsKey(chave)) {
                // perda sem quebra registrada: só conta como combate com alguém de fora por perto
                String bloco = nomeBloco(ANTES.get());
                String quem = inimigoPerto(server, ship, navio);
                if (quem != null) {
                    marcarDano(server, navio, bloco + " destruído com " + quem + " por perto");
                } else {
                    BeyondLog.aviso("perda-" + navio.shipId, 3000L,
                            "[Navios] Navio " + navio.shipId + " (" + navio.nomeDono
                                    + ") perdeu " + bloco + " em " + x + " " + y + " " + z
                                    + " sem ninguém de fora por perto (fogo, bloco caindo,"
                                    + " habilidade...): não conta como combate.");
                }
            }
        }
        dados.sujo();
    }

    /** Quebra recente da tripulação na mesma posição ou a até RAIO_REFORMA blocos: é reforma. */
    private static boolean reforma(long chave, int x, int y, int z) {
        if (QUEBRA_TRIPULACAO.containsKey(chave)) {
            return true;
        }
        for (Long ch : QUEBRA_TRIPULACAO.keySet()) {
            BlockPos p = BlockPos.func_218283_e(ch);
            if (Math.abs(p.func_177958_n() - x) <= RAIO_REFORMA
                    && Math.abs(p.func_177956_o() - y) <= RAIO_REFORMA
                    && Math.abs(p.func_177952_p() - z) <= RAIO_REFORMA) {
                return true;
            }
        }
        return false;
    }

    /**
     * Examples: "minecraft:oak_planks" gives "oak_planks"; a block from another namespace keeps
     * its full "namespace:path".
     */
    static String nomeBloco(BlockState estado) {
        if (estado == null) return "um bloco";
        ResourceLocation nome = estado.func_177230_c().getRegistryName();
        // blocos do "minecraft" sem namespace; de mod, com namespace
        return nome == null ? "um bloco"
                : "minecraft".equals(nome.func_110624_b()) ? nome.func_110623_a() : nome.toString();
    }

    /** Nome de um jogador de fora da tripulação perto do navio, ou null. */
    private static String inimigoPerto(MinecraftServer server, ShipData ship, NaviosData.Navio navio) {
        // Uses the full 3D distance, with a radius of 48. Players for whom func_175149_v is true
        // and crew mates are skipped. The first match in the level's player order is returned.
        String dim = ship.getChunkClaimDimension();
        ServerWorld nivel = dim == null ? null : VSGameUtilsKt.getLevelFromDimensionId(server, dim);
        Vector3dc pos = ship.getShipTransform().getShipPositionInWorldCoordinates();
        if (nivel == null || pos == null || !pos.isFinite()) {
            return null;
        }
        double limite = RAIO_INIMIGO * RAIO_INIMIGO;
        for (ServerPlayerEntity jogador : nivel.func_217369_A()) {
            if (jogador.func_175149_v() || Integracoes.mesmaTripulacao(server, navio.dono, jogador.func_110124_au())) {
                continue;
            }
            double[] p = PosicaoReal.mundo(jogador);
            double dx = p[0] - pos.x();
            double dy = p[1] - pos.y();
            double dz = p[2] - pos.z();
            if (dx * dx + dy * dy + dz * dz <= limite) {
                return jogador.func_146103_bH().getName();
            }
        }
        return null;
    }

    /** Marca o navio como em combate e o motivo. */
    static void marcarDano(MinecraftServer server, NaviosData.Navio navio, String motivo) {
        // Stamped with agora, so the combat window in cadaSegundo compares two values from the
        // same clock.
        navio.ultimoDano = agora(server);
        navio.motivoDano = motivo;
        BeyondLog.aviso("combate-" + navio.shipId, 10000L,
                "[Navios] Navio " + navio.shipId + " (" + navio.nomeDono + ") em combate: " + motivo);
    }

    /**
     * Runs once per second. Entries older than 40 ticks are removed, so an entry lives between 40
     * and 59 ticks. Example: at tick 200 the cutoff is 160, so an entry from tick 150 goes and one
     * from 170 stays.
     */
    private static void limparQuebras() {
        if (QUEBRA_TRIPULACAO.size() > 4096) {
            QUEBRA_TRIPULACAO.clear();
        }
        if (QUEBRA_INIMIGO.size() > 4096) {
            QUEBRA_INIMIGO.clear();
        }
        long corte = tick - 40;
        QUEBRA_TRIPULACAO.values().removeIf(t -> t < corte);
        QUEBRA_INIMIGO.values().removeIf(t -> t < corte);
    }

    // ---------- limite de blocos e proteção contra explosão ----------

    private static ShipData navioEm(IWorld mundo, BlockPos pos) {
        // Only server levels are looked up; any other world returns null.
        if (!(mundo instanceof ServerWorld)) {
            return null;
        }
        return VSGameUtilsKt.getShipManagingPos((ServerWorld) mundo, pos);
    }

    /**
     * LOW priority. Placement is blocked once the stored count reaches the configured limit, and
     * only a placing player gets the message.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void aoColocar(BlockEvent.EntityPlaceEvent e) {
        ShipData ship = navioEm(e.getWorld(), e.getPos());
        if (ship == null) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        NaviosData.Navio navio = NaviosData.get(server).get(ship.getId());
        if (navio == null) {
            return;
        }
        if (navio.blocos >= NaviosConfig.limiteBlocos) {
            e.setCanceled(true);
            if (e.getEntity() instanceof PlayerEntity) {
                ((PlayerEntity) e.getEntity()).func_146105_b(new net.minecraft.util.text.StringTextComponent(
                        "§cSeu navio chegou ao limite de " + NaviosConfig.limiteBlocos + " blocos."), true);
            }
        }
    }

    /** Marca os blocos quebrados no navio: pela tripulação (reforma) ou por gente de fora (combate). */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void aoQuebrar(BlockEvent.BreakEvent e) {
        if (e.isCanceled() || e.getPlayer() == null) {
            return;
        }
        ShipData ship = navioEm(e.getWorld(), e.getPos());
        if (ship == null) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        NaviosData.Navio navio = NaviosData.get(server).get(ship.getId());
        if (navio == null || navio.dono == null) {
            return;
        }
        // Packed position, used as the key that aoMudarBloco and reforma look up.
        Long chave = e.getPos().func_218275_a();
        if (Integracoes.mesmaTripulacao(server, navio.dono, e.getPlayer().func_110124_au())) {
            QUEBRA_TRIPULACAO.put(chave, tick);
        } else if (e.getState() != null && e.getState().func_185904_a().func_76220_a()) {
            // bloco sólido quebrado por gente de fora: conta como dano
            QUEBRA_INIMIGO.put(chave, tick);
            marcarDano(server, navio, e.getPlayer().func_146103_bH().getName()
                    + " quebrou " + nomeBloco(e.getState()));
        }
    }

    /**
     * Removing a position from the affected list spares that block from the explosion. Blocks that
     * are destroyed are stamped as crew or outsider breaks.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void aoExplodir(ExplosionEvent.Detonate e) {
        World mundo = e.getWorld();
        if (!(mundo instanceof ServerWorld) || e.getAffectedBlocks().isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        NaviosData dados = NaviosData.get(server);
        Iterator<BlockPos> it = e.getAffectedBlocks().iterator();
        int resistidos = 0;
        net.minecraft.entity.LivingEntity causador = e.getExplosion().func_94613_c();
        Set<Long> marcados = new HashSet<>();

        while (it.hasNext()) {
            BlockPos p = it.next();
            // The shipyard chunk test is a quick filter before the per-block ship lookup.
            if (!ChunkAllocator.isChunkInShipyard(p.func_177958_n() >> 4, p.func_177952_p() >> 4)) {
                continue; // fora do shipyard não é bloco de navio
            }
            if (mundo.func_180495_p(p).func_196958_f()) {
                continue;
            }
            ShipData ship = navioEm(mundo, p);
            if (ship == null) {
                continue;
            }
            NaviosData.Navio navio = dados.get(ship.getId());
            if (navio == null) {
                continue;
            }
            long chave = p.func_218275_a();
            // The explosion counts as crew work only when its cause is a player in the crew. A
            // null or non-player cause counts as an outsider.
            boolean daTripulacao = causador instanceof PlayerEntity
                    && Integracoes.mesmaTripulacao(server, navio.dono, ((PlayerEntity) causador).func_110124_au());
            // explosão de quem não é da tripulação: combate, marcado uma vez por navio
            if (!daTripulacao && marcados.add(navio.shipId)) {
                String causa = causador == null ? "" : " de "
                        + (causador instanceof PlayerEntity ? ((PlayerEntity) causador).func_146103_bH().getName()
                                : causador.func_200200_C_().getString());
                marcarDano(server, navio, "explosão" + causa);
            }
            // Estaleiro.resiste decides per block. Spared blocks are removed from the list; the
            // rest are stamped so the following block-change callback sees who caused them.
            if (Estaleiro.resiste(mundo, p)) {
                it.remove();
                resistidos++;
            } else {
                (daTripulacao ? QUEBRA_TRIPULACAO : QUEBRA_INIMIGO).put(chave, tick);
            }
        }

        if (resistidos > 0) {
            BeyondLog.aviso("explosao-resistida", 10000L,
                    "[Navios] Resistência do navio segurou " + resistidos + " blocos numa explosão.");
        }
    }
}
