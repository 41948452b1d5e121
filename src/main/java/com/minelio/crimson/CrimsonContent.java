/*
 * Registers a single fruit item through a deferred register keyed by MOD_ID. register() attaches
 * ITEMS to the mod event bus, after which Forge calls createFruit to build the item;
 * CRIMSON_SEIRYU and getFruit then hand back that one instance, which CrimsonHooks compares by
 * identity.
 */
package com.minelio.crimson;

import java.util.Arrays;

import net.minecraft.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.mrmagicalcart.cartaddon.init.CartAbilities;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.enums.FruitType;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public final class CrimsonContent {
    public static final String FRUIT_ID = "uo_uo_no_mi_model_crimson_seiryu";
    public static final String FRUIT_NAME = "Uo Uo no Mi, Model: Crimson Seiryu";

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MinelioCrimsonSeiryu.MOD_ID);

    public static final RegistryObject<AkumaNoMiItem> CRIMSON_SEIRYU =
            ITEMS.register(FRUIT_ID, CrimsonContent::createFruit);

    private CrimsonContent() {}

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(modEventBus);
    }

    private static AkumaNoMiItem createFruit() {
        AbilityCore[] abilities = CartAbilities.UO_UO_NO_MI_MODEL_SEIRYU.getAbilities();
        // Arrays.copyOf gives this item its own array of the same length, so it does not share the
        // array object returned by CartAbilities.
        AbilityCore[] cloned = Arrays.copyOf(abilities, abilities.length);
        return new AkumaNoMiItem(FRUIT_NAME, 3, FruitType.MYTHICAL_ZOAN, cloned);
    }

    /**
     * Valid only once registration has run; CrimsonHooks wraps its call in a catch.
     */
    public static AkumaNoMiItem getFruit() {
        return CRIMSON_SEIRYU.get();
    }
}
