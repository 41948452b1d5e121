/*
 * Registers one item and one recipe serializer on the mod event bus, each when Forge fires the
 * registry event for its type. The created instances are kept in public static fields, which stay
 * null until those events have run.
 */
package net.melvitro.valkyrienskiesbeyond.navios;

import net.minecraft.item.Item;
import net.minecraft.item.ItemGroup;
import net.minecraft.item.Rarity;
import net.minecraft.item.crafting.IRecipeSerializer;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registros da mod: o item do barco encantado e o serializer da receita do
 * carpinteiro.
 */
@Mod.EventBusSubscriber(modid = "valkyrienskiesbeyond", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Registro {

    /** O barco encantado. */
    public static Item BARCO_ENCANTADO;

    /**
     * Serializer for CarpinteiroRecipe, registered under valkyrienskiesbeyond:carpinteiro.
     */
    public static CarpinteiroRecipe.Serializer SERIALIZER;

    private Registro() {}

    @SubscribeEvent
    public static void itens(RegistryEvent.Register<Item> evento) {
        // The properties end with EPIC rarity, and the registry name must be set before register
        // is called.
        BARCO_ENCANTADO = new BarcoEncantadoItem(new Item.Properties()
                .func_200917_a(1)
                .func_200916_a(ItemGroup.field_78029_e)
                .func_208103_a(Rarity.EPIC))
                .setRegistryName("valkyrienskiesbeyond", "barco_encantado");
        // The field is assigned first, so other code holds the same instance the registry
        // received.
        evento.getRegistry().register(BARCO_ENCANTADO);
    }

    @SubscribeEvent
    public static void receitas(RegistryEvent.Register<IRecipeSerializer<?>> evento) {
        // Created inside the event so its registry name is set before registration.
        SERIALIZER = new CarpinteiroRecipe.Serializer();
        SERIALIZER.setRegistryName("valkyrienskiesbeyond", "carpinteiro");
        evento.getRegistry().register(SERIALIZER);
    }
}
