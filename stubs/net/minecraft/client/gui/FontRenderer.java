// Stand-in for Minecraft's FontRenderer: 6 pixels a character; records each text it draws ("text@x,y#color").
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

public class FontRenderer {
    public final List<String> drawn = new ArrayList<>();

    /** getStringWidth */
    public int func_78256_a(String text) { return 6 * text.length(); }

    /** drawStringWithShadow: returns the x after the text */
    public int func_238405_a_(MatrixStack matrix, String text, float x, float y, int color) {
        drawn.add(text + "@" + (int) x + "," + (int) y + "#" + Integer.toHexString(color));
        return (int) x + func_78256_a(text);
    }
}
