// Stand-in for Minecraft's Item: an item type with its properties; right-clicking with it does nothing unless overridden.
package net.minecraft.item;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Item extends ForgeRegistryEntry<Item> {
    public final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    /** onItemRightClick */
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        // Minecraft's Item starts eating here when the item is food; this stub always passes the
        // held stack back.
        return ActionResult.func_226250_c_(player.func_184586_b(hand));
    }

    @Override
    public String toString() { return String.valueOf(getRegistryName()); }

    public static class Properties {
        public int maxStackSize = 64;
        public ItemGroup group;
        public Rarity rarity = Rarity.COMMON;

        /** maxStackSize */
        public Properties func_200917_a(int n) { maxStackSize = n; return this; }

        /** group */
        public Properties func_200916_a(ItemGroup g) { group = g; return this; }

        /** rarity */
        public Properties func_208103_a(Rarity r) { rarity = r; return this; }
    }
}
