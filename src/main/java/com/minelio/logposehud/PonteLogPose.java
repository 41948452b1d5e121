/*
 * Asks a Bukkit plugin in the same server, entirely through reflection, which island a player's
 * Log Pose points to. preparar looks up the plugin and every needed method and field once and
 * caches them in static fields. consultar uses them on each lookup and returns null whenever
 * anything is missing. Before the plugin judges the player's location, corrigirNavio swaps in the
 * world position from PosicaoReal when PosicaoReal.noShipyard matches the player's coordinates.
 */
package com.minelio.logposehud;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * Reflection bridge into the Bukkit plugin MinelioLogPose in the same server. Any failure
 * switches the compass off and leaves the rest running.
 */
public final class PonteLogPose {

    /**
     * Result of consultar: the island name and the x/z coordinates chosen for the player's side.
     */
    public static final class Alvo {

        public final String nome;

        public final double x;

        public final double z;

        Alvo(String nome, double x, double z) {
            this.nome = nome;
            this.x = x;
            this.z = z;
        }
    }

    /**
     * Set on the first call, so preparar is attempted only once per run, even if it fails.
     */
    private static boolean tentouPreparar;

    /**
     * True only after every reflective lookup has succeeded; consultar returns null while it is
     * false.
     */
    private static boolean disponivel;

    /**
     * Keeps the lookup-failure warning in consultar to one log line per run.
     */
    private static boolean avisouFalha;

    private static Object plugin;

    private static Method mDados;

    private static Method mDestinoDe;

    private static Method mNaMineLio;

    private static Method mDadosDe;

    private static Method mBukkitGetPlayer;

    private static Method mGetLocation;

    private static Method mIlhaXPara;

    private static Method mIlhaZPara;

    private static Field fIlhaNome;

    private PonteLogPose() {
    }

    /**
     * Synchronized so that concurrent first calls cannot both run the lookups; later calls return
     * at once.
     */
    private static synchronized void preparar() {
        if (tentouPreparar) return;
        tentouPreparar = true;
        try {
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
            Object pm = bukkit.getMethod("getPluginManager").invoke(null);
            Object p = pm.getClass().getMethod("getPlugin", String.class)
                    .invoke(pm, "MinelioLogPose");
            if (p == null) {
                LogPoseHud.LOG.warning("Plugin MinelioLogPose nao encontrado - a bussola do Log Pose fica desligada.");
                return;
            }
            plugin = p;
            Class<?> pluginCls = plugin.getClass();
            Class<?> playerCls = Class.forName("org.bukkit.entity.Player");
            Class<?> locCls = Class.forName("org.bukkit.Location");

            mDados = pluginCls.getDeclaredMethod("dados");
            mDados.setAccessible(true);
            // "de" is looked up on the runtime class of whatever dados() returns right now, so
            // dados() must already return an object. A null lands in the catch and turns the
            // bridge off for the rest of the run.
            mDadosDe = mDados.invoke(plugin).getClass().getDeclaredMethod("de", UUID.class);
            mDadosDe.setAccessible(true);

            // Loaded through the plugin's class loader without initialization, only to match
            // parameter types.
            Class<?> jogadorCls = Class.forName("com.minelio.logpose.Jogador", false, pluginCls.getClassLoader());
            Class<?> ilhaCls = Class.forName("com.minelio.logpose.Ilha", false, pluginCls.getClassLoader());
            mDestinoDe = pluginCls.getDeclaredMethod("destinoDe", playerCls, jogadorCls);
            mDestinoDe.setAccessible(true);
            mNaMineLio = pluginCls.getDeclaredMethod("naMineLio", locCls);
            mNaMineLio.setAccessible(true);

            mIlhaXPara = ilhaCls.getDeclaredMethod("xPara", boolean.class);
            mIlhaXPara.setAccessible(true);
            mIlhaZPara = ilhaCls.getDeclaredMethod("zPara", boolean.class);
            mIlhaZPara.setAccessible(true);
            fIlhaNome = ilhaCls.getDeclaredField("nome");
            fIlhaNome.setAccessible(true);

            // Bukkit's Player and Location methods are public, so getMethod finds them without
            // setAccessible.
            mBukkitGetPlayer = bukkit.getMethod("getPlayer", UUID.class);
            mGetLocation = playerCls.getMethod("getLocation");
            disponivel = true;
            LogPoseHud.LOG.info("Ponte com o plugin MinelioLogPose pronta - bussola do Log Pose ativa.");
        } catch (Throwable t) {
            LogPoseHud.LOG.warning("Nao consegui conversar com o MinelioLogPose ("
                    + t.getClass().getSimpleName() + ": " + t.getMessage()
                    + ") - a bussola do Log Pose fica desligada, o resto do addon segue normal.");
        }
    }

    /**
     * Returns the given location unchanged unless the Forge player is found and matched by
     * noShipyard. In that case it returns a copy with X, Y and Z taken from PosicaoReal.mundo. Any
     * exception also returns the original.
     */
    private static Object corrigirNavio(UUID id, Object loc) {
        try {
            MinecraftServer servidor = ServerLifecycleHooks.getCurrentServer();
            ServerPlayerEntity jogador = servidor == null ? null
                    : servidor.func_184103_al().func_177451_a(id);
            if (jogador == null) return loc;
            if (!PosicaoReal.noShipyard(jogador.func_226277_ct_(), jogador.func_226281_cx_())) return loc;
            double[] mundo = PosicaoReal.mundo(jogador);

            // The location is copied with clone so that the player's own Location object is not
            // written to.
            Object copia = loc.getClass().getMethod("clone").invoke(loc);
            copia.getClass().getMethod("setX", double.class).invoke(copia, mundo[0]);
            copia.getClass().getMethod("setY", double.class).invoke(copia, mundo[1]);
            copia.getClass().getMethod("setZ", double.class).invoke(copia, mundo[2]);
            return copia;
        } catch (Throwable ignorar) {
            return loc;
        }
    }

    /**
     * Returns null when Bukkit has no online player for the id, the plugin has no data for them,
     * or there is no destination island.
     */
    public static Alvo consultar(UUID id) {
        preparar();
        if (!disponivel) return null;
        try {
            Object player = mBukkitGetPlayer.invoke(null, id);
            if (player == null) return null;
            Object dados = mDados.invoke(plugin);
            Object jogador = mDadosDe.invoke(dados, id);
            if (jogador == null) return null;
            Object ilha = mDestinoDe.invoke(plugin, player, jogador);
            if (ilha == null) return null;

            Object location = corrigirNavio(id, mGetLocation.invoke(player));
            // The plugin decides from the possibly corrected location whether the player is
            // outside; that flag picks which coordinates xPara and zPara return.
            boolean fora = !(Boolean) mNaMineLio.invoke(plugin, location);
            double x = (Double) mIlhaXPara.invoke(ilha, fora);
            double z = (Double) mIlhaZPara.invoke(ilha, fora);
            Object nome = fIlhaNome.get(ilha);
            // A null island name falls back to "Ilha".
            return new Alvo(nome == null ? "Ilha" : nome.toString(), x, z);
        } catch (Throwable t) {
            // Once the first failure is logged, later failures return null without logging.
            if (!avisouFalha) {
                avisouFalha = true;
                LogPoseHud.LOG.warning("Falha ao ler o alvo do Log Pose ("
                        + t.getMessage() + ") - aviso mostrado uma vez so.");
            }
            return null;
        }
    }
}
