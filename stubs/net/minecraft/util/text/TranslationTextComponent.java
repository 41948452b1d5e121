// Stand-in for Minecraft's TranslationTextComponent: text sent as a translation key (the client translates it; the server shows the key).
package net.minecraft.util.text;

public class TranslationTextComponent implements ITextComponent {
    private final String key;

    public TranslationTextComponent(String key, Object... args) { this.key = key; }

    /** getKey */
    public String func_150268_i() { return key; }

    @Override
    public String getString() { return key; }

    @Override
    public String toString() { return key; }
}
