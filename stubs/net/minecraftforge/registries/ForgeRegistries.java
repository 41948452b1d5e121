// Stand-in for Forge's ForgeRegistries: the registries of items, sounds, attributes and recipe serializers (with the vanilla sounds the mods look up).
package net.minecraftforge.registries;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.IRecipeSerializer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;

public class ForgeRegistries {
    public static final ForgeRegistry<Item> ITEMS = ForgeRegistry.of(Item.class);
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.of(SoundEvent.class);
    public static final ForgeRegistry<Attribute> ATTRIBUTES = ForgeRegistry.of(Attribute.class);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final ForgeRegistry<IRecipeSerializer<?>> RECIPE_SERIALIZERS = (ForgeRegistry) ForgeRegistry.of(IRecipeSerializer.class);

    static {
        for (String id : new String[] {"entity.lightning_bolt.thunder", "block.note_block.hat"}) {
            SOUND_EVENTS.register(new ResourceLocation("minecraft", id), new SoundEvent(new ResourceLocation("minecraft", id)));
        }
    }

    /** Host side: every registry, these first. */
    public static java.util.List<ForgeRegistry<?>> all() { return ForgeRegistry.all(); }
}
