// Stand-in for the cart addon's StealthBlackMorphInfo2: the Stealth Black Raid Suit worn as a morph.
package net.mrmagicalcart.cartaddon.morphs;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public class StealthBlackMorphInfo2 extends MorphInfo {
    @Override
    public String getForm() { return "stealth_black"; }

    @Override
    public String getDisplayName() { return "Stealth Black"; }

    @Override
    public AkumaNoMiItem getDevilFruit() { return null; }
}
