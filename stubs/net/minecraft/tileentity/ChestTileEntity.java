// Stand-in for Minecraft's ChestTileEntity: a 27-slot container block entity.
package net.minecraft.tileentity;

public class ChestTileEntity extends LockableLootTileEntity {
    public ChestTileEntity() { super(27); }
}
