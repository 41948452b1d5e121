// Stand-in for Minecraft's TextFormatting: the section-sign codes for chat colours and styles.
package net.minecraft.util.text;

public enum TextFormatting {
    RED('c'), YELLOW('e'), BOLD('l');

    private final char code;

    TextFormatting(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
