// Stand-in for Mine Mine no Mi's CrewEvent: Join is posted before a player joins a crew; cancelling keeps them out.
package xyz.pixelatedw.mineminenomi.api.events;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;

public class CrewEvent extends Event {
    private final PlayerEntity player;
    private final Crew crew;

    public CrewEvent(PlayerEntity player, Crew crew) {
        this.player = player;
        this.crew = crew;
    }

    public PlayerEntity getPlayer() { return player; }

    public Crew getCrew() { return crew; }

    @Cancelable
    public static class Join extends CrewEvent {
        public Join(PlayerEntity player, Crew crew) { super(player, crew); }
    }
}
