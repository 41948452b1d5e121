/*
 * Registers the operator-only /clima command tree and maps each literal onto ClimaServidor's storm
 * state: spawning a rain or thunderstorm at the caller, clearing every storm, reporting local
 * wind, listing storms, and reloading ClimaConfig. Each handler answers through the command source
 * and returns a result number: the new storm id, a count, 1, or 0 on failure.
 */
package net.melvitro.valkyrienskiesbeyond.clima;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

/**
 * /clima (permissão nível 2): criar uma chuva ou tempestade perto de você, limpar todas,
 * ver o vento onde você está, listar as tempestades e recarregar a config.
 */
public final class ClimaComando {

    private ClimaComando() {
    }

    public static void registrar(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(Commands.func_197057_a("clima")
                .requires(src -> src.func_197034_c(2))
                .then(Commands.func_197057_a("criar")
                        .then(criar("chuva", Tempestade.CHUVA))
                        .then(criar("tempestade", Tempestade.TEMPESTADE)))
                .then(Commands.func_197057_a("limpar").executes(c -> {
                    // The number of storms removed is both shown and returned, so clearing when
                    // there are no storms yields 0.
                    int n = ClimaServidor.limpar();
                    c.getSource().func_197030_a(new StringTextComponent("§a" + n + " tempestade(s) removida(s)."), true);
                    return n;
                }))
                .then(Commands.func_197057_a("vento").executes(c -> vento(c.getSource())))
                .then(Commands.func_197057_a("lista").executes(c -> lista(c.getSource())))
                .then(Commands.func_197057_a("recarregar").executes(c -> {
                    // Reloading keeps any field whose key is missing from the file, because
                    // ClimaConfig.carregar falls back to the current values.
                    ClimaConfig.carregar();
                    c.getSource().func_197030_a(new StringTextComponent("§aConfig do clima recarregada."), true);
                    return 1;
                })));
    }

    /** /clima criar <chuva|tempestade> [segundos [raio]]: nasce em cima de você, ou chega daqui a tantos segundos. */
    private static LiteralArgumentBuilder<CommandSource> criar(String nome, int tipo) {
        // Three endings share one handler. When an argument is omitted it is passed as 0.
        // Brigadier bounds segundos to 0..3600 and raio to 50..5000, so raio is 0 only when it was
        // left out.
        return Commands.func_197057_a(nome)
                .executes(c -> criar(c.getSource(), tipo, 0, 0))
                .then(Commands.func_197056_a("segundos", IntegerArgumentType.integer(0, 3600))
                        .executes(c -> criar(c.getSource(), tipo, IntegerArgumentType.getInteger(c, "segundos"), 0))
                        .then(Commands.func_197056_a("raio", IntegerArgumentType.integer(50, 5000))
                                .executes(c -> criar(c.getSource(), tipo, IntegerArgumentType.getInteger(c, "segundos"),
                                        IntegerArgumentType.getInteger(c, "raio")))));
    }

    private static int criar(CommandSource src, int tipo, int segundos, int raio) throws CommandSyntaxException {
        // func_197035_h needs a player source and throws CommandSyntaxException otherwise, so this
        // fails from the console. Only indices 0 and 2 of the position are used, as x and z.
        double[] p = PosicaoReal.mundo(src.func_197035_h());
        ServerWorld w = ClimaServidor.mundo(src.func_197028_i());
        // The start time comes from this world's ClimaServidor.agora, and the wind is sampled once
        // at the spawn point and passed into the new storm.
        Tempestade nova = ClimaServidor.criar(w, ClimaServidor.agora(w), tipo, p[0], p[2], segundos,
                Vento.naMineLio(p[0], p[2]), raio);
        if (nova == null) {
            src.func_197021_a(new StringTextComponent("Não deu para criar: o ponto de partida cai no Calm Belt ou fora da região. Tente de novo."));
            return 0;
        }
        ClimaServidor.adicionar(nova);
        src.func_197030_a(new StringTextComponent("§a" + (tipo == Tempestade.TEMPESTADE ? "Tempestade" : "Chuva")
                + " " + nova.id + " criada em " + (long) nova.x0 + ", " + (long) nova.z0
                + " (raio " + (long) nova.raio + ")."), true);
        return nova.id;
    }

    private static int vento(CommandSource src) throws CommandSyntaxException {
        double[] p = PosicaoReal.mundo(src.func_197035_h());
        double[] v = ClimaServidor.ventoAgora(ClimaServidor.mundo(src.func_197028_i()), p[0], p[2]);
        // Vento.regiao must return 0, 1 or 2, which index Blue, Grand Line and Calm Belt in that
        // order.
        String regiao = new String[]{"Blue", "Grand Line", "Calm Belt"}[Vento.regiao(p[0], p[2])];
        // This feedback passes false, so it reaches only the caller, while the create and clear
        // messages pass true and are also broadcast.
        src.func_197030_a(new StringTextComponent(String.format("§7Vento (%s): direção §f%.2f, %.2f§7, força §f%.2f§7,"
                + " tempestade §f%.2f§7, chuva §f%.2f", regiao, v[0], v[1], v[2], v[3], v[4])), false);
        return 1;
    }

    private static int lista(CommandSource src) {
        ServerWorld w = ClimaServidor.mundo(src.func_197028_i());
        // Every storm is evaluated at this single instant t, so the positions, intensities and
        // remaining times in the listing agree with each other.
        double t = ClimaServidor.agora(w);
        List<Tempestade> todas = ClimaServidor.copia();
        src.func_197030_a(new StringTextComponent("§6----- " + todas.size() + " tempestade(s) -----"), false);
        for (Tempestade tp : todas) {
            // some minus t is the number of seconds left: a storm ending at 1200, read at 900,
            // shows 300 s. The long casts truncate toward zero.
            src.func_197030_a(new StringTextComponent(String.format("§7#%d %s em §f%d, %d§7 raio %d, intensidade %.2f, some em %d s",
                    tp.id, tp.tipo == Tempestade.TEMPESTADE ? "tempestade" : "chuva", (long) tp.x(t), (long) tp.z(t),
                    (long) tp.raio, tp.intensidade(t), (long) (tp.some - t))), false);
        }
        return todas.size();
    }
}
