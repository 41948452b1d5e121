/*
 * Builds a three-row chest screen of display icons for the crew's ship and turns clicks on some of
 * them into actions. `abrir` finds the crew's ship, fills a 27-slot `Inventory` through
 * `preencher` and opens a container backed by that inventory. Every click goes through
 * `func_184996_a`, which never hands it to the parent, so no item moves; pickup clicks on the icon
 * grid run `acao`. After a waterline or upgrade action, `acao` re-reads the ship and refills the
 * same inventory, so the open screen shows the new values in that same click. `icone` is also used
 * by the hold screen for its page bar.
 */
package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.ArrayList;
import java.util.List;

import net.melvitro.valkyrienskiesbeyond.commands.ShipCommand;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.Inventory;
import net.minecraft.inventory.container.ChestContainer;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.inventory.container.SimpleNamedContainerProvider;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.registries.ForgeRegistries;

import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * O menu do navio: **info, linha d'água e dois upgrades** (velocidade e
 * resistência), mais o botão de chamar ou guardar o navio.
 */
public final class MenuNavio extends ChestContainer {
    /**
     * Indices into the 27-slot grid of three rows of nine: 10, 12, 14 and 16 sit on the middle row
     * and 22 is the centre of the bottom row.
     */
    private static final int SLOT_INFO = 10, SLOT_LINHA = 12, SLOT_VEL = 14, SLOT_RES = 16, SLOT_MAR = 22;

    private final ServerPlayerEntity jogador;
    /**
     * The same inventory that `preencher` filled and the open container shows; `acao` rewrites it
     * in place instead of opening a new screen.
     */
    private final Inventory icones;

    private MenuNavio(int id, PlayerInventory inv, ServerPlayerEntity jogador, Inventory icones) {
        // The row count passed here has to match the 27 slots of `icones` and the three-row
        // container type.
        super(ContainerType.field_221509_c, id, inv, icones, 3);
        this.jogador = jogador;
        this.icones = icones;
    }

    /** Abre o menu do navio da tripulação do jogador. */
    public static void abrir(ServerPlayerEntity jogador) {
        MinecraftServer server = jogador.func_184102_h();
        NaviosData.Navio navio = Estaleiro.navioDaTripulacao(server, jogador);
        if (navio == null) {
            jogador.func_145747_a(new StringTextComponent(
                    "§7Sua tripulação não tem navio. Peça a um §fcarpinteiro§7 um §dBarco Encantado§7."),
                    jogador.func_110124_au());
            return;
        }
        // 27 slots, three rows of nine, matching the grid that `preencher` fills.
        Inventory icones = new Inventory(27);
        preencher(server, icones, navio);
        jogador.func_213829_a(new SimpleNamedContainerProvider(
                (id, inv, p) -> new MenuNavio(id, inv, jogador, icones),
                new StringTextComponent("Navio de " + navio.nomeDono)));
    }

