package com.minelio.logposehud.cliente;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Visual minimalista: uma faixa de bússola no topo da tela mostrando a direção do
 * destino e a distância, desenhada por cima do jogo.
 */
public final class HudBussola {

    // Barra, relativa ao centro superior da tela.
    private static final int LARGURA = 182;
    private static final int ALTURA = 13;
    private static final int MARGEM_TOPO = 4;

    /** Largura total da janela visível, em graus (metade para cada lado do centro). */
    private static final double JANELA_GRAUS = 140.0;

    private static final int COR_FUNDO = 0x70000000;
    private static final int COR_BORDA = 0x50FFFFFF;
    private static final int COR_TEXTO = 0xFFE0E0E0;
    private static final int COR_NORTE = 0xFFFF6B6B;
    private static final int COR_ALVO = 0xFFFFD34D;
    private static final int COR_TRACO = 0x60FFFFFF;

    /** 8 direções usadas como marcação da bússola. O cardeal NORTE é vermelho. */
    private static final String[] CARDEAIS = {"S", "SO", "O", "NO", "N", "NE", "L", "SE"};
    /**
     * Pairs by index with CARDEAIS and follows Minecraft yaw, where 0 faces south (+Z) and 180
     * faces north.
     */
    private static final double[] CARDEAIS_YAW = {0, 45, 90, 135, 180, 225, 270, 315};

    @SubscribeEvent
    public void aoDesenhar(RenderGameOverlayEvent.Post evento) {
        // Um evento por tipo de elemento; pintar no ALL evita desenhar o HUD várias vezes.
        if (evento.getType() != RenderGameOverlayEvent.ElementType.ALL) return;
        if (!ClienteHud.ativo()) return;

        Minecraft mc = Minecraft.func_71410_x();
        ClientPlayerEntity jogador = mc.field_71439_g;
        // F1: HUD some sem perder o estado.
        if (jogador == null || mc.field_71474_y.field_74319_N) return;

        MainWindow janela = mc.func_228018_at_();
        FontRenderer fonte = mc.field_71466_p;
        MatrixStack m = evento.getMatrixStack();
        int centro = janela.func_198107_o() / 2;
        int topo = MARGEM_TOPO;
        int meiaLargura = LARGURA / 2;
        int base = topo + ALTURA;
        // Posição real do jogador (considerando navios): a bússola gira junto com o navio.
        double[] posicao = posicaoReal(jogador);
        // Index 3 of the position array is the yaw. It is normalized so that differences taken
        // against it stay in [-180, 180).
        double yaw = normalizar(posicao[3]);

        // Fundo e bordas da faixa.
        AbstractGui.func_238467_a_(m, centro - meiaLargura, topo, centro + meiaLargura, base, COR_FUNDO);
        AbstractGui.func_238467_a_(m, centro - meiaLargura, topo, centro + meiaLargura, topo + 1, COR_BORDA);
        AbstractGui.func_238467_a_(m, centro - meiaLargura, base - 1, centro + meiaLargura, base, COR_BORDA);

        // Marcas a cada 10 graus; tracinhos mais altos a cada 45 graus.
        for (int graus = 0; graus < 360; graus += 10) {
            // Normalizing the difference puts marks just past the 180/-180 wrap on the correct
            // side of the bar.
            double dif = normalizar(graus - yaw);
            if (Math.abs(dif) > JANELA_GRAUS / 2) continue; // fora da janela não desenha marca
            // The visible half-window of 70 degrees maps onto 91 px. For example, a difference of
            // 35 degrees gives round(45.5) = centro + 46.
            int x = centro + (int) Math.round(dif / (JANELA_GRAUS / 2) * meiaLargura);
            // With a 10-degree step, only 0, 90, 180 and 270 pass the % 45 test.
            boolean grande = graus % 45 == 0;
            AbstractGui.func_238467_a_(m, x, grande ? topo + 2 : topo + 4, x + 1, base - 2, COR_TRACO);
        }

        // Textos dos cardeais/ordinais (norte em vermelho).
        for (int i = 0; i < CARDEAIS.length; i++) {
            double dif = normalizar(CARDEAIS_YAW[i] - yaw);
            if (Math.abs(dif) > JANELA_GRAUS / 2) continue;
            int x = centro + (int) Math.round(dif / (JANELA_GRAUS / 2) * meiaLargura);
            int cor = "N".equals(CARDEAIS[i]) ? COR_NORTE : COR_TEXTO;
            AbstractGui.func_238471_a_(m, fonte, CARDEAIS[i], x, topo + 3, cor);
        }

        desenharAlvo(m, fonte, posicao, centro, meiaLargura, topo, base, yaw);
    }

