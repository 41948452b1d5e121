// Stand-in for Minecraft's WorkbenchContainer: the crafting table; puts the matching recipe's result in the result slot and tells the client.
package net.minecraft.inventory.container;

import java.util.Optional;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.CraftResultInventory;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.network.play.server.SSetSlotPacket;
import net.minecraft.world.World;

public class WorkbenchContainer extends Container {
    public WorkbenchContainer(int windowId) { super(null, windowId); }

    /** updateCraftingResult */
    public static void func_217066_a(int windowId, World world, PlayerEntity player, CraftingInventory craft, CraftResultInventory result) {
        if (world.field_72995_K) return;
        ItemStack out = ItemStack.field_190927_a;
        Optional<IRecipe<CraftingInventory>> recipe = ((net.minecraft.world.server.ServerWorld) world).func_73046_m().func_199529_aN().func_215371_a(IRecipeType.field_222149_a, craft, world);
        // Minecraft also asks the result inventory whether the player may use the recipe before
        // taking its result; this stub takes any match.
        if (recipe.isPresent()) out = recipe.get().func_77572_b(craft);
        result.func_70299_a(0, out);
        ((ServerPlayerEntity) player).field_71135_a.func_147359_a(new SSetSlotPacket(windowId, 0, out));
    }
}
