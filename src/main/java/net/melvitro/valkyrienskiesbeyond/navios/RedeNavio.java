/*
 * Sets up a Forge SimpleChannel that carries players' positions in ship-local coordinates in both
 * directions. A client calls enviarDoCliente, which sends a PosDoCliente; the server stores it in
 * DO_CLIENTE under the sender's entity id. On the server, enviar uses that stored report when it
 * is fresh, or otherwise computes the position itself, and sends a PosNoNavio to clients tracking
 * the player. Those clients hand it to AnimacaoNavio.recebido. registrar must have run, through
 * the common-setup event, before either send method does anything, because both return early while
 * the channel is null.
 */
package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Canal de pacotes da mod (forge SimpleChannel) com a posição dos jogadores
 * dentro dos navios.
 */
@Mod.EventBusSubscriber(modid = "valkyrienskiesbeyond", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RedeNavio {

    /**
     * Protocol version returned by the channel's version supplier; both acceptance predicates
     * return true, so no peer is turned away over its version string.
     */
    private static final String VERSAO = "1";
    /**
     * Stays null until registrar runs, and every send path checks for that null first.
     */
    private static SimpleChannel canal;

    private RedeNavio() {}

    @SubscribeEvent
    public static void aoPreparar(FMLCommonSetupEvent event) {
        // Forge fires this once during common setup, and it is the normal way the channel gets
        // created.
        registrar();
    }

    /** Registra o canal. Idempotente. */
    public static synchronized void registrar() {
        // A second call returns here, so the channel is never created twice; synchronized keeps
        // two threads from both seeing null.
        if (canal != null) return;

        canal = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("valkyrienskiesbeyond", "navio"),
                () -> VERSAO,
                s -> true,
                s -> true
        );
        // Discriminators 0 and 1 identify the two message types on the wire, so both sides must
        // register them with the same ids; each registration pairs an encoder, a decoder and a
        // handler.
        canal.registerMessage(0, PosNoNavio.class,
                PosNoNavio::escrever, PosNoNavio::ler, PosNoNavio::receber);
        canal.registerMessage(1, PosDoCliente.class,
                PosDoCliente::escrever, PosDoCliente::ler, PosDoCliente::receber);
    }

    /** Manda a quem rastreia o jogador a posição dele no navio embaixo dele. */
    public static void enviar(ServerPlayerEntity jogador) {
        // Nothing is sent when the channel is missing or when either of the two player checks is
        // true.
        if (canal == null || jogador.func_184218_aH() || jogador.func_175149_v()) return;
        ServerWorld mundo = jogador.func_71121_q();
        // All ship objects loaded in this world; with none there is nothing to look under.
        Collection navios = VSGameUtilsKt.getShipObjectWorld(mundo).getShipObjects().values();
        if (navios.isEmpty()) return;

        // AnimacaoNavio.navioEmbaixo chooses the ship; a missing ship or transform stops the send.
        Ship navio = AnimacaoNavio.navioEmbaixo(mundo, jogador, navios);
        if (navio == null || navio.getShipTransform() == null) return;

        // Posição reportada pelo cliente vale se for do mesmo navio e recente.
        double[] cliente = DO_CLIENTE.get(jogador.func_145782_y());
        Vector3d pos;
        if (cliente != null
                && (long) cliente[0] == navio.getId()
                && System.currentTimeMillis() - (long) cliente[4] < 500L) {
            pos = new Vector3d(cliente[1], cliente[2], cliente[3]);
        } else {
            // Fallback: the server maps the player's world position into ship space with the
            // ship's world-to-ship matrix.
            pos = navio.getShipTransform().getWorldToShipMatrix().transformPosition(
                    new Vector3d(jogador.func_226277_ct_(), jogador.func_226278_cu_(), jogador.func_226281_cx_()));
        }
        // A NaN or infinite coordinate from either source drops the update.
        if (!pos.isFinite()) return;

        // TRACKING_ENTITY delivers the packet to clients tracking this player entity.
        canal.send(PacketDistributor.TRACKING_ENTITY.with(() -> jogador),
                new PosNoNavio(jogador.func_145782_y(), navio.getId(), pos.x, pos.y, pos.z));
    }

    /** Última posição no navio reportada por cada cliente, pelo id da entidade:
     *  id do navio, x, y, z e o instante do recebimento. */
    private static final Map<Integer, double[]> DO_CLIENTE = new ConcurrentHashMap<>();

    /** CLIENTE: manda sua posição no navio ao servidor. */
    public static void enviarDoCliente(Entity jogador) {
        // Only one of the server's two player checks is applied on this side.
        if (canal == null || jogador == null || jogador.func_184218_aH()) return;

        World mundo = jogador.field_70170_p;
        Collection navios = VSGameUtilsKt.getShipObjectWorld(mundo).getShipObjects().values();
        if (navios.isEmpty()) return;

        // Mesma detecção da animação.
        Ship navio = AnimacaoNavio.navioEmbaixo(mundo, jogador, navios);
        if (navio == null || navio.getShipTransform() == null) return;

        // The client always uses its own current world position here, with no cached value.
        Vector3d pos = navio.getShipTransform().getWorldToShipMatrix().transformPosition(
                new Vector3d(jogador.func_226277_ct_(), jogador.func_226278_cu_(), jogador.func_226281_cx_()));
        if (!pos.isFinite()) return;

        // Only the ship id and coordinates go over the wire; the server takes the entity id from
        // the sender.
        canal.sendToServer(new PosDoCliente(navio.getId(), pos.x, pos.y, pos.z));
    }

    /** Posição no navio reportada pelo CLIENTE (navio = id do navio em que
     *  ele acha que está). */
    public static final class PosDoCliente {
        /**
         * The ship the client believes it is on; enviar accepts the report only if this matches
         * the server's own pick.
         */
        final long navio;
        final double x;
        final double y;
        final double z;

        PosDoCliente(long navio, double x, double y, double z) {
            this.navio = navio;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * Wire layout is one long followed by three doubles, 32 bytes in all; ler reads them back
         * in the same order.
         */
        static void escrever(PosDoCliente m, PacketBuffer buf) {
            buf.writeLong(m.navio);
            buf.writeDouble(m.x);
            buf.writeDouble(m.y);
            buf.writeDouble(m.z);
        }

        static PosDoCliente ler(PacketBuffer buf) {
            return new PosDoCliente(buf.readLong(), buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        static void receber(PosDoCliente m, Supplier<NetworkEvent.Context> ctx) {
            // The sender is read before the task is queued, and the task checks it for null.
            ServerPlayerEntity jogador = ctx.get().getSender();
            // enqueueWork runs the validation and the map write on the main thread, not the
            // network thread.
            ctx.get().enqueueWork(() -> {
                if (jogador == null || !Double.isFinite(m.x) || !Double.isFinite(m.y) || !Double.isFinite(m.z)) {
                    return;
                }
                // Once the map holds more than 1024 entries it is emptied before this insert,
                // which caps its size at 1025.
                if (DO_CLIENTE.size() > 1024) DO_CLIENTE.clear();
                DO_CLIENTE.put(jogador.func_145782_y(), new double[]{
                        m.navio, m.x, m.y, m.z, System.currentTimeMillis()});
            });
            // The packet is marked handled right away, while the queued work runs later.
            ctx.get().setPacketHandled(true);
        }
    }

    /** Posição local do jogador num navio. */
    public static final class PosNoNavio {
        final int entidade;
        final long navio;
        final double x;
        final double y;
        final double z;

        PosNoNavio(int entidade, long navio, double x, double y, double z) {
            this.entidade = entidade;
            this.navio = navio;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        static void escrever(PosNoNavio m, PacketBuffer buf) {
            // Entity id goes first through func_150787_b and is read back by func_150792_a in ler,
            // followed by the ship id and the three coordinates.
            buf.func_150787_b(m.entidade);
            buf.writeLong(m.navio);
            buf.writeDouble(m.x);
            buf.writeDouble(m.y);
            buf.writeDouble(m.z);
        }

        static PosNoNavio ler(PacketBuffer buf) {
            return new PosNoNavio(buf.func_150792_a(), buf.readLong(), buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        static void receber(PosNoNavio m, Supplier<NetworkEvent.Context> ctx) {
            // The client applies the position on its main thread through AnimacaoNavio.recebido.
            ctx.get().enqueueWork(() -> AnimacaoNavio.recebido(m.entidade, m.navio, m.x, m.y, m.z));
            ctx.get().setPacketHandled(true);
        }
    }
}
