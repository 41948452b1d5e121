/*
 * Network message carrying a player's Log Pose target to the client: a flag, then an island name
 * and x/z coordinates. escrever and ler are the encoder and decoder that Rede registers, and they
 * must keep the same field order. tratar hands the decoded packet to ClienteHud.receber on the
 * client's main thread.
 */
package com.minelio.logposehud;

import com.minelio.logposehud.cliente.ClienteHud;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;

public final class PacoteAlvo {

    /**
     * The same maximum string length is used for writing and for reading the name.
     */
    private static final int LIMITE_NOME = 64;

    public final boolean temAlvo;

    public final String nome;

    public final double x;

    public final double z;

    public PacoteAlvo(boolean temAlvo, String nome, double x, double z) {
        this.temAlvo = temAlvo;
        // A null name is stored as "", so escrever never writes null.
        this.nome = nome == null ? "" : nome;
        this.x = x;
        this.z = z;
    }

    public static PacoteAlvo vazio() {
        return new PacoteAlvo(false, "", 0.0, 0.0);
    }

    public static void escrever(PacoteAlvo pac, PacketBuffer buf) {
        buf.writeBoolean(pac.temAlvo);
        // Without a target only the false flag is written; ler then returns vazio without reading
        // further.
        if (pac.temAlvo) {
            buf.func_211400_a(pac.nome, LIMITE_NOME);
            buf.writeDouble(pac.x);
            buf.writeDouble(pac.z);
        }
    }

    public static PacoteAlvo ler(PacketBuffer buf) {
        if (!buf.readBoolean()) return vazio();
        String nome = buf.func_150789_c(LIMITE_NOME);
        double x = buf.readDouble();
        double z = buf.readDouble();
        return new PacoteAlvo(true, nome, x, z);
    }

    public static void tratar(PacoteAlvo pac, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context contexto = ctx.get();
        // enqueueWork moves the HUD update onto the main thread; on a non-client dist nothing
        // runs.
        contexto.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> ClienteHud.receber(pac)));
        contexto.setPacketHandled(true);
    }
}
