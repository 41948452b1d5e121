// Stand-in for zitoenpiece's IProfessionData: a player's profession and its level.
package net.Zitoen.zitoenpiece.data.profession.data;

public interface IProfessionData {
    boolean isShipwright();

    boolean isScientist();

    boolean isHelmsman();

    int getProfessionLevel();
}
