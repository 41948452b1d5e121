/*
 * Forge mod entry point for valkyrienskiesbeyond: its constructor subscribes a listener so
 * ShipCommand registers its commands on each RegisterCommandsEvent's dispatcher.
 */
package net.melvitro.valkyrienskiesbeyond;

import net.melvitro.valkyrienskiesbeyond.commands.ShipCommand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("valkyrienskiesbeyond")
public final class ValkyrienSkiesBeyond {
    public ValkyrienSkiesBeyond() {
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> ShipCommand.register(e.getDispatcher()));
    }
}
