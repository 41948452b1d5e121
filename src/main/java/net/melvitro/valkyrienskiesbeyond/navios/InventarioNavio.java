package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.container.ChestContainer;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.inventory.container.SimpleNamedContainerProvider;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.BarrelTileEntity;
import net.minecraft.tileentity.ChestTileEntity;
import net.minecraft.tileentity.LockableLootTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ServerWorld;

import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * O porão do navio.
 *
 * O jogador vê o **conteúdo dos baús e barris de verdade do navio**.
 * Não é uma cópia: o que você guarda aqui está nos baús, no mesmo lugar.
 *
 * Os 54 slots: 45 itens dos baús + uma barra de páginas no fim.
 *
 * Trava: precisa estar **perto** do navio (`raioInventario`). Se o navio
 * for guardado, o jogador se afastar ou um baú sair do lugar, qualquer
 * clique fecha a tela.
 */
public final class InventarioNavio extends ChestContainer {
    /** Itens por página (sobra a barra dos botões). */
    private static final int ITENS_POR_PAGINA = 45;

    /** Índices dos botões na barra de baixo. */
    private static final int SLOT_ANTERIOR = 45, SLOT_INFO = 49, SLOT_PROXIMA = 53;

    private final ServerPlayerEntity jogador;
    private final Porao porao;

    /**
     * Both fields are held so that every click can re-check the same player and the same snapshot
     * of chests that was used to build the pages.
     */
    private InventarioNavio(int id, PlayerInventory invJogador, ServerPlayerEntity jogador, Porao porao) {
        // Baú genérico de 6 linhas por baixo, com os itens dos baús de verdade.
        super(ContainerType.field_221512_f, id, invJogador, porao, 6);
        this.jogador = jogador;
        this.porao = porao;
        // Os slots da página perguntam ao porão se aceitam o item: os que passam do último baú
        // recusam, senão o item colocado ali sumiria.
        for (int i = 0; i < ITENS_POR_PAGINA; i++) {
            Slot velho = this.field_75151_b.get(i);
            Slot novo = new Slot(porao, i, velho.field_75223_e, velho.field_75221_f) {
                @Override
                public boolean func_75214_a(ItemStack stack) {
                    return porao.func_94041_b(getSlotIndex(), stack);
                }
            };
            novo.field_75222_d = i;
            this.field_75151_b.set(i, novo);
        }
    }

    /**
     * Abre o porão na página pedida (as setas reabrem nele mesmo).
     */
    public static void abrir(ServerPlayerEntity jogador, int pagina) {
        // The ship, the stored flag and the distance are all checked again on each open, including
        // when the arrows reopen the screen, so a page turn can fail and simply send a message.
        NaviosData.Navio navio = Estaleiro.navioDaTripulacao(jogador.func_184102_h(), jogador);
        if (navio == null) {
            msg(jogador, "§cSua tripulação não tem navio.");
            return;
        }
        if (navio.guardado) {
            msg(jogador, "§cO navio está guardado. Chame-o para mexer no porão.");
            return;
        }
        ShipData ship = VSGameUtilsKt.getShipObjectWorld(jogador.func_71121_q()).getQueryableShipData()
                .getById(navio.shipId);
        if (ship == null || !perto(jogador, ship)) {
            msg(jogador, "§cChegue mais perto do navio (até " + (int) NaviosConfig.raioInventario
                    + " blocos) para abrir o porão.");
            return;
        }
        List<LockableLootTileEntity> baus = baus(jogador.func_71121_q(), ship);
        if (baus.isEmpty()) {
            msg(jogador, "§7O navio não tem baús nem barris.");
            return;
        }
        int total = 0;
        for (LockableLootTileEntity c : baus)
            total += c.func_70302_i_();
        // Ceiling division. For example, chests of 27 + 27 + 27 give 81 slots, so (81 + 44) / 45 =
        // 2 pages. The Math.max keeps at least one page.
        int paginas = Math.max(1, (total + ITENS_POR_PAGINA - 1) / ITENS_POR_PAGINA);
        // Clamps the requested page. If a chest was removed since the last open, an arrow can ask
        // for a page that no longer exists.
        int pag = Math.max(0, Math.min(pagina, paginas - 1));
        Porao porao = new Porao(jogador.func_71121_q(), ship, baus, pag, paginas, total);
        jogador.func_213829_a(new SimpleNamedContainerProvider(
                (id, inv, p) -> new InventarioNavio(id, inv, jogador, porao),
                new StringTextComponent("Porão do navio (" + (pag + 1) + "/" + paginas + ")")));
    }

