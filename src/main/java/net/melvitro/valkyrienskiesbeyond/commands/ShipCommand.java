/*
 * Implements the /navio and /ship chat commands for crew ships: players view their crew's ship,
 * call it to sea, store it, buy upgrades and get carpenter repairs, while operators get an admin
 * subtree to list, store, repair, remove, adopt, launch, move, tune, inspect and steer ships. Each
 * handler reads the crew record (NaviosData.Navio) from NaviosData and, where the physical ship
 * matters, looks it up by the same numeric id in Valkyrien Skies. Checks run before any change, so
 * a failed command leaves the record as it was. After changing fields, a handler calls sujo() on
 * NaviosData. Handlers return 1 on success and 0 on a refused action; the admin list returns the
 * number of ships.
 */
package net.melvitro.valkyrienskiesbeyond.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.UUID;

import net.melvitro.valkyrienskiesbeyond.clima.Vento;
import net.melvitro.valkyrienskiesbeyond.fix.Desempenho;
import net.melvitro.valkyrienskiesbeyond.fix.DragReset;
import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.melvitro.valkyrienskiesbeyond.navios.BarcoEncantadoItem;
import net.melvitro.valkyrienskiesbeyond.navios.BoiaMinelio;
import net.melvitro.valkyrienskiesbeyond.navios.CalmBeltZonas;
import net.melvitro.valkyrienskiesbeyond.navios.Estaleiro;
import net.melvitro.valkyrienskiesbeyond.navios.Integracoes;
import net.melvitro.valkyrienskiesbeyond.navios.MenuNavio;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosConfig;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosServidor;
import net.melvitro.valkyrienskiesbeyond.navios.Registro;
import net.melvitro.valkyrienskiesbeyond.ship.VSPhysicsAccess;
import net.melvitro.valkyrienskiesbeyond.ship.ValkyrienShipAccess;
import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.BlockPosArgument;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipObjectServer;
import org.valkyrienskies.core.pipelines.VSPipeline;
import org.valkyrienskies.eureka.ship.EurekaShipControl;
import org.valkyrienskies.mod.api.SeatedControllingPlayer;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Comandos /navio e /ship. Todo mundo: use /navio menu.
 * Administração (permissão nível 2): /navio admin ...
 */
public final class ShipCommand {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ShipCommand() {
    }

