// Stand-in for Minecraft's CompassItem: a compass; bound to a lodestone when its tag holds the lodestone's place.
package net.minecraft.item;

public class CompassItem extends Item {
    public CompassItem(Item.Properties properties) { super(properties); }

    /** isLodestoneCompass */
    public static boolean func_234670_d_(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74764_b("LodestonePos");
    }
}
