// Stand-in for Mine Mine no Mi's IEntityStats: an entity's One Piece stats (its race here).
package xyz.pixelatedw.mineminenomi.data.entity.entitystats;

public interface IEntityStats {
    String getRace();

    void setRace(String race);

    String getSubRace();

    void setSubRace(String subRace);
}
