/*
 * Drives the ship menu end to end on a fresh patch of sea. A player launches a ship, one plank is
 * set above its voxel box, and the menu is opened through the command. The test then reads item
 * tags from fixed slots and clicks slots with PICKUP. After each click it checks the ship record
 * (waterline offset, stored flag), the player's status and chat lines, the cursor stack and the
 * menu's send counter. Order matters: the waterline clicks start from zero, and the store click
 * closes the menu before a reopened menu's same slot calls the ship back.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import org.joml.primitives.AABBic;
import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.navios.MenuNavio;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.loading.GameHost;

/** The ship menu: icons, the waterline, upgrades, call/store; every click is cancelled and resent. */
class MenuNavioTest {
    @Test
    void menuShowsTheShipAndItsClicksActWithoutMovingIcons() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("MenuA");
        NaviosData.Navio n = mar.lancar(p);
        AABBic v = Mar.ship(n.shipId).getShipVoxelAABB();
        Mar.world().set(v.minX(), v.maxY() + 1, v.minZ(), "minecraft:oak_planks");
        GameHost.command("MenuA", "navio menu");
        Container menu = p.field_71070_bA;
        assertTrue(menu instanceof MenuNavio);
        ItemStack info = menu.field_75151_b.get(10).func_75211_c();
        assertTrue(info.func_77978_p().func_74775_l("display").func_74779_i("Name").contains("Situação do navio"));
        assertTrue(info.func_77978_p().func_74767_n("MinelioMenu"));
        assertTrue(menu.field_75151_b.get(22).func_75211_c().func_77978_p().func_74775_l("display").func_74779_i("Name").contains("Guardar o navio"));

        // Send count before the click; the click must add at least two more sends for the menu to
        // count as resent.
        int enviados = menu.sends;
        // Slot 12 with button 0: the click hands back an empty stack and raises the waterline
        // offset from 0 to 1.
        assertTrue(menu.func_184996_a(12, 0, ClickType.PICKUP, p).func_190926_b());
        assertEquals(1, n.afundar, "left click sinks the waterline one block");
        assertTrue(p.statusMessages.get(p.statusMessages.size() - 1).contains("Linha d'água: +1"));
        assertTrue(p.field_71071_by.func_70445_o().func_190926_b(), "the icon never reaches the cursor");
        assertTrue(menu.sends >= enviados + 2, "the menu is resent after the click");
        // Two button-1 clicks from offset 1: the first brings it back to 0, and the second finds
        // it already at the top, so it only reports that and leaves it at 0.
        menu.func_184996_a(12, 1, ClickType.PICKUP, p);
        menu.func_184996_a(12, 1, ClickType.PICKUP, p);
        assertEquals(0, n.afundar);
        assertTrue(p.statusMessages.get(p.statusMessages.size() - 1).contains("já está no mais alto"));

        // Drains chat first, so the next read holds only what the slot 14 click sends.
        Mar.texto(p);
        menu.func_184996_a(14, 0, ClickType.PICKUP, p);
        assertTrue(Mar.texto(p).contains("Water 7"));
        menu.func_184996_a(22, 0, ClickType.PICKUP, p);
        assertNotSame(menu, p.field_71070_bA, "the menu closes");
        assertTrue(n.guardado);
        // Storing closed the first menu, so it is reopened; in the new menu slot 22 calls the
        // stored ship back.
        GameHost.command("MenuA", "navio menu");
        p.field_71070_bA.func_184996_a(22, 0, ClickType.PICKUP, p);
        assertFalse(n.guardado, "the same button calls a stored ship");
    }
}
