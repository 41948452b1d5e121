// Stand-in for Minecraft's TrapDoorBlock: a passable block kind the ship code tells apart.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String id) { super(id, Material.SOLID, false); }
}
