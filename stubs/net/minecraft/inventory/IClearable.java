// Stand-in for Minecraft's IClearable: something that can be emptied.
package net.minecraft.inventory;

public interface IClearable {
    /** clear */
    void func_174888_l();
}