    /** Posição e yaw reais via PosicaoReal; se falhar, usa a posição do próprio jogador. */
    private static double[] posicaoReal(ClientPlayerEntity jogador) {
        // Throwable is caught so that an error thrown by PosicaoReal, including the class being
        // absent at runtime, still falls back to the player's own position.
        try {
            // Callers read index 0 as x, 2 as z and 3 as yaw. The fallback builds the same x, y,
            // z, yaw layout.
            return PosicaoReal.mundo(jogador);
        } catch (Throwable t) {
            // Sem a ponte viva, a bússola ainda aponta certo — só em relação ao mapa.
            return new double[]{jogador.func_226277_ct_(), jogador.func_226278_cu_(), jogador.func_226281_cx_(),
                    jogador.field_70177_z};
        }
    }

    /** Desenha o marcador do destino e sua distância em relação à direção olhada. */
    private void desenharAlvo(MatrixStack m, FontRenderer fonte, double[] posicao, int centro,
                              int meiaLargura, int topo, int base, double yaw) {
        double dx = ClienteHud.alvoX() - posicao[0];
        double dz = ClienteHud.alvoZ() - posicao[2];
        // atan2(-dx, dz) matches the Minecraft yaw convention. A target due south (+Z) gives 0,
        // and one due west (-X) gives 90.
        double angulo = Math.toDegrees(Math.atan2(-dx, dz));
        double dif = normalizar(angulo - yaw);
        double meiaJanela = JANELA_GRAUS / 2;
        boolean fora = Math.abs(dif) > meiaJanela;
        // A target outside the window is pinned to the bar edge. For example, a difference of 120
        // is clamped to 70, which gives centro + 91.
        double clamp = Math.max(-meiaJanela, Math.min(meiaJanela, dif));
        int xAlvo = centro + (int) Math.round(clamp / meiaJanela * meiaLargura);

        // Marcador que cruza toda a altura da barra.
        AbstractGui.func_238467_a_(m, xAlvo - 1, topo + 1, xAlvo + 2, base - 1, COR_ALVO);

        // Etiqueta com nome + distância ("Ilha  230m"), colada ao marcador. Quando o destino
        // está fora da janela visível, marca o lado ("< Ilha  2k" ou "Ilha  2k >").
        String distancia = formatarDistancia(Math.sqrt(dx * dx + dz * dz));
        String etiqueta = ClienteHud.nome() + "  " + distancia;
        if (fora) {
            // A negative difference means the target lies to the left.
            etiqueta = dif < 0 ? "< " + etiqueta : etiqueta + " >";
        }
        int larguraEtiqueta = fonte.func_78256_a(etiqueta);
        // The label stays within the bar's span. If it is wider than the bar, Math.max wins and
        // the label starts at the left edge.
        int esquerda = Math.max(centro - meiaLargura,
                Math.min(centro + meiaLargura - larguraEtiqueta, xAlvo - larguraEtiqueta / 2));
        AbstractGui.func_238467_a_(m, esquerda - 2, base + 1, esquerda + larguraEtiqueta + 2, base + 11, COR_FUNDO);
        fonte.func_238405_a_(m, etiqueta, esquerda, base + 2, COR_ALVO);
    }

    /**
     * Formatação compacta: abaixo de 1000 em metros ("230m"), abaixo de 10 mil com uma
     * casa decimal ("8.4k"), e a partir daí inteiro ("23k").
     */
    private static String formatarDistancia(double blocos) {
        // Values just under 10,000 still use the decimal branch. For example, 9,960 gives "10.0k".
        if (blocos >= 10_000) return Math.round(blocos / 1000.0) + "k";
        // String.format uses the default locale, so the decimal separator may be a comma.
        if (blocos >= 1_000) return String.format("%.1fk", blocos / 1000.0);
        return Math.round(blocos) + "m";
    }

    /** Normaliza um ângulo para o intervalo [-180, 180). */
    private static double normalizar(double grau) {
        // Java % keeps the dividend's sign. For example, -190 % 360 = -190, then +360 gives 170,
        // and 190 becomes -170.
        double r = grau % 360.0;
        if (r >= 180.0) r -= 360.0;
        if (r < -180.0) r += 360.0;
        return r;
    }
}