    /**
     * Called with the server's dispatcher; registers one identical command tree under each of the
     * roots "navio" and "ship".
     */
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // montar runs once per root, so each root gets its own freshly built node tree rather than
        // sharing builder instances.
        for (String raiz : new String[]{"navio", "ship"}) {
            dispatcher.register(montar(raiz));
        }
    }

    private static LiteralArgumentBuilder<CommandSource> montar(String raiz) {
        // The bare root runs the same handler as "info". "chamar"/"call" and "guardar"/"store" are
        // aliases for the same handlers. The player-facing branches pass the source's player
        // straight to the handler, and the admin branch is gated by the requires predicate.
        return Commands.func_197057_a(raiz)
                .executes(c -> info(c.getSource().func_197035_h()))
                .then(Commands.func_197057_a("info").executes(c -> info(c.getSource().func_197035_h())))
                .then(Commands.func_197057_a("menu").executes(c -> {
                    // Opening the menu has no failure path here, so the branch always reports
                    // success.
                    MenuNavio.abrir(c.getSource().func_197035_h());
                    return 1;
                }))
                .then(Commands.func_197057_a("porao").executes(c -> {
                    // The old hold subcommand stays registered but only tells the player that ship
                    // chests now carry the cargo.
                    msg(c.getSource().func_197035_h(),
                            "§7O porão foi removido: guarde as coisas nos baús do próprio navio. Eles vão junto quando o navio é guardado.");
                    return 1;
                }))
                .then(Commands.func_197057_a("melhorar")
                        .then(Commands.func_197057_a("velocidade").executes(c -> melhorar(c.getSource().func_197035_h(), Estaleiro.Tipo.VELOCIDADE)))
                        .then(Commands.func_197057_a("resistencia").executes(c -> melhorar(c.getSource().func_197035_h(), Estaleiro.Tipo.RESISTENCIA))))
                .then(Commands.func_197057_a("chamar").executes(c -> chamar(c.getSource().func_197035_h())))
                .then(Commands.func_197057_a("call").executes(c -> chamar(c.getSource().func_197035_h())))
                .then(Commands.func_197057_a("guardar").executes(c -> guardar(c.getSource().func_197035_h())))
                .then(Commands.func_197057_a("store").executes(c -> guardar(c.getSource().func_197035_h())))
                .then(Commands.func_197057_a("reparar")
                        .then(Commands.func_197056_a("jogador", EntityArgument.func_197096_c())
                                .executes(c -> reparar(c.getSource().func_197035_h(), EntityArgument.func_197089_d(c, "jogador")))))
                .then(Commands.func_197057_a("admin")
                        .requires(src -> src.func_197034_c(2))
                        .then(Commands.func_197057_a("lista").executes(c -> adminLista(c.getSource())))
                        .then(Commands.func_197057_a("recarregar").executes(c -> {
                            // The config is reloaded before the calm-belt zones, and only after
                            // both are loaded are the zone lists copied into Vento.
                            NaviosConfig.carregar();
                            CalmBeltZonas.carregar();
                            // The wind takes the new lists, as at server start.
                            Vento.calmas = CalmBeltZonas.zonasLista();
                            Vento.calmasExcecoes = CalmBeltZonas.excecoesLista();
                            // The true flag sends this confirmation to other operators as well,
                            // like every admin change below; read-only admin output passes false.
                            c.getSource().func_197030_a(new StringTextComponent("§aConfig de navios recarregada."), true);
                            return 1;
                        }))
                        .then(Commands.func_197057_a("guardar")
                                .then(Commands.func_197056_a("id", LongArgumentType.longArg())
                                        .executes(c -> adminGuardar(c.getSource(), LongArgumentType.getLong(c, "id")))))
                        .then(Commands.func_197057_a("reparar")
                                .then(Commands.func_197056_a("id", LongArgumentType.longArg())
                                        .executes(c -> adminReparar(c.getSource(), LongArgumentType.getLong(c, "id")))))
                        .then(Commands.func_197057_a("remover")
                                .then(Commands.func_197056_a("id", LongArgumentType.longArg())
                                        .executes(c -> adminRemover(c.getSource(), LongArgumentType.getLong(c, "id")))))
                        .then(Commands.func_197057_a("adotar")
                                .then(Commands.func_197056_a("id", LongArgumentType.longArg())
                                        .then(Commands.func_197056_a("jogador", EntityArgument.func_197096_c())
                                                .executes(c -> adminAdotar(c.getSource(), LongArgumentType.getLong(c, "id"),
                                                        EntityArgument.func_197089_d(c, "jogador"))))))
                        .then(Commands.func_197057_a("lancar")
                                .then(Commands.func_197056_a("pos", BlockPosArgument.func_197276_a())
                                        .executes(c -> adminLancar(c.getSource(), BlockPosArgument.func_197274_b(c, "pos")))))
                        .then(Commands.func_197057_a("trazer")
                                .then(Commands.func_197056_a("id", LongArgumentType.longArg())
                                        .then(Commands.func_197056_a("pos", BlockPosArgument.func_197276_a())
                                                .executes(c -> adminTrazer(c.getSource(), LongArgumentType.getLong(c, "id"),
                                                        BlockPosArgument.func_197274_b(c, "pos"))))))
                        .then(Commands.func_197057_a("tier")
                                .then(Commands.func_197056_a("id", LongArgumentType.longArg())
                                        .then(Commands.func_197056_a("velocidade", IntegerArgumentType.integer(0, 20))
                                                .then(Commands.func_197056_a("resistencia", IntegerArgumentType.integer(0, 20))
                                                        .executes(c -> adminTier(c.getSource(),
                                                                LongArgumentType.getLong(c, "id"),
                                                                IntegerArgumentType.getInteger(c, "velocidade"),
                                                                IntegerArgumentType.getInteger(c, "resistencia")))))))
                        .then(Commands.func_197057_a("pilotar")
                                .then(Commands.func_197056_a("id", LongArgumentType.longArg())
                                        .then(Commands.func_197056_a("frente", FloatArgumentType.floatArg(-1f, 1f))
                                                .then(Commands.func_197056_a("lado", FloatArgumentType.floatArg(-1f, 1f))
                                                        .executes(c -> adminPilotar(c.getSource(),
                                                                LongArgumentType.getLong(c, "id"),
                                                                FloatArgumentType.getFloat(c, "frente"),
                                                                FloatArgumentType.getFloat(c, "lado")))))))
                        .then(Commands.func_197057_a("desempenho")
                                .executes(c -> adminDesempenho(c.getSource())))
                        .then(Commands.func_197057_a("estado")
                                .then(Commands.func_197056_a("id", LongArgumentType.longArg())
                                        .executes(c -> adminEstado(c.getSource(), LongArgumentType.getLong(c, "id")))))
                        .then(Commands.func_197057_a("dar")
                                .then(Commands.func_197056_a("jogador", EntityArgument.func_197096_c())
                                        .executes(c -> adminDar(c.getSource(), EntityArgument.func_197089_d(c, "jogador"))))));
    }

    // ----- helpers -----

    static NaviosData.Navio daTripulacao(MinecraftServer server, UUID jogador) {
        // Finds the ship of the given player's crew, or null when the crew has none; info, chamar,
        // guardar and reparar all start from this lookup.
        return NaviosData.get(server).daTripulacao(server, jogador);
    }

    private static ShipData ship(MinecraftServer server, long shipId) {
        // Looks up the Valkyrien Skies ship by id in the server world returned by func_241755_D_;
        // callers treat null as "ship does not exist".
        return ValkyrienShipAccess.getShipById(server.func_241755_D_(), shipId);
    }

    private static void msg(ServerPlayerEntity player, String texto) {
        // Sends the text only to this player, with the player's own UUID passed as the sender.
        player.func_145747_a(new StringTextComponent(texto), player.func_110124_au());
    }

    private static String status(NaviosData.Navio n) {
        // The checks have a fixed precedence: a sinking ship is reported as sinking even if it is
        // also damaged, and a damaged ship is reported as damaged whatever its stored flag says.
        if (n.afundandoDesde > 0) return "§4Naufragando";
        if (n.avariado) return "§cAvariado (precisa de carpinteiro)";
        return n.guardado ? "§eGuardado" : "§aNo mar";
    }

    // ----- /navio info -----

    private static int info(ServerPlayerEntity player) {
        MinecraftServer server = player.func_184102_h();
        NaviosData.Navio navio = daTripulacao(server, player.func_110124_au());
        if (navio == null) {
            msg(player, "§7Sua tripulação não tem navio. Peça a um §fcarpinteiro§7 um §dBarco Encantado§7.");
            return 1;
        }
        // Integrity is current blocks over the integro baseline, rounded. For example, 90 blocks
        // with integro 120 gives 75%. An integro of 0 or less shows 100% and avoids dividing by
        // zero.
        int integridade = navio.integro <= 0 ? 100 : (int) Math.round(100.0 * navio.blocos / navio.integro);
        msg(player, "§6----- Navio da tripulação -----");
        msg(player, "§7Dono: §f" + navio.nomeDono + "   §7ID: §f" + navio.shipId);
        msg(player, "§7Situação: " + status(navio));
        msg(player, "§7Blocos: §f" + navio.blocos + "§7/§f" + NaviosConfig.limiteBlocos
                + "   §7Integridade: §f" + integridade + "%");
        // The configured speed for the tier is cast to int, so a value such as 7.8 b/s is shown as
        // 7.
        msg(player, "§7Velocidade: §f"
                + (int) NaviosConfig.velocidadeDoTier(navio.tierVelocidade) + " b/s §7(tier "
                + navio.tierVelocidade + "/" + NaviosConfig.tiersVelocidade + ")"
                + "   §7Resistência: §ftier " + navio.tierResistencia);
        return 1;
    }

    private static int melhorar(ServerPlayerEntity player, Estaleiro.Tipo tipo) {
        // Estaleiro.comprar does the purchase and returns null on success or a ready-made message
        // on failure, which is passed to the player as is.
        String erro = Estaleiro.comprar(player, tipo);
        if (erro != null) {
            msg(player, erro);
            return 0;
        }
        return 1;
    }

    // ----- /navio chamar -----

    public static int chamar(ServerPlayerEntity player) {
        // Brings the crew's stored ship back into the world in front of the player. It refuses, in
        // this order, when there is no ship, the ship is damaged, the ship is sinking, the ship is
        // already at sea, it is missing from Valkyrien Skies, or it is in another dimension.
        MinecraftServer server = player.func_184102_h();
        NaviosData.Navio navio = daTripulacao(server, player.func_110124_au());
        if (navio == null) {
            msg(player, "§cSua tripulação não tem navio.");
            return 0;
        }
        if (navio.avariado) {
            // The hint names the calling player because a carpenter's /navio reparar takes a crew
            // member and resolves that member's crew.
            msg(player, "§cO navio está avariado. Um carpinteiro precisa usar §f/navio reparar "
                    + player.func_146103_bH().getName() + "§c.");
            return 0;
        }
        if (navio.afundandoDesde > 0) {
            msg(player, "§cO navio está naufragando.");
            return 0;
        }
        if (!navio.guardado) {
            msg(player, "§cO navio já está no mar. Guarde-o antes com §f/navio guardar§c.");
            return 0;
        }
        ShipData ship = ship(server, navio.shipId);
        if (ship == null) {
            msg(player, "§cO navio não foi encontrado. Avise um administrador (ID " + navio.shipId + ").");
            return 0;
        }
        // Checked before deploying so a ship is never placed in a world other than the one its
        // data belongs to.
        if (!ValkyrienShipAccess.sameDimension(ship, player.func_71121_q())) {
            msg(player, "§cO navio é de outra dimensão. Volte para lá para chamá-lo.");
            return 0;
        }
        // On failure, deployShip leaves a reason in the static ultimoMotivo; a null or empty
        // reason falls back to the generic "no free open sea" text.
        if (!ValkyrienShipAccess.deployShip(player, ship)) {
            String motivo = ValkyrienShipAccess.ultimoMotivo;
            msg(player, "§c" + (motivo == null || motivo.isEmpty() ? "Não há mar aberto livre na sua frente." : motivo));
            return 0;
        }
        // The record is updated only after a successful deploy, so a failed call leaves the ship
        // still marked as stored; ultimaPresenca is set to the current server time.
        navio.guardado = false;
        navio.ultimaPresenca = NaviosServidor.agora(server);
        NaviosData.get(server).sujo();
        msg(player, "§aNavio chamado!");
        return 1;
    }

    // ----- /navio guardar -----

    public static int guardar(ServerPlayerEntity player) {
        MinecraftServer server = player.func_184102_h();
        // Stores the crew's ship while it is at sea and out of combat. It refuses when there is no
        // ship, it is already stored, it is sinking, the combat timer is running, the ship is
        // missing, or storing fails.
        NaviosData.Navio navio = daTripulacao(server, player.func_110124_au());
        if (navio == null) {
            msg(player, "§cSua tripulação não tem navio.");
            return 0;
        }
        if (navio.guardado) {
            msg(player, "§cO navio já está guardado.");
            return 0;
        }
        if (navio.afundandoDesde > 0) {
            msg(player, "§cNão dá para guardar um navio que está naufragando.");
            return 0;
        }
        long agora = NaviosServidor.agora(server);
        // The combat window is minutosCombate × 1200 ticks, and the divisions by 20 turn ticks
        // into seconds. For example, with 2 minutes the window is 2400 ticks. Damage 600 ticks ago
        // leaves (2400−600)/20 = 90 s to wait, with 30 s passed. An ultimoDano of 0 disables the
        // check.
        if (navio.ultimoDano > 0 && agora - navio.ultimoDano < NaviosConfig.minutosCombate * 1200L) {
            long segundos = (NaviosConfig.minutosCombate * 1200L - (agora - navio.ultimoDano)) / 20L;
            long passados = (agora - navio.ultimoDano) / 20L;
            // The damage cause and elapsed time are added only when motivoDano is non-empty.
            String ultimo = navio.motivoDano == null || navio.motivoDano.isEmpty() ? "" : " §7(" + navio.motivoDano + ", há " + passados + " s)";
            msg(player, "§cO navio está em combate" + ultimo + "§c. Espere " + segundos + " s sem levar dano para guardá-lo.");
            return 0;
        }
        ShipData ship = ship(server, navio.shipId);
        if (ship == null) {
            msg(player, "§cO navio não foi encontrado.");
            return 0;
        }
        // The player path stores through ValkyrienShipAccess.storeShip with the player, while the
        // admin paths use NaviosServidor.guardar.
        if (!ValkyrienShipAccess.storeShip(player, ship)) {
            msg(player, "§cNão foi possível guardar o navio.");
            return 0;
        }
        // As in chamar, the flag flips only after the physical store has succeeded.
        navio.guardado = true;
        NaviosData.get(server).sujo();
        msg(player, "§aNavio guardado. §7Use §f/navio chamar§7 para trazê-lo de volta.");
        return 1;
    }

    // ----- /navio reparar (carpinteiro, paga Belly) -----

    private static int reparar(ServerPlayerEntity carpinteiro, ServerPlayerEntity alvo) throws CommandSyntaxException {
        // Run by a carpenter on behalf of a target player. The target's crew ship must be damaged,
        // and the carpenter pays custoReparoBelly before anything changes.
        if (!Integracoes.carpinteiro(carpinteiro)) {
            msg(carpinteiro, "§cSó um carpinteiro pode reparar navios.");
            return 0;
        }
        MinecraftServer server = carpinteiro.func_184102_h();
        NaviosData.Navio navio = daTripulacao(server, alvo.func_110124_au());
        // A crew with no ship and a crew whose ship is not damaged get the same refusal.
        if (navio == null || !navio.avariado) {
            msg(carpinteiro, "§cA tripulação de " + alvo.func_146103_bH().getName() + " não tem navio avariado.");
            return 0;
        }
        // Payment is taken before the repair, so a failed charge leaves the ship damaged and
        // nothing is spent.
        if (!Integracoes.cobrar(carpinteiro, NaviosConfig.custoReparoBelly)) {
            msg(carpinteiro, "§cO reparo custa §f" + NaviosConfig.custoReparoBelly + " Belly§c e você não tem o suficiente.");
            return 0;
        }
        // Unlike adminReparar, this clears only the damaged flag and leaves afundandoDesde as it
        // is.
        navio.avariado = false;
        // Resets the integrity baseline to the current block count, so info then shows 100%. For
        // example, 90 blocks gives integro 90. The max with 1 keeps the baseline positive for a
        // ship with no blocks.
        navio.integro = Math.max(navio.blocos, 1);
        NaviosData.get(server).sujo();
        msg(carpinteiro, "§aNavio reparado.");
        msg(alvo, "§aO carpinteiro §f" + carpinteiro.func_146103_bH().getName() + "§a reparou o navio da sua tripulação. §7Use §f/navio chamar§7.");
        return 1;
    }

    // ----- /navio admin … -----

    private static int adminLista(CommandSource source) {
        // Lists every registered ship, one line each, with blocks shown as current/baseline; the
        // output goes only to the caller.
        MinecraftServer server = source.func_197028_i();
        int total = 0;
        for (NaviosData.Navio n : NaviosData.get(server).todos()) {
            source.func_197030_a(new StringTextComponent("§7#" + n.shipId + " §f" + n.nomeDono
                    + " §7- " + status(n) + " §7- " + n.blocos + "/" + n.integro + " blocos, vel "
                    + n.tierVelocidade + ", res " + n.tierResistencia), false);
            total++;
        }
        source.func_197030_a(new StringTextComponent("§6" + total + " navio(s) registrados."), false);
        // Returns the count, so an empty registry yields 0 after printing "0 navio(s)".
        return total;
    }

    private static int adminGuardar(CommandSource source, long id) {
        MinecraftServer server = source.func_197028_i();
        NaviosData dados = NaviosData.get(server);
        NaviosData.Navio navio = dados.get(id);
        // Both the registry entry and the Valkyrien Skies ship must exist; either missing gives
        // the same "not found" error.
        ShipData ship = ship(server, id);
        if (navio == null || ship == null) {
            source.func_197021_a(new StringTextComponent("Navio " + id + " não encontrado."));
            return 0;
        }
        // Stores through NaviosServidor.guardar with a reason string naming the admin source, and
        // skips the combat and state checks that the player path applies.
        NaviosServidor.guardar(server, dados, navio, ship, "admin " + source.func_197037_c());
        source.func_197030_a(new StringTextComponent("§aNavio " + id + " guardado."), true);
        return 1;
    }

    private static int adminReparar(CommandSource source, long id) {
        MinecraftServer server = source.func_197028_i();
        // Works on the registry only and needs no Valkyrien Skies ship, so it can repair the
        // record of a ship that is not loaded.
        NaviosData.Navio navio = NaviosData.get(server).get(id);
        if (navio == null) {
            source.func_197021_a(new StringTextComponent("Navio " + id + " não encontrado."));
            return 0;
        }
        navio.avariado = false;
        // Also clears the sinking timestamp, so a sinking ship is restored as well; status then
        // reports it as stored or at sea.
        navio.afundandoDesde = 0L;
        navio.integro = Math.max(navio.blocos, 1);
        NaviosData.get(server).sujo();
        source.func_197030_a(new StringTextComponent("§aNavio " + id + " reparado."), true);
        return 1;
    }

    private static int adminRemover(CommandSource source, long id) {
        MinecraftServer server = source.func_197028_i();
        NaviosData dados = NaviosData.get(server);
        NaviosData.Navio navio = dados.get(id);
        ShipData ship = ship(server, id);
        // A ship that is at sea, registered and present in Valkyrien Skies is stored first, so the
        // physical ship is not left in the world without a record.
        if (navio != null && ship != null && !navio.guardado) {
            NaviosServidor.guardar(server, dados, navio, ship, "removido do registro por admin");
        }
        // The entry is removed whether or not it existed, and the command reports success even for
        // an unknown id.
        dados.remover(id);
        source.func_197030_a(new StringTextComponent("§aNavio " + id + " tirado do registro (a tripulação pode fazer outro)."), true);
        return 1;
    }

    private static int adminAdotar(CommandSource source, long id, ServerPlayerEntity dono) {
        MinecraftServer server = source.func_197028_i();
        NaviosData dados = NaviosData.get(server);
        // Adoption requires the physical ship, but not an existing registry entry.
        if (ship(server, id) == null) {
            source.func_197021_a(new StringTextComponent("Navio " + id + " não existe no VS."));
            return 0;
        }
        NaviosData.Navio navio = dados.get(id);
        if (navio == null) {
            // A ship with no entry gets a new one owned by the chosen player, stamped with the
            // current server time.
            navio = dados.criar(id, dono.func_110124_au(), dono.func_146103_bH().getName(), NaviosServidor.agora(server));
            // contagemPendente is set only on newly created entries.
            navio.contagemPendente = true;
        } else {
            // An existing entry keeps its tiers, blocks and state; only the owner UUID and owner
            // name change.
            navio.dono = dono.func_110124_au();
            navio.nomeDono = dono.func_146103_bH().getName();
        }
        dados.sujo();
        source.func_197030_a(new StringTextComponent("§aNavio " + id + " agora é da tripulação de "
                + navio.nomeDono + "."), true);
        return 1;
    }

    private static int adminLancar(CommandSource source, BlockPos pos) {
        ServerWorld world = source.func_197023_e();
        // The site is validated with the same NORTH facing that construir uses below, so
        // validation and construction agree on orientation.
        String erro = BarcoEncantadoItem.verificarLocal(world, pos, Direction.NORTH);
        if (erro != null) {
            source.func_197021_a(new StringTextComponent(erro));
            return 0;
        }
        UUID dono;
        String nome;
        // When run by a player, that player owns the new ship; any other source gets a synthetic
        // owner named "Admin".
        if (source.func_197022_f() instanceof ServerPlayerEntity) {
            ServerPlayerEntity p = (ServerPlayerEntity) source.func_197022_f();
            dono = p.func_110124_au();
            nome = p.func_146103_bH().getName();
        } else {
            // The UUID is derived from a fixed prefix plus System.nanoTime(), so each console
            // launch gets a different owner UUID and therefore a separate crew record.
            dono = UUID.nameUUIDFromBytes(("navio-admin-" + System.nanoTime()).getBytes());
            nome = "Admin";
        }
        // Construction happens only after verificarLocal returned null. The ship is then
        // registered to the chosen owner, and its new id is reported.
        ShipData ship = BarcoEncantadoItem.construir(world, pos, Direction.NORTH);
        BarcoEncantadoItem.registrar(world, ship, dono, nome);
        source.func_197030_a(new StringTextComponent("§aNavio " + ship.getId()
                + " lançado em  " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p()), true);
        return 1;
    }

    /**
     * Teleports an existing Valkyrien Skies ship to the block position. It clears its stored flag
     * if the ship is registered, and works even for ships with no registry entry.
     */
    private static int adminTrazer(CommandSource source, long id, BlockPos pos) {
        MinecraftServer server = source.func_197028_i();
        NaviosData dados = NaviosData.get(server);
        ShipData ship = ship(server, id);
        if (ship == null) {
            source.func_197021_a(new StringTextComponent("Navio " + id + " não existe no VS."));
            return 0;
        }
        ServerWorld world = source.func_197023_e();
        // The rotation passed to the teleport is the result of ValkyrienShipAccess.soYaw applied
        // to the ship's current ship-to-world rotation.
        Quaterniond rot = ValkyrienShipAccess.soYaw(ship.getShipTransform()
                .getShipCoordinatesToWorldCoordinatesRotation());
        // limparAoRedor is given the ship's AABB taken before the teleport, so it acts around the
        // ship's current location rather than the destination.
        DragReset.limparAoRedor(world, id, ship.getShipAABB());
        // The target is the centre of the block, e.g. pos 10 64 −3 becomes 10.5, 64.5, −2.5. The
        // last argument tells PhysicsBridge whether the ship is loaded in this world.
        PhysicsBridge.teleport(ship,
                new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5),
                rot, false, ValkyrienShipAccess.isLoaded(world, ship));
        // The registry is updated only if the ship is registered, and the teleport still happens
        // for an unregistered ship.
        NaviosData.Navio navio = dados.get(id);
        if (navio != null) {
            navio.guardado = false;
            navio.ultimaPresenca = NaviosServidor.agora(server);
            dados.sujo();
        }
        source.func_197030_a(new StringTextComponent("§aNavio " + id + " trazido."), true);
        return 1;
    }

    private static int adminTier(CommandSource source, long id, int velocidade, int resistencia) {
        NaviosData.Navio navio = NaviosData.get(source.func_197028_i()).get(id);
        if (navio == null) {
            source.func_197021_a(new StringTextComponent("Navio " + id + " não encontrado."));
            return 0;
        }
        // The argument range 0–20 is further capped at the number of configured cost entries. For
        // example, with five speed costs a request for 8 becomes tier 5.
        navio.tierVelocidade = Math.min(velocidade, NaviosConfig.custoVelocidade.length);
        navio.tierResistencia = Math.min(resistencia, NaviosConfig.custoResistencia.length);
        NaviosData.get(source.func_197028_i()).sujo();
        source.func_197030_a(new StringTextComponent("§aNavio " + id + ": velocidade tier "
                + navio.tierVelocidade + ", resistência tier " + navio.tierResistencia + "."), true);
        return 1;
    }

    /** Diagnóstico de performance: o que o servidor mediu desde a última leitura. */
    private static int adminDesempenho(CommandSource source) {
        // Starts as "-" and keeps that value when the pipeline is null or any Throwable is raised
        // while reading physics TPS.
        String fisTps = "-";
        try {
            VSPipeline p = VSPhysicsAccess.getPipeline();
            if (p != null) fisTps = String.format(Locale.ROOT, "%.1f", p.computePhysTps());
        } catch (Throwable ignored) {
            // fisTps fica "-"
        }
        // Counts the ship objects of the same world used by ship(), not every world.
        int navios = VSGameUtilsKt
                .getShipObjectWorld(source.func_197028_i().func_241755_D_()).getShipObjects().size();
        source.func_197030_a(new StringTextComponent(
                "§6[Navios] desempenho desde a ultima leitura:"), false);
        source.func_197030_a(new StringTextComponent("§7Tick do servidor (sistema de navios): §f"
                + Desempenho.media(Desempenho.TICK_NANOS, Desempenho.TICKS)
                + "§7 por tick"), false);
        source.func_197030_a(new StringTextComponent("§7Contagem de blocos: §f"
                + Desempenho.media(Desempenho.BLOCO_NANOS, Desempenho.BLOCO_CHAMADAS)
                + "§7 por bloco (" + Desempenho.BLOCO_CHAMADAS.get()
                + " trocas)"), false);
        source.func_197030_a(new StringTextComponent("§7Fisica (tarefas+higiene): §f"
                + Desempenho.media(Desempenho.FISICA_NANOS, Desempenho.FISICA_TICKS)
                + "§7 por tick de fisica; boia: §f"
                + Desempenho.media(Desempenho.BOIA_NANOS, Desempenho.BOIA_CHAMADAS)
                + "§7 por navio"), false);
        source.func_197030_a(new StringTextComponent("§7TPS da fisica do VS: §f" + fisTps
                + "§7   navios carregados: §f" + navios), false);
        // All counters are zeroed after printing, so the next call covers only the time since this
        // one.
        Desempenho.zerar();
        return 1;
    }

    private static int adminEstado(CommandSource source, long id) {
        MinecraftServer server = source.func_197028_i();
        // The Valkyrien Skies ship is required, while the registry entry and buoy may be absent.
        // Missing registry fields print "-", a missing buoy prints boia=false and alvoY=NaN, and a
        // null AABB or voxel box prints NaN or "null".
        NaviosData.Navio navio = NaviosData.get(server).get(id);
        ShipData ship = ship(server, id);
        if (ship == null) {
            source.func_197021_a(new StringTextComponent("Navio " + id + " não existe no VS."));
            return 0;
        }
        Vector3dc pos = ship.getShipTransform().getShipPositionInWorldCoordinates();
        Vector3dc vel = ship.getPhysicsData().getLinearVelocity();
        BoiaMinelio boia = NaviosServidor.boia(id);
        AABBdc box = ship.getShipAABB();
        AABBic voxel = ship.getShipVoxelAABB();
        // Everything goes into one key=value line with Locale.ROOT, so decimals always use a dot
        // regardless of the server locale.
        String linha = String.format(Locale.ROOT,
                "ESTADO id=%d pos=%.3f,%.3f,%.3f vel=%.3f,%.3f,%.3f massa=%.1f fundo=%.3f estatico=%s blocos=%s integro=%s guardado=%s avariado=%s afundando=%s boia=%s agua=%s alvoY=%.3f voxel=%s",
                id, pos.x(), pos.y(), pos.z(), vel.x(), vel.y(), vel.z(),
                ship.getInertiaData().getShipMass(),
                box == null ? Double.NaN : box.minY(), ship.isStatic(),
                navio == null ? "-" : String.valueOf(navio.blocos), navio == null ? "-" : String.valueOf(navio.integro),
                navio == null ? "-" : String.valueOf(navio.guardado), navio == null ? "-" : String.valueOf(navio.avariado),
                navio == null ? "-" : String.valueOf(navio.afundandoDesde > 0), boia != null,
                boia != null && boia.temAgua, boia == null ? Double.NaN : boia.alvoY,
                voxel == null ? "null" : voxel.minX() + ","
                        + voxel.minY() + "," + voxel.minZ() + ".."
                        + voxel.maxX() + "," + voxel.maxY() + ","
                        + voxel.maxZ());
        // Helms come from the EurekaShipControl attachment; a ship without it prints
        // "sem-controle" instead of a helm count.
        EurekaShipControl ctrl = ship.getAttachment(EurekaShipControl.class);
        linha += " timoes=" + (ctrl == null ? "sem-controle" : String.valueOf(ctrl.getHelms()))
                + " velAlvo="
                + NaviosServidor.velocidade(id);
        // The balloon count is computed from the ship, and crew and owner come from the registry
        // entry.
        linha += " baloes=" + NaviosServidor.baloes(ship)
                + " tripulacao=" + (navio == null ? "-" : navio.tripulacao)
                + " dono=" + (navio == null ? "-" : navio.nomeDono);
        source.func_197030_a(new StringTextComponent(linha), false);
        return 1;
    }

    /** Anexa ou remove o controle simulado num navio carregado. */
    private static int adminPilotar(CommandSource source, long id, float frente, float lado) {
        // Only ships currently loaded as server ship objects can be steered; a ship that exists
        // but is unloaded is refused.
        ShipObjectServer obj = VSGameUtilsKt
                .getShipObjectWorld(source.func_197028_i().func_241755_D_()).getShipObjects().get(id);
        if (obj == null) {
            source.func_197021_a(new StringTextComponent("Navio " + id + " não está carregado."));
            return 0;
        }
        // Both inputs at exactly 0 remove the attachment and end the simulated control instead of
        // attaching a zero input.
        if (frente == 0f && lado == 0f) {
            obj.setAttachment(SeatedControllingPlayer.class, null);
        } else {
            // A fresh SeatedControllingPlayer facing NORTH carries the impulses, each already
            // limited to −1..1 by the argument types, and replaces any attachment already on the
            // ship.
            SeatedControllingPlayer sim = new SeatedControllingPlayer(Direction.NORTH);
            sim.setForwardImpulse(frente);
            sim.setLeftImpulse(lado);
            obj.setAttachment(SeatedControllingPlayer.class, sim);
        }
        source.func_197030_a(new StringTextComponent("§aNavio " + id + ": frente " + frente + ", lado " + lado), true);
        return 1;
    }

    /** Entrega um Barco Encantado ao jogador; com o inventário cheio, larga o item no chão. */
    private static int adminDar(CommandSource source, ServerPlayerEntity player) {
        ItemStack stack = new ItemStack(Registro.BARCO_ENCANTADO);
        // A false return from the inventory add triggers the drop of the same stack.
        if (!player.field_71071_by.func_70441_a(stack)) {
            player.func_71019_a(stack, false);
        }
        source.func_197030_a(new StringTextComponent("§aBarco Encantado entregue a "
                + player.func_146103_bH().getName() + "."), true);
        // The command reports success whether the item went into the inventory or was dropped.
        return 1;
    }
}
