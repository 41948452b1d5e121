// Stand-in for Mine Mine no Mi's SSyncEntityStatsPacket: an entity's stats for its client.
package xyz.pixelatedw.mineminenomi.packets.server;

import xyz.pixelatedw.mineminenomi.data.entity.entitystats.IEntityStats;

public class SSyncEntityStatsPacket {
    public final int entityId;
    public final IEntityStats stats;

    public SSyncEntityStatsPacket(int entityId, IEntityStats stats) {
        this.entityId = entityId;
        this.stats = stats;
    }
}
