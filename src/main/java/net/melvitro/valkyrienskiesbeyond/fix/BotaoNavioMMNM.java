/*
 * Adds a "Navio" PlankButton to a screen once its widgets are built. It sits to the right of the
 * existing PlankButton with the greatest field_230690_l_, or at a fixed offset from the screen
 * centre if there is none. Clicking it sends /navio menu as the local player.
 */
package net.melvitro.valkyrienskiesbeyond.fix;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.client.event.GuiScreenEvent;

import xyz.pixelatedw.mineminenomi.screens.extra.buttons.PlankButton;

/** Botao "Navio" no menu do Mine Mine no Mi: manda o comando /navio menu ao servidor. */
final class BotaoNavioMMNM {

    private BotaoNavioMMNM() {}

    static void adicionar(GuiScreenEvent.InitGuiEvent.Post evento) {
        // Integer.MIN_VALUE means no PlankButton has been seen yet.
        int direita = Integer.MIN_VALUE;
        int y = Integer.MIN_VALUE;
        for (Widget w : evento.getWidgetList()) {
            if (w instanceof PlankButton && w.field_230690_l_ > direita) {
                direita = w.field_230690_l_;
                y = w.field_230691_m_;
            }
        }
        int largura = evento.getGui().field_230708_k_;
        int altura = evento.getGui().field_230709_l_;
        int x;
        if (direita == Integer.MIN_VALUE) {
            // With no PlankButton, x and y are placed from a centred 256-pixel panel; for width
            // 480, x = (480 - 256) / 2 - 30 = 82.
            x = (largura - 256) / 2 - 30;
            y = (altura - 256) / 2 + 210;
        } else {
            x = direita + 80;
            // If the 80-wide button would go past largura, it is centred instead and moved 28
            // down.
            if (x + 80 > largura) {
                x = largura / 2 - 40;
                y += 28;
            }
        }
        evento.addWidget(new PlankButton(x, y, 80, 26, new StringTextComponent("Navio"), b -> {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71439_g != null) mc.field_71439_g.func_71165_d("/navio menu");
        }));
    }
}
