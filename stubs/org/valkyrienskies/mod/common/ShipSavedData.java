// Stand-in for Valkyrien Skies' ShipSavedData: the mod's saved-data slot for ships (ships are kept in memory here).
package org.valkyrienskies.mod.common;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.storage.WorldSavedData;

public class ShipSavedData extends WorldSavedData {
    public static final Companion Companion = new Companion();

    public ShipSavedData() { super("vs_ship_data"); }

    @Override
    public void func_76184_a(CompoundNBT tag) {}

    @Override
    public CompoundNBT func_189551_b(CompoundNBT tag) { return tag; }

    public static class Companion {
        public ShipSavedData createEmpty() { return new ShipSavedData(); }
    }
}
