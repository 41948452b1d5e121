// Stand-in for Minecraft's INamedContainerProvider: makes a titled container for a player.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.util.text.ITextComponent;

public interface INamedContainerProvider {
    /** getDisplayName */
    ITextComponent func_145748_c_();

    /** createMenu */
    Container createMenu(int id, PlayerInventory inventory, PlayerEntity player);
}
