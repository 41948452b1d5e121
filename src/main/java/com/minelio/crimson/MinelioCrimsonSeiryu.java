/*
 * Forge entry point: construction registers the fruit item and the sync channel, subscribes a
 * CrimsonEvents instance to the game event bus, then prints the version.
 */
package com.minelio.crimson;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod(MinelioCrimsonSeiryu.MOD_ID)
public final class MinelioCrimsonSeiryu {
    public static final String MOD_ID = "grandlinecrimson";
    public static final String VERSION = "1.0.0-beta2";

    public MinelioCrimsonSeiryu() {
        CrimsonContent.register();
        CrimsonNetwork.register();

        MinecraftForge.EVENT_BUS.register(new CrimsonEvents());

        System.out.println("[Minelio Crimson Seiryu] " + VERSION + " carregado.");
    }
}
