// Stand-in for Minecraft's ITextComponent: chat text with its plain string.
package net.minecraft.util.text;

public interface ITextComponent {
    String getString();
}
