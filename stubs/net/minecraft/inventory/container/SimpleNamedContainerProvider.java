// Stand-in for Minecraft's SimpleNamedContainerProvider: a container factory with a title.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.util.text.ITextComponent;

public class SimpleNamedContainerProvider implements INamedContainerProvider {
    public interface Factory {
        Container createMenu(int id, PlayerInventory inventory, PlayerEntity player);
    }

    private final Factory factory;
    private final ITextComponent name;

    public SimpleNamedContainerProvider(Factory factory, ITextComponent name) { this.factory = factory; this.name = name; }

    @Override
    public ITextComponent func_145748_c_() { return name; }

    @Override
    public Container createMenu(int id, PlayerInventory inventory, PlayerEntity player) { return factory.createMenu(id, inventory, player); }
}
