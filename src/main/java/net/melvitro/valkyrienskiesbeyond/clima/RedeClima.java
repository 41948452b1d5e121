/*
 * Carries the climate state from server to clients over one Forge channel. A per-player map packet
 * holds the active flag, world name, seed, Grand Line rectangle, calm eyes and their exceptions,
 * and a broadcast packet holds the storm list. Registration runs once during common setup, and the
 * send methods do nothing until it has run. Handlers queue work that overwrites Vento's static
 * fields and this class's volatile client fields, which the wind computation then reads. Each
 * write method must emit fields in exactly the order its read method consumes them.
 */
package net.melvitro.valkyrienskiesbeyond.clima;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

/**
 * Rede do clima: o mapa (semente, Grand Line, calmarias) vai para cada jogador e a
 * lista de tempestades vai para todos; o cliente deriva o vento a partir disso.
 */
@Mod.EventBusSubscriber(modid = "valkyrienskiesbeyond", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RedeClima {

    private RedeClima() {
    }

    private static final String VERSAO = "1";
    private static SimpleChannel canal;

    /** Registra o canal no setup comum do mod. */
    @SubscribeEvent
    public static void aoPreparar(FMLCommonSetupEvent e) {
        registrar();
    }

    public static synchronized void registrar() {
        // Synchronized plus this guard means the channel and its two message ids are created only
        // on the first call; later calls return at once.
        if (canal != null) return;
        // Both predicates accept any remote version string, so the version "1" is announced but
        // never enforced against the other side.
        canal = NetworkRegistry.newSimpleChannel(new ResourceLocation("valkyrienskiesbeyond", "clima"),
                () -> VERSAO, s -> true, s -> true);
        // The ids 0 and 1 tag each message on the wire, so both sides must register the same class
        // under the same id.
        canal.registerMessage(0, Mapa.class, Mapa::escrever, Mapa::ler, Mapa::receber);
        canal.registerMessage(1, Lista.class, Lista::escrever, Lista::ler, Lista::receber);
    }

    // --- estado de cliente ---
    public static volatile List<Tempestade> recebidas = new ArrayList<>();
    /**
     * Stays false on a client until a Mapa packet arrives and sets it from the server's flag.
     */
    public static volatile boolean servidorAtivo = false;
    public static volatile String mundoClima = "minecraft:overworld";

    // --- envio ---
    public static void enviarMapa(ServerPlayerEntity p) {
        // A call before registration silently drops the packet instead of failing.
        if (canal == null) return;
        canal.send(PacketDistributor.PLAYER.with(() -> p),
                new Mapa(ClimaConfig.ativo, ClimaConfig.mundo, Vento.semente,
                        Vento.mineLio, Vento.calmas, Vento.calmasExcecoes));
    }

    public static void enviarLista(List<Tempestade> lista) {
        if (canal == null) return;
        canal.send(PacketDistributor.ALL.noArg(), new Lista(lista));
    }

    public static final class Mapa {
        final boolean ativo;
        final String mundo;
        final long semente;
        final double[] gl;
        final List<double[]> calmas;
        final List<double[]> excecoes;

        Mapa(boolean ativo, String mundo, long semente, double[] gl, List<double[]> calmas, List<double[]> excecoes) {
            this.ativo = ativo;
            this.mundo = mundo;
            this.semente = semente;
            this.gl = gl;
            this.calmas = calmas;
            this.excecoes = excecoes;
        }

        static void escrever(Mapa m, PacketBuffer b) {
            b.writeBoolean(m.ativo);
            b.func_211400_a(m.mundo, 128);
            b.writeLong(m.semente);
            // gl must hold at least four values, the rectangle as [minX, minZ, maxX, maxZ]; fewer
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 4; i++) b.writeDouble(m.gl[i]);
            retangulos(b, m.calmas);
            retangulos(b, m.excecoes);
        }

        private static void retangulos(PacketBuffer b, List<double[]> lista) {
            // The count written is capped at 64 and the loop stops at the same cap, so the
            // reader's count always matches the rectangles sent. For example, a list of 70 sends
            // 64, and the last 6 never reach the client.
            b.writeShort(Math.min(lista.size(), 64));
            for (int i = 0; i < lista.size() && i < 64; i++)
                for (int k = 0; k < 4; k++) b.writeDouble(lista.get(i)[k]);
        }

        private static List<double[]> retangulos(PacketBuffer b) {
            int n = b.readShort();
            List<double[]> lista = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                lista.add(new double[]{b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble()});
            }
            return lista;
        }

        static Mapa ler(PacketBuffer b) {
            boolean ativo = b.readBoolean();
            // The 128 limit mirrors the one used when writing, so any name the server could send
            // is accepted here.
            String mundo = b.func_150789_c(128);
            long semente = b.readLong();
            double[] gl = new double[4];
            for (int i = 0; i < 4; i++) gl[i] = b.readDouble();
            List<double[]> calmas = retangulos(b);
            List<double[]> excecoes = retangulos(b);
            return new Mapa(ativo, mundo, semente, gl, calmas, excecoes);
        }

        static void receber(Mapa m, Supplier<NetworkEvent.Context> ctx) {
            // Tudo que toca estado estático roda na thread do cliente, não na de rede.
            ctx.get().enqueueWork(() -> {
                Vento.semente = m.semente;
                Vento.mineLio = m.gl;
                Vento.calmas = m.calmas;
                Vento.calmasExcecoes = m.excecoes;
                mundoClima = m.mundo;
                servidorAtivo = m.ativo;
                BeyondLog.LOG.info("[Clima] Mapa do clima recebido (ativo=" + m.ativo
                        + ", mundo=" + m.mundo + ")");
            });
            // The packet is marked handled immediately, while the queued state update runs later
            // on the client thread.
            ctx.get().setPacketHandled(true);
        }
    }

    public static final class Lista {
        final List<Tempestade> lista;

        Lista(List<Tempestade> l) {
            this.lista = l;
        }

        static void escrever(Lista m, PacketBuffer b) {
            // Capped at 32 storms, with the same bound in the loop, so count and payload agree;
            // storms past the 32nd are not sent.
            b.writeShort(Math.min(m.lista.size(), 32));
            for (int i = 0; i < m.lista.size() && i < 32; i++) m.lista.get(i).escrever(b);
        }

        static Lista ler(PacketBuffer b) {
            int n = b.readShort();
            List<Tempestade> l = new ArrayList<>();
            for (int i = 0; i < n; i++) l.add(Tempestade.ler(b));
            return new Lista(l);
        }

        static void receber(Lista m, Supplier<NetworkEvent.Context> ctx) {
            // The whole reference is swapped for the freshly decoded list, so code still iterating
            // the previous list never sees it change underneath.
            ctx.get().enqueueWork(() -> recebidas = m.lista); // thread do cliente (ver Mapa.receber)
            ctx.get().setPacketHandled(true);
        }
    }
}
