// Stand-in for Forge's ForgeRegistries: the registries of items, sounds, attributes, recipe serializers, effects and blocks (with the vanilla sounds, attributes and effects the mods look up).
package net.minecraftforge.registries;

import net.minecraft.block.Block;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.IRecipeSerializer;
import net.minecraft.potion.Effect;
import net.minecraft.potion.Effects;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;

/**
 * Each field takes its type's shared registry from ForgeRegistry.of; only two sounds, slowness and
 * seven attributes are filled in, where Forge's registries hold all of vanilla.
 */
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

    public static final ForgeRegistry<Effect> POTIONS = ForgeRegistry.of(Effect.class);
    public static final ForgeRegistry<Block> BLOCKS = ForgeRegistry.of(Block.class);

    static {
        POTIONS.register(new ResourceLocation("minecraft", "slowness"), Effects.field_76421_d);
        Attribute[] vanilla = {Attributes.field_233818_a_, Attributes.field_233820_c_, Attributes.field_233821_d_, Attributes.field_233823_f_,
                Attributes.field_233825_h_, Attributes.field_233826_i_, Attributes.field_233827_j_};
        String[] ids = {"max_health", "knockback_resistance", "movement_speed", "attack_damage", "attack_speed", "armor", "armor_toughness"};
        // ids[i] names vanilla[i], so both arrays must keep the same length and order.
        for (int i = 0; i < ids.length; i++) ATTRIBUTES.register(new ResourceLocation("minecraft", "generic." + ids[i]), vanilla[i]);
    }

    /** Host side: every registry, these first. */
    public static java.util.List<ForgeRegistry<?>> all() { return ForgeRegistry.all(); }
}
