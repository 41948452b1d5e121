// Stand-in for Minecraft's BarrelTileEntity: a 27-slot container block entity.
package net.minecraft.tileentity;

public class BarrelTileEntity extends LockableLootTileEntity {
    public BarrelTileEntity() { super(27); }
}