    /** Um stack de ícone com nome e lore. */
    static ItemStack icone(String itemId, String nome, String... lore) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        // An unknown item id gives a default item instead of failing, so a bad id only changes the
        // picture.
        ItemStack stack = new ItemStack(item == null ? Items.field_190931_a : item);
        stack.func_200302_a(new StringTextComponent(nome));
        // Gets or creates the display tag; each lore line is stored as serialized text, and an
        // empty lore gives an empty list.
        CompoundNBT tag = stack.func_190925_c("display");
        ListNBT lista = new ListNBT();
        for (String linha : lore)
            lista.add(StringNBT.func_229705_a_(ITextComponent.Serializer.func_150696_a(new StringTextComponent(linha))));
        tag.func_218657_a("Lore", lista);
        // Marca de ícone de menu.
        stack.func_196082_o().func_74757_a("MinelioMenu", true);
        return stack;
    }

    private static void preencher(MinecraftServer server, Inventory inv, NaviosData.Navio navio) {
        ItemStack vidro = icone("minecraft:gray_stained_glass_pane", " ");
        // Each slot gets its own copy, so no two slots share one stack instance.
        for (int i = 0; i < 27; i++)
            inv.func_70299_a(i, vidro.func_77946_l());

        // Blocks now against the `integro` count; for example 150 of 200 gives round(75.0) = 75%.
        // A count of zero or less shows 100 and avoids dividing by zero.
        int integridade = navio.integro <= 0 ? 100
                : (int) Math.round(100.0 * navio.blocos / navio.integro);
        // Sinking wins over damaged, damaged over stored, and stored over at sea.
        String situacao = navio.afundandoDesde > 0 ? "§4Naufragando"
                : navio.avariado ? "§cAvariado" : navio.guardado ? "§eGuardado" : "§aNo mar";
        inv.func_70299_a(SLOT_INFO, icone("minecraft:paper", "§6Situação do navio",
                "§7Dono: §f" + navio.nomeDono,
                "§7Situação: " + situacao,
                "§7Blocos: §f" + navio.blocos + "§7/§f" + NaviosConfig.limiteBlocos,
                "§7Integridade: §f" + integridade + "%",
                "§7Velocidade: §f" + (int) NaviosConfig.velocidadeDoTier(navio.tierVelocidade) + " blocos/s",
                "§7Resistência: §f" + Estaleiro.nomeTier(Estaleiro.Tipo.RESISTENCIA, navio.tierResistencia)));

        inv.func_70299_a(SLOT_LINHA, iconeLinha(server, navio));
        inv.func_70299_a(SLOT_VEL, iconeUpgrade(navio, Estaleiro.Tipo.VELOCIDADE, "minecraft:feather"));
        inv.func_70299_a(SLOT_RES, iconeUpgrade(navio, Estaleiro.Tipo.RESISTENCIA, "minecraft:oak_log"));

        // The label follows `guardado`, the same test `acao` uses to choose between calling and
        // storing.
        inv.func_70299_a(SLOT_MAR,
                navio.guardado
                        ? icone("minecraft:oak_boat", "§aChamar o navio", "§7Traz o navio para o mar na sua frente.",
                                "§eClique")
                        : icone("minecraft:oak_boat", "§eGuardar o navio",
                                "§7Guarda o navio (não funciona em combate).", "§eClique"));
    }

    /** A linha d'água: quanto o casco afunda além do fundo. */
    private static ItemStack iconeLinha(MinecraftServer server, NaviosData.Navio navio) {
        ShipData ship = navio(server, navio);
        // With no ship found the maximum is 0, so the shown depth is clamped to 0 as well.
        int max = ship == null ? 0 : NaviosServidor.afundarMaximo(ship);
        // A stored depth above the current maximum is shown clamped; for example `afundar` 5 with
        // a maximum of 3 shows +3.
        int afundar = Math.max(0, Math.min(navio.afundar, max));
        return icone("minecraft:heart_of_the_sea", "§bLinha d'água",
                "§7Casco abaixo da água: §f" + (afundar == 0 ? "só o fundo" : ("+" + afundar + " bloco(s)"))
                        + "§7 (máx. +" + max + ")",
                "§7Construiu a parte de baixo do casco? Afunde o",
                "§7navio até ela ficar debaixo d'água.",
                "§eClique esquerdo: §7afundar 1 bloco",
                "§eClique direito: §7subir 1 bloco");
    }

    private static ShipData navio(MinecraftServer server, NaviosData.Navio navio) {
        // Any error from the lookup gives null, which every caller here treats as having no ship.
        try {
            return VSGameUtilsKt.getShipObjectWorld(server).getQueryableShipData().getById(navio.shipId);
        } catch (Throwable erro) {
            return null;
        }
    }

    private static ItemStack iconeUpgrade(NaviosData.Navio navio, Estaleiro.Tipo tipo, String itemId) {
        int tier = Estaleiro.tierAtual(navio, tipo);
        long custo = Estaleiro.custoProximo(navio, tipo);
        List<String> lore = new ArrayList<>();
        lore.add("§7Atual: §f" + (tier == 0 ? "sem upgrade" : Estaleiro.nomeTier(tipo, tier)));
        // A negative cost means there is no next tier.
        if (custo < 0) {
            lore.add("§aNo máximo!");
        } else {
            lore.add("§7Próximo: §f" + Estaleiro.nomeTier(tipo, tier + 1) + "§7 por §6" + custo + " Belly");
            lore.add("§7Precisa estar em §fWater 7§7 com um");
            // For example, at tier 1 with 5 levels per tier the next tier asks for level 10; the
            // floor of 1 keeps the level positive.
            lore.add("§fCarpinteiro nível " + Math.max(1, (tier + 1) * NaviosConfig.nivelCarpinteiroPorTier) + "+§7 por perto.");
            if (tipo == Estaleiro.Tipo.RESISTENCIA)
                lore.add("§8O último tier, Madeira de Adão, deixa o navio");
            if (tipo == Estaleiro.Tipo.RESISTENCIA)
                lore.add("§8imune a explosões e habilidades.");
            lore.add("§eClique para comprar");
        }
        return icone(itemId, "§6Upgrade de " + tipo.nome, lore.toArray(new String[0]));
    }

    @Override
    public ItemStack func_184996_a(int slotId, int dragType, ClickType clickType, PlayerEntity player) {
        NaviosServidor.marcarClique(jogador);
        // Only plain pickup clicks on the 27 icon slots act; higher ids are the player's own
        // inventory. `dragType` carries the mouse button.
        if (slotId >= 0 && slotId < 27 && clickType == ClickType.PICKUP)
            acao(slotId, dragType);
        // The click is never passed to the parent, so the container state is sent back to undo
        // what the client already showed, including the icons `acao` may have just rewritten.
        this.func_75142_b();
        jogador.func_71120_a(this);
        return ItemStack.field_190927_a;
    }

    private void acao(int slotId, int botao) {
        MinecraftServer server = jogador.func_184102_h();
        if (slotId == SLOT_LINHA) {
            NaviosData.Navio navio = Estaleiro.navioDaTripulacao(server, jogador);
            ShipData ship = navio == null ? null : navio(server, navio);
            if (navio == null || ship == null)
                return;
            int max = NaviosServidor.afundarMaximo(ship);
            int atual = Math.max(0, Math.min(navio.afundar, max));
            // Button 1 (right) raises by one and any other button lowers. With a maximum of 3,
            // depth 3 plus a left click stays 3 and shows the limit message; depth 0 plus a right
            // click stays 0 and shows the already-highest message.
            int novo = Math.max(0, Math.min(max, atual + (botao == 1 ? -1 : 1)));
            if (novo == atual) {
                jogador.func_146105_b(new StringTextComponent(botao == 1 ? "§eO navio já está no mais alto."
                        : "§eLimite: o navio precisa de pelo menos 2 blocos fora d'água e no máximo 60% do casco submerso."), true);
            } else {
                navio.afundar = novo;
                NaviosData.get(server).sujo();
                jogador.func_146105_b(new StringTextComponent(
                        "§bLinha d'água: " + (novo == 0 ? "só o fundo do casco" : ("+" + novo + " bloco(s)"))), true);
            }
        } else if (slotId == SLOT_VEL || slotId == SLOT_RES) {
            // `comprar` returns an error text to show, or null when the purchase went through.
            String erro = Estaleiro.comprar(jogador,
                    slotId == SLOT_VEL ? Estaleiro.Tipo.VELOCIDADE : Estaleiro.Tipo.RESISTENCIA);
            if (erro != null) {
                jogador.func_145747_a(new StringTextComponent(erro), jogador.func_110124_au());
            }
        } else if (slotId == SLOT_MAR) {
            // Fecha o menu e chama ou guarda o navio, conforme a situação.
            NaviosData.Navio atual = Estaleiro.navioDaTripulacao(server, jogador);
            // The ship is looked up before the screen closes; `chamar` and `guardar` run with the
            // menu already shut.
            this.jogador.func_71053_j();
            if (atual != null) {
                if (atual.guardado)
                    ShipCommand.chamar(this.jogador);
                else
                    ShipCommand.guardar(this.jogador);
            }
            // Returns before the refill, since this menu is closed.
            return;
        } else
            return;
        // Reads the ship again after the action so the refilled icons show its current values.
        NaviosData.Navio navio = Estaleiro.navioDaTripulacao(server, jogador);
        if (navio != null)
            preencher(server, icones, navio);
    }

    @Override
    public ItemStack func_82846_b(PlayerEntity playerIn, int index) {
        // Shift-clicks move nothing in either direction.
        return ItemStack.field_190927_a; // os ícones não se movem
    }

    @Override
    public boolean func_75145_c(PlayerEntity playerIn) {
        // Unlike the hold, this screen stays open without any ship or distance check, for as long
        // as the same player is alive.
        return playerIn == jogador && playerIn.func_70089_S();
    }
}
