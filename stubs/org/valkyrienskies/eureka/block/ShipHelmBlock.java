// Stand-in for Eureka's ShipHelmBlock: using the helm opens its block entity's menu.
package org.valkyrienskies.eureka.block;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.valkyrienskies.eureka.blockentity.ShipHelmBlockEntity;

public class ShipHelmBlock extends Block {
    public ShipHelmBlock(String id) { super(id, Material.SOLID, false); }

    /** onBlockActivated */
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand) {
        if (world.field_72995_K) return ActionResultType.SUCCESS;
        TileEntity te = world.func_175625_s(pos);
        if (!(te instanceof ShipHelmBlockEntity)) return ActionResultType.PASS;
        player.func_213829_a((ShipHelmBlockEntity) te);
        return ActionResultType.CONSUME;
    }
}
