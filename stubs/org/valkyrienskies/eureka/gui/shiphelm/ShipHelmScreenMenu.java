// Stand-in for Eureka's ShipHelmScreenMenu: the helm's menu: its buttons assemble (0), align (1) or disassemble (2).
package org.valkyrienskies.eureka.gui.shiphelm;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.util.math.BlockPos;

import org.valkyrienskies.eureka.blockentity.ShipHelmBlockEntity;

public class ShipHelmScreenMenu extends Container {
    private final ShipHelmBlockEntity helm;

    public ShipHelmScreenMenu(int windowId, ShipHelmBlockEntity helm) {
        super(null, windowId);
        this.helm = helm;
    }

    /** enchantItem: a button was pressed */
    public boolean func_75140_a(PlayerEntity player, int id) {
        if (id == 0) helm.assemble();
        else if (id == 1) helm.align();
        else if (id == 2) helm.disassemble();
        else return false;
        return true;
    }

    /** canInteractWith: within 8 blocks of the helm */
    @Override
    public boolean func_75145_c(PlayerEntity player) {
        BlockPos p = helm.func_174877_v();
        return player.func_70092_e(p.func_177958_n() + 0.5, p.func_177956_o() + 0.5, p.func_177952_p() + 0.5) <= 64;
    }
}
