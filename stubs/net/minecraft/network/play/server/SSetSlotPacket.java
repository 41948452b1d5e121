// Stand-in for Minecraft's SSetSlotPacket: tells a client what a slot of a window holds.
package net.minecraft.network.play.server;

import net.minecraft.item.ItemStack;
import net.minecraft.network.IPacket;

public class SSetSlotPacket implements IPacket<Object> {
    private final int windowId, slot;
    private final ItemStack item;

    public SSetSlotPacket(int windowId, int slot, ItemStack item) {
        this.windowId = windowId;
        this.slot = slot;
        this.item = item.func_77946_l();
    }

    /** getWindowId */
    public int func_149175_c() { return windowId; }

    /** getSlot */
    public int func_149173_d() { return slot; }

    /** getStack */
    public ItemStack func_149174_e() { return item; }
}
