// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod being constructed its own mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;

public class FMLJavaModLoadingContext {
    private final String modId;

    private FMLJavaModLoadingContext(String modId) { this.modId = modId; }

    public static FMLJavaModLoadingContext get() { return new FMLJavaModLoadingContext(ModList.get().activeMod()); }

    public IEventBus getModEventBus() { return ModList.get().modBus(modId); }
}
