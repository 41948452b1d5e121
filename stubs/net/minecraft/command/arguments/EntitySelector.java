// Stand-in for Minecraft's EntitySelector: a parsed player argument (a name or @s).
package net.minecraft.command.arguments;

public class EntitySelector {
    final String selector;

    EntitySelector(String selector) { this.selector = selector; }
}
