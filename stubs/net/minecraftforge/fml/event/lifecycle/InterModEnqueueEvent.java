// Stand-in for Forge's InterModEnqueueEvent: the mod-bus event, after common setup, in which mods send their IMC messages.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class InterModEnqueueEvent extends Event {
}