    /** Perto o bastante do navio para mexer? */
    static boolean perto(ServerPlayerEntity jogador, ShipData ship) {
        String dimJogador = VSGameUtilsKt.getDimensionId(jogador.func_71121_q());
        if (dimJogador == null || !dimJogador.equals(ship.getChunkClaimDimension()))
            return false;
        AABBdc aabb = ship.getShipAABB();
        if (aabb == null)
            return false;
        double r = NaviosConfig.raioInventario;
        double[] pos = PosicaoReal.mundo(jogador);
        double px = pos[0], py = pos[1], pz = pos[2];
        // The ship's bounding box is grown by the radius on every axis. The check uses that box,
        // not the distance to its centre, so a long ship has a long reachable area.
        return px >= aabb.minX() - r && px <= aabb.maxX() + r
                && py >= aabb.minY() - r && py <= aabb.maxY() + r
                && pz >= aabb.minZ() - r && pz <= aabb.maxZ() + r;
    }

    /**
     * Os baús e barris do navio, em ordem estável (por posição)
     * pros slots não embaralharem entre aberturas.
     */
    static List<LockableLootTileEntity> baus(ServerWorld world, ShipData ship) {
        List<LockableLootTileEntity> lista = new ArrayList<>();
        AABBic box = ship.getShipVoxelAABB();
        if (box == null)
            return lista;
        // Shifting by 4 turns block coordinates into chunk coordinates (16 blocks per chunk), so
        // only the chunks under the ship's voxel box are scanned.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                // A null chunk is skipped, so its chests are left out of this open.
                Chunk ch = world.func_72863_F().func_225313_a(cx, cz);
                if (ch == null)
                    continue;
                for (TileEntity te : ch.func_177434_r().values()) {
                    if (!(te instanceof ChestTileEntity) && !(te instanceof BarrelTileEntity))
                        continue;
                    BlockPos p = te.func_174877_v();
                    // A chunk can hold tile entities outside the ship's box, so each position is
                    // filtered again.
                    if (p.func_177958_n() < box.minX() || p.func_177958_n() > box.maxX()
                            || p.func_177956_o() < box.minY() || p.func_177956_o() > box.maxY()
                            || p.func_177952_p() < box.minZ() || p.func_177952_p() > box.maxZ())
                        continue;
                    lista.add((LockableLootTileEntity) te);
                }
            }
        }
        // Sorting by the packed block position gives the same chest order on every open. Page slot
        // N then keeps pointing at the same chest slot.
        lista.sort(Comparator.comparingLong(t -> t.func_174877_v().func_218275_a()));
        return lista;
    }

    private static void msg(ServerPlayerEntity jogador, String s) {
        jogador.func_145747_a(new StringTextComponent(s), jogador.func_110124_au());
    }

    @Override
    public ItemStack func_184996_a(int slotId, int dragType, ClickType clickType, PlayerEntity player) {
        NaviosServidor.marcarClique(jogador);
        // Navio guardado, jogador longe ou baú fora do lugar -> fecha a tela.
        if (!porao.valido(jogador)) {
            jogador.func_71053_j();
            return ItemStack.field_190927_a;
        }
        // Slots 45..53 are the control bar. Higher ids belong to the player's own inventory and
        // fall through to the normal handling.
        if (slotId >= ITENS_POR_PAGINA && slotId < ITENS_POR_PAGINA + 9) {
            // Decorativos, não movem nada. Só os botões da página reagem.
            if (clickType == ClickType.PICKUP) {
                if (slotId == SLOT_ANTERIOR && porao.pagina > 0)
                    abrirOutraPagina(porao.pagina - 1);
                else if (slotId == SLOT_PROXIMA && porao.pagina < porao.paginas - 1)
                    abrirOutraPagina(porao.pagina + 1);
            }
            // Resends the contents, so anything the client moved in the bar is put back.
            this.func_75142_b();
            jogador.func_71120_a(this);
            return ItemStack.field_190927_a;
        }
        // These click types are refused in every slot outside the bar, including the player's own
        // inventory.
        if (clickType == ClickType.PICKUP_ALL || clickType == ClickType.CLONE) {
            // 'Pegar tudo' e clone ficam bloqueados no porão.
            jogador.func_71120_a(this);
            return ItemStack.field_190927_a;
        }
        return super.func_184996_a(slotId, dragType, clickType, player);
    }

    /** Reabre na outra página, na próxima vez que o servidor rodar tarefas. */
    private void abrirOutraPagina(int pag) {
        ServerPlayerEntity jogador = this.jogador;
        // Deferred to the server task queue, so the new screen replaces this one only after the
        // current click has been handled.
        jogador.func_184102_h().execute(() -> abrir(jogador, pag));
    }

    @Override
    public ItemStack func_82846_b(PlayerEntity player, int slotId) {
        if (slotId >= ITENS_POR_PAGINA && slotId < ITENS_POR_PAGINA + 9)
            return ItemStack.field_190927_a; // os botões ficam quietos
        // Sem navio ou sem baú no lugar, nem mexe.
        if (!porao.valido(jogador))
            return ItemStack.field_190927_a;
        return super.func_82846_b(player, slotId);
    }

    @Override
    public boolean func_94530_a(ItemStack stack, Slot slot) {
        // Os botões da barra não entram no 'pegar tudo'.
        return slot.field_75224_c != porao || slot.getSlotIndex() < ITENS_POR_PAGINA;
    }

    @Override
    public boolean func_75145_c(PlayerEntity playerIn) {
        return playerIn == jogador && playerIn.func_70089_S() && porao.valido(jogador);
    }

    /**
     * `IInventory` sobre os baús de verdade: 45 slots da página mais
     * 9 de controle.
     */
    static final class Porao implements IInventory {
        private final ServerWorld mundo;
        private final ShipData ship;
        private final List<LockableLootTileEntity> baus;
        /**
         * Immutable copies of each chest's position when the pages were built. A chest is treated
         * as gone if it was removed or another block entity now sits there.
         */
        private final List<BlockPos> posicoes = new ArrayList<>();
        final int pagina, paginas;
        private final int total;
        private final ItemStack[] controles = new ItemStack[9];

        Porao(ServerWorld mundo, ShipData ship, List<LockableLootTileEntity> baus,
              int pagina, int paginas, int total) {
            this.mundo = mundo;
            this.ship = ship;
            this.baus = baus;
            this.pagina = pagina;
            this.paginas = paginas;
            this.total = total;
            for (LockableLootTileEntity b : baus)
                posicoes.add(b.func_174877_v().func_185334_h());
            // Barra de páginas no fim: setas, contador do meio.
            ItemStack vidro = MenuNavio.icone(
                    "minecraft:gray_stained_glass_pane", " ");
            // Each bar slot gets its own copy, so the slots never share one stack.
            for (int i = 0; i < 9; i++)
                controles[i] = vidro.func_77946_l();
            // An arrow appears only when that page exists. Otherwise the slot keeps the glass
            // pane, and clicking it does nothing.
            if (pagina > 0)
                controles[0] = MenuNavio.icone("minecraft:arrow", "§ePágina anterior");
            controles[4] = MenuNavio.icone("minecraft:chest", "§6Porão do navio",
                    "§7" + baus.size() + " baú(s), " + total + " espaços",
                    "§7Página " + (pagina + 1) + " de " + paginas);
            if (pagina < paginas - 1)
                controles[8] = MenuNavio.icone("minecraft:arrow", "§ePróxima página");
        }

        /** Navio no mar, jogador perto e baús no lugar? */
        boolean valido(ServerPlayerEntity jogador) {
            NaviosData.Navio navio = NaviosData.get(mundo.func_73046_m()).get(ship.getId());
            // The world must be the same object as at open. Changing dimension makes the screen
            // invalid.
            if (navio == null || navio.guardado || jogador.func_71121_q() != mundo
                    || !InventarioNavio.perto(jogador, ship))
                return false;
            for (int i = 0; i < baus.size(); i++) {
                LockableLootTileEntity b = baus.get(i);
                if (b.func_145837_r() || mundo.func_175625_s(posicoes.get(i)) != b)
                    return false;
            }
            return true;
        }

        /** Slot da página (0..44) -> {índice do baú, slot dentro dele}. */
        private int[] mapa(int slot) {
            if (slot < 0 || slot >= ITENS_POR_PAGINA)
                return null;
            // Walks the chests in sorted order, subtracting each one's size. With sizes 27, 27,
            // 27: page 1, slot 10 gives idx 55, then 28, then 1, so the result is {2, 1}. Past the
            // last slot it returns null.
            int idx = pagina * ITENS_POR_PAGINA + slot;
            for (int i = 0; i < baus.size(); i++) {
                int tam = baus.get(i).func_70302_i_();
                if (idx < tam)
                    return new int[] { i, idx };
                idx -= tam;
            }
            return null;
        }

        /** O baú mapeado, se ele ainda está no lugar de verdade. */
        private LockableLootTileEntity bau(int[] m) {
            LockableLootTileEntity b = baus.get(m[0]);
            return b.func_145837_r() || mundo.func_175625_s(posicoes.get(m[0])) != b
                    ? null : b;
        }

        @Override
        public int func_70302_i_() {
            // Always 54, even on a last page that is only partly filled. Slots past the total read
            // as empty.
            return ITENS_POR_PAGINA + 9;
        }

        @Override
        public boolean func_191420_l() {
            // Only the item slots count. The bar is always filled with icons.
            for (int i = 0; i < ITENS_POR_PAGINA; i++)
                if (!func_70301_a(i).func_190926_b())
                    return false;
            return true;
        }

        @Override
        public ItemStack func_70301_a(int slot) {
            if (slot >= ITENS_POR_PAGINA && slot < ITENS_POR_PAGINA + 9)
                return controles[slot - ITENS_POR_PAGINA];
            int[] m = mapa(slot);
            if (m == null)
                return ItemStack.field_190927_a;
            LockableLootTileEntity b = bau(m);
            return b == null ? ItemStack.field_190927_a : b.func_70301_a(m[1]);
        }

        @Override
        public ItemStack func_70298_a(int slot, int count) {
            int[] m = mapa(slot);
            if (m == null)
                return ItemStack.field_190927_a;
            LockableLootTileEntity b = bau(m);
            if (b == null)
                return ItemStack.field_190927_a;
            // Each change marks the real chest dirty so its contents are saved.
            ItemStack r = b.func_70298_a(m[1], count);
            b.func_70296_d();
            return r;
        }

        @Override
        public ItemStack func_70304_b(int slot) {
            int[] m = mapa(slot);
            if (m == null)
                return ItemStack.field_190927_a;
            LockableLootTileEntity b = bau(m);
            if (b == null)
                return ItemStack.field_190927_a;
            ItemStack r = b.func_70304_b(m[1]);
            b.func_70296_d();
            return r;
        }

        @Override
        public void func_70299_a(int slot, ItemStack stack) {
            int[] m = mapa(slot);
            // Writes to the bar slots, or past the last chest slot, are dropped.
            if (m == null)
                return;
            LockableLootTileEntity b = bau(m);
            if (b == null)
                return;
            b.func_70299_a(m[1], stack);
            b.func_70296_d();
        }

        @Override
        public boolean func_94041_b(int slot, ItemStack stack) {
            int[] m = mapa(slot);
            if (m == null)
                return false;
            LockableLootTileEntity b = bau(m);
            return b != null && b.func_94041_b(m[1], stack);
        }

        @Override
        public void func_70296_d() {
            for (LockableLootTileEntity b : baus) {
                if (!b.func_145837_r())
                    b.func_70296_d();
            }
        }

        @Override
        public boolean func_70300_a(PlayerEntity player) {
            return player instanceof ServerPlayerEntity && valido((ServerPlayerEntity) player);
        }

        @Override
        public void func_174888_l() {
            // Inerte: os itens são dos baús de verdade.
        }
    }
}
