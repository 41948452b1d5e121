// Stand-in for Minecraft's WorldSavedData: named data saved with the world, with a dirty flag.
package net.minecraft.world.storage;

import net.minecraft.nbt.CompoundNBT;

public abstract class WorldSavedData {
    private final String name;
    private boolean dirty;

    public WorldSavedData(String name) { this.name = name; }

    /** read */
    public abstract void func_76184_a(CompoundNBT tag);

    /** write */
    public abstract CompoundNBT func_189551_b(CompoundNBT tag);

    /** markDirty */
    public void func_76185_a() { dirty = true; }

    /** setDirty */
    public void func_76186_a(boolean d) { dirty = d; }

    /** isDirty */
    public boolean func_76188_b() { return dirty; }

    public String getName() { return name; }
}
