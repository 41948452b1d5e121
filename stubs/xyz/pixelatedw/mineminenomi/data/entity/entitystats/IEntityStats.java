// Stand-in for Mine Mine no Mi's IEntityStats: an entity's One Piece stats (its race here).
package xyz.pixelatedw.mineminenomi.data.entity.entitystats;

public interface IEntityStats {
    String getRace();

    void setRace(String race);

    long getBelly();

    void alterBelly(long amount, xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource source);
    String getSubRace();

    void setSubRace(String subRace);

    boolean isWeatherWizard();

    boolean isFishman();
}
