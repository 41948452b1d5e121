package com.minelio.logposehud.cliente;

import com.minelio.logposehud.PacoteAlvo;

import net.minecraftforge.common.MinecraftForge;

/**
 * Estado do alvo como visto pelo CLIENTE, alimentado pelo pacote do servidor.
 */
public final class ClienteHud {

    /**
     * Por quanto tempo o alvo recebido vale sem renovação. O servidor reenvia a cada 5 s;
     * se os pacotes param de chegar, a bússola some sozinha.
     */
    private static final long VALIDADE_MS = 8000;

    /**
     * Holds static state only and is never instantiated.
     */
    private ClienteHud() {
    }

    /** Liga a pintura do HUD. */
    public static void registrar() {
        MinecraftForge.EVENT_BUS.register(new HudBussola());
    }

    // Entregue pela rede e consumido a cada frame (thread de render).
    private static volatile boolean temAlvo;
    /**
     * Starts empty so nome() is not null before the first packet.
     */
    private static volatile String nome = "";
    private static volatile double alvoX;
    private static volatile double alvoZ;
    private static volatile long recebidoEm;

    /** Chamado quando um pacote chega. */
    public static void receber(PacoteAlvo pacote) {
        temAlvo = pacote.temAlvo;
        nome = pacote.nome;
        alvoX = pacote.x;
        alvoZ = pacote.z;
        // Every packet is timestamped, including empty ones. With 8 s of validity against a 5 s
        // resend, the server can miss one resend before the HUD hides.
        recebidoEm = System.currentTimeMillis();
    }

    /** Tem um alvo válido e recente. */
    static boolean ativo() {
        return temAlvo && System.currentTimeMillis() - recebidoEm <= VALIDADE_MS;
    }

    static String nome() {
        return nome;
    }

    static double alvoX() {
        return alvoX;
    }

    static double alvoZ() {
        return alvoZ;
    }
}
