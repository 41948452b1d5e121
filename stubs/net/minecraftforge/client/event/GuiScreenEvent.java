// Stand-in for Forge's GuiScreenEvent: InitGuiEvent.Post, posted after a screen has placed its widgets; widgets added here join the screen.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraftforge.eventbus.api.Event;

public class GuiScreenEvent extends Event {
    private final Screen gui;

    public GuiScreenEvent(Screen gui) { this.gui = gui; }

    public Screen getGui() { return gui; }

    public static class InitGuiEvent extends GuiScreenEvent {
        private final List<Widget> widgets;

        public InitGuiEvent(Screen gui, List<Widget> widgets) {
            super(gui);
            this.widgets = widgets;
        }

        public List<Widget> getWidgetList() { return widgets; }

        /**
         * Only adds to the list here; Forge's event also hands the widget to the screen.
         */
        public void addWidget(Widget widget) { widgets.add(widget); }

        public static class Post extends InitGuiEvent {
            public Post(Screen gui, List<Widget> widgets) { super(gui, widgets); }
        }
    }
}
