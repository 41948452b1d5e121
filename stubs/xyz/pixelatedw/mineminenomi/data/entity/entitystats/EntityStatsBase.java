// Stand-in for Mine Mine no Mi's EntityStatsBase: holds one entity's stats.
package xyz.pixelatedw.mineminenomi.data.entity.entitystats;

public class EntityStatsBase implements IEntityStats {
    private String race = "";
    private long belly;

    @Override
    public String getRace() { return race; }

    @Override
    public void setRace(String race) { this.race = race; }

    @Override
    public long getBelly() { return belly; }

    @Override
    public void alterBelly(long amount, xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource source) { belly = Math.max(0, belly + amount); }
    private String subRace = "";

    @Override
    public String getSubRace() { return subRace; }

    @Override
    public void setSubRace(String subRace) { this.subRace = subRace; }
    private boolean weatherWizard;

    @Override
    public boolean isWeatherWizard() { return weatherWizard; }

    /** Host side: the entity learns (or forgets) the weather arts. */
    public void setWeatherWizard(boolean value) { weatherWizard = value; }

    @Override
    public boolean isFishman() { return "fishman".equals(race); }
}
