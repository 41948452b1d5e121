// Stand-in for Forge's PlayerContainerEvent: a player's container opens or closes.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.Container;

public class PlayerContainerEvent extends PlayerEvent {
    private final Container container;

    public PlayerContainerEvent(PlayerEntity player, Container container) {
        super(player);
        this.container = container;
    }

    public Container getContainer() { return container; }

    public static class Close extends PlayerContainerEvent {
        public Close(PlayerEntity player, Container container) { super(player, container); }
    }
}
