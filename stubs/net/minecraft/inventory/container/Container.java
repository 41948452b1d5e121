// Stand-in for Minecraft's Container: an open screen's slots; clicks move stacks between slots and the cursor; changes are sent to the viewer.
package net.minecraft.inventory.container;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;

public class Container {
    /** windowId */
    public final int field_75152_c;
    /** inventorySlots */
    public final List<Slot> field_75151_b = new ArrayList<>();
    /** Host side: how many times changes were sent to the viewer. */
    public int sends;

    protected Container(ContainerType<?> type, int id) { this.field_75152_c = id; }

    /** addSlot */
    protected Slot func_75146_a(Slot slot) { slot.field_75222_d = field_75151_b.size(); field_75151_b.add(slot); return slot; }

    /** detectAndSendChanges */
    public void func_75142_b() { sends++; }

    /** setCanCraft / mark the player's view as stale */
    public void func_75128_a(PlayerEntity player, boolean canCraft) {}

    /** slotClick: a plain pickup swaps the slot with the cursor, unless the slot refuses what the cursor holds */
    public ItemStack func_184996_a(int slotId, int dragType, ClickType clickType, PlayerEntity player) {
        if (slotId < 0 || slotId >= field_75151_b.size() || clickType != ClickType.PICKUP) return ItemStack.field_190927_a;
        Slot slot = field_75151_b.get(slotId);
        if (!player.field_71071_by.func_70445_o().func_190926_b() && !slot.func_75214_a(player.field_71071_by.func_70445_o())) return ItemStack.field_190927_a;
        ItemStack inSlot = slot.func_75211_c();
        slot.func_75215_d(player.field_71071_by.func_70445_o());
        player.field_71071_by.func_70437_b(inSlot);
        return inSlot;
    }

    /** transferStackInSlot */
    public ItemStack func_82846_b(PlayerEntity player, int index) { return ItemStack.field_190927_a; }

    /** canMergeSlot */
    public boolean func_94530_a(ItemStack stack, Slot slot) { return true; }

    /** canInteractWith */
    public boolean func_75145_c(PlayerEntity player) { return true; }
}
