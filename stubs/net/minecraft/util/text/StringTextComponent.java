// Stand-in for Minecraft's StringTextComponent: literal chat text, with appended siblings.
package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.List;

public class StringTextComponent implements ITextComponent {
    private final String text;
    protected final List<ITextComponent> siblings = new ArrayList<>();

    public StringTextComponent(String text) { this.text = text; }

    /** getText */
    public String func_150265_g() { return text; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (ITextComponent s : siblings) out.append(s.getString());
        return out.toString();
    }

    /**
     * Plain string here, unlike Minecraft, whose toString also shows siblings and style.
     */
    @Override
    public String toString() { return getString(); }
}
