// Stand-in for Minecraft's Screen: a screen's size and widgets; init places them, then Forge's InitGuiEvent.Post is posted.
package net.minecraft.client.gui.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen {
    /** width, height */
    public int field_230708_k_, field_230709_l_;
    /** buttons */
    protected final List<Widget> field_230710_m_ = new ArrayList<>();

    /** init(Minecraft, width, height): sets the size, places the widgets, posts InitGuiEvent.Post */
    public void func_231158_b_(Minecraft mc, int width, int height) {
        field_230708_k_ = width;
        field_230709_l_ = height;
        field_230710_m_.clear();
        func_231160_c_();
        MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.InitGuiEvent.Post(this, field_230710_m_));
    }

    /** init: the screen's own widgets */
    protected void func_231160_c_() {}

    /** addButton */
    protected <T extends Widget> T func_230480_a_(T button) {
        field_230710_m_.add(button);
        return button;
    }

    /** Host side: the widgets on the screen. */
    public List<Widget> widgets() { return field_230710_m_; }
}
