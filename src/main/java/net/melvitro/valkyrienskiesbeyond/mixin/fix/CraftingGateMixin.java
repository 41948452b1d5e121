package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.navios.Integracoes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.CraftResultInventory;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.inventory.container.WorkbenchContainer;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SSetSlotPacket;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Depois de a mesa de trabalho calcular a saída, no servidor, zera o resultado quando é o motor do
 * Eureka, ou um leme do Eureka para quem não é carpinteiro, e avisa o cliente.
 */
@Mixin(WorkbenchContainer.class)
public abstract class CraftingGateMixin {

    /**
     * Runs at RETURN, when the target has already placed the computed item in slot 0, ready to be
     * inspected and cleared.
     */
    @Inject(method = "func_217066_a(ILnet/minecraft/world/World;Lnet/minecraft/entity/player/PlayerEntity;"
                    + "Lnet/minecraft/inventory/CraftingInventory;Lnet/minecraft/inventory/CraftResultInventory;)V",
            at = @At("RETURN"), remap = false)
    private static void vsb$filtrar(int windowId, World world, PlayerEntity player,
                                    CraftingInventory craftInventory, CraftResultInventory resultInventory, CallbackInfo ci) {
        if (world.field_72995_K) return;
        ItemStack saida = resultInventory.func_70301_a(0);
        if (saida.func_190926_b()) return;
        ResourceLocation id = saida.func_77973_b().getRegistryName();
        // Items with no registry name, or from any namespace other than vs_eureka, pass through
        // unchanged.
        if (id == null || !"vs_eureka".equals(id.func_110624_b())) return;

        // The helm match uses endsWith, so any vs_eureka path ending in ship_helm counts as a
        // helm.
        String path = id.func_110623_a();
        // o motor é sempre barrado; o leme só para quem não é carpinteiro
        boolean bloqueado = "engine".equals(path)
                || (path.endsWith("ship_helm") && !Integracoes.carpinteiro(player));
        if (!bloqueado) return;

        // Clearing the slot changes only the server's copy. The packet below sends the empty slot
        // 0 for this window so the client stops showing the item.
        resultInventory.func_70299_a(0, ItemStack.field_190927_a);
        // Player instances that are not ServerPlayerEntity get the slot cleared but receive no
        // packet.
        if (player instanceof ServerPlayerEntity) {
            ServerPlayerEntity servidor = (ServerPlayerEntity) player;
            servidor.field_71135_a.func_147359_a(
                    new SSetSlotPacket(windowId, 0, ItemStack.field_190927_a));
        }
    }
}
