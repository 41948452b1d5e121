// Stand-in for Eureka's ShipHelmBlockEntity: the helm's block entity: assembles a ship at the helm, disassembles or aligns the ship it stands on, opens the helm menu.
package org.valkyrienskies.eureka.blockentity;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipObjectServerWorld;
import org.valkyrienskies.eureka.gui.shiphelm.ShipHelmScreenMenu;
import org.valkyrienskies.eureka.ship.EurekaShipControl;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class ShipHelmBlockEntity extends TileEntity implements INamedContainerProvider {
    private ShipObjectServerWorld ships() { return VSGameUtilsKt.getShipObjectWorld((ServerWorld) world); }

    /** A new ship at the helm. */
    public void assemble() {
        ships().createNewShipAtBlock(pos, true, 1.0, VSGameUtilsKt.getDimensionId(world));
    }

    /** The ship the helm stands on is taken apart (no longer a ship). */
    public void disassemble() {
        ShipData ship = VSGameUtilsKt.getShipManagingPos((ServerWorld) world, pos);
        if (ship != null) ships().getQueryableShipData().removeShipData(ship);
    }

    /** The ship the helm stands on starts aligning to the grid. */
    public void align() {
        ShipData ship = VSGameUtilsKt.getShipManagingPos((ServerWorld) world, pos);
        EurekaShipControl control = ship == null ? null : ship.getAttachment(EurekaShipControl.class);
        if (control != null) control.setAligning(true);
    }

    @Override
    public ITextComponent func_145748_c_() { return new StringTextComponent("Ship Helm"); }

    @Override
    public Container createMenu(int windowId, PlayerInventory inv, PlayerEntity player) { return new ShipHelmScreenMenu(windowId, this); }
}
