// Stand-in for Minecraft's LadderBlock: a passable block kind the ship code tells apart.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class LadderBlock extends Block {
    public LadderBlock(String id) { super(id, Material.SOLID, false); }
}
