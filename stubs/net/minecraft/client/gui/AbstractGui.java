// Stand-in for Minecraft's AbstractGui: fills and centred text; records each fill ({x1, y1, x2, y2, color}).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

public abstract class AbstractGui {
    public static final List<int[]> fills = new ArrayList<>();

    /** fill */
    public static void func_238467_a_(MatrixStack matrix, int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[]{x1, y1, x2, y2, color});
    }

    /** drawCenteredString */
    public static void func_238471_a_(MatrixStack matrix, FontRenderer font, String text, int x, int y, int color) {
        font.func_238405_a_(matrix, text, x - font.func_78256_a(text) / 2, y, color);
    }
}
