// Stand-in for Mine Mine no Mi's BountyEvents: drops a batch of wanted posters over a world (recorded per world).
package xyz.pixelatedw.mineminenomi.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.World;

public class BountyEvents {
    /** Host side: the game time of each batch dropped, in order. */
    public static final List<Long> DROPS = new ArrayList<>();

    public static void dropWantedPosters(World world) { DROPS.add(world.func_82737_E()); }
}
