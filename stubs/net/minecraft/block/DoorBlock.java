// Stand-in for Minecraft's DoorBlock: a passable block kind the ship code tells apart.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class DoorBlock extends Block {
    public DoorBlock(String id) { super(id, Material.SOLID, false); }
}
