// Stand-in for Mine Mine no Mi's ExtendedWorldData: the server's crews; joining posts CrewEvent.Join first.
package xyz.pixelatedw.mineminenomi.data.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.events.CrewEvent;

public class ExtendedWorldData {
    private static final Map<World, ExtendedWorldData> DATA = new WeakHashMap<>();
    private final List<Crew> crews = new ArrayList<>();

    public static synchronized ExtendedWorldData get(World world) { return DATA.computeIfAbsent(world, w -> new ExtendedWorldData()); }

    public Crew getCrewWithMember(UUID id) {
        for (Crew c : crews) if (c.hasMember(id)) return c;
        return null;
    }

    public Crew getCrewWithCaptain(UUID id) {
        for (Crew c : crews) if (c.getCaptain() != null && c.getCaptain().getUUID().equals(id)) return c;
        return null;
    }

    public Crew getCrewByName(String name) {
        for (Crew c : crews) if (c.getName().equals(name)) return c;
        return null;
    }

    /** Host side: founds a crew with the player as captain. */
    public Crew createCrew(String name, PlayerEntity captain) {
        Crew c = new Crew(name);
        c.addMember(captain.func_110124_au(), captain.func_146103_bH().getName());
        crews.add(c);
        return c;
    }

    /** Host side: the player leaves any crew, then joins this one unless CrewEvent.Join is cancelled. */
    public boolean joinCrew(PlayerEntity player, Crew crew) {
        if (MinecraftForge.EVENT_BUS.post(new CrewEvent.Join(player, crew))) return false;
        for (Crew c : crews) c.removeMember(player.func_110124_au());
        crew.addMember(player.func_110124_au(), player.func_146103_bH().getName());
        return true;
    }
}
