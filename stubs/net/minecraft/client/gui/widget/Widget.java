// Stand-in for Minecraft's Widget: a screen element's place, size and label.
package net.minecraft.client.gui.widget;

import net.minecraft.util.text.ITextComponent;

public class Widget {
    /** x, y, width, height */
    public int field_230690_l_, field_230691_m_, field_230688_j_, field_230689_k_;
    private final ITextComponent message;

    public Widget(int x, int y, int width, int height, ITextComponent message) {
        field_230690_l_ = x;
        field_230691_m_ = y;
        field_230688_j_ = width;
        field_230689_k_ = height;
        this.message = message;
    }

    /** getMessage */
    public ITextComponent func_230458_i_() { return message; }

    /** onClick */
    public void func_230982_a_(double mouseX, double mouseY) {}
}
