// Stand-in for Minecraft's FenceGateBlock: a passable block kind the ship code tells apart.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class FenceGateBlock extends Block {
    public FenceGateBlock(String id) { super(id, Material.SOLID, false); }
}
