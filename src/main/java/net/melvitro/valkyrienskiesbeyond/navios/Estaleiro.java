package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.Random;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * NIVEIS: melhora de velocidade/resistencia dos navios no estaleiro de
 * Water 7.
 *
 * Regras:
 * - Upgrade so no estaleiro de Water 7 (raio ao redor de um ponto do config,
 *   no overworld), com um Carpinteiro (zitoenpiece) de nivel minimo perto de
 *   quem compra.
 * - O Belly sai de quem comprou, cobrado via Mineminenomi.
 * - Resistencia = chance de evitar a destruicao de bloco do navio.
 */
public final class Estaleiro {

    /**
     * One generator shared by every resiste call, so a new random number is drawn on each block
     * destruction that reaches the roll.
     */
    private static final Random SORTE = new Random();

    private Estaleiro() {
    }

    public enum Tipo {
        VELOCIDADE("velocidade"),
        RESISTENCIA("resist\u00eancia");

        public final String nome;

        Tipo(String nome) {
            this.nome = nome;
        }
    }

    /** Tier atual de um upgrade do navio (0 = nunca melhorado). */
    public static int tierAtual(NaviosData.Navio navio, Tipo tipo) {
        return tipo == Tipo.VELOCIDADE ? navio.tierVelocidade : navio.tierResistencia;
    }

    /**
     * Tiers run from 1 to the length of the cost array, and custos[t] is the price of going from
     * tier t to t+1. With 3 costs, a new ship pays custos[0] for tier 1, and tier 3 is the
     * maximum.
     */
    public static int tierMaximo(Tipo tipo) {
        return tipo == Tipo.VELOCIDADE
                ? NaviosConfig.custoVelocidade.length
                : NaviosConfig.custoResistencia.length;
    }

    /** Custo do proximo tier, ou -1 se ja esta no maximo. */
    public static long custoProximo(NaviosData.Navio navio, Tipo tipo) {
        int atual = tierAtual(navio, tipo);
        long[] custos = tipo == Tipo.VELOCIDADE
                ? NaviosConfig.custoVelocidade
                : NaviosConfig.custoResistencia;
        // Uses >= rather than ==, so a stored tier above the current array length also counts as
        // maxed instead of indexing past the end.
        if (atual >= custos.length) {
            return -1;
        }
        return custos[atual];
    }

    /** "Madeira de Adão" nos tiers de resistencia que o config marca, "Tier N" no resto. */
    public static String nomeTier(Tipo tipo, int tier) {
        if (tipo == Tipo.RESISTENCIA && NaviosConfig.madeiraDeAdao(tier)) {
            return "Madeira de Ad\u00e3o";
        }
        return "Tier " + tier;
    }

    /** Jogador esta na ilha dos estaleiros (Water 7)? */
    public static boolean emWater7(ServerPlayerEntity jogador) {
        // Other dimensions never count, even at matching coordinates.
        if (jogador.field_70170_p.func_234923_W_() != World.field_234918_g_) {
            return false;
        }
        // Usa a posicao real do jogador.
        double[] pos = PosicaoReal.mundo(jogador);
        double dx = pos[0] - NaviosConfig.water7X;
        double dz = pos[2] - NaviosConfig.water7Z;
        // Compares squared values and ignores Y, so the area is a vertical cylinder and the edge
        // counts as inside. With a radius of 100, dx 60 and dz 80 give 10000 <= 10000, which is
        // inside.
        return dx * dx + dz * dz <= NaviosConfig.water7Raio * NaviosConfig.water7Raio;
    }

    /**
     * Um Carpinteiro de nivel >= nivelMinimo perto de quem compra?
     * Conta o proprio jogador. Retorna o carpinteiro (ou null se nao tem).
     */
    public static ServerPlayerEntity carpinteiroPerto(ServerPlayerEntity jogador, int nivelMinimo) {
        // Squared radius, compared against a full 3D distance, unlike the horizontal check in
        // emWater7.
        double raioQ = NaviosConfig.raioCarpinteiro * NaviosConfig.raioCarpinteiro;
        ServerPlayerEntity melhor = null;
        // Distancia medida entre as posicoes reais do comprador e de cada jogador.
        double[] compra = PosicaoReal.mundo(jogador);
        ServerWorld mundo = (ServerWorld) jogador.field_70170_p;
        // Only players in the buyer's own world are considered.
        for (ServerPlayerEntity p : mundo.func_217369_A()) {
            double[] pos = PosicaoReal.mundo(p);
            double dx = pos[0] - compra[0];
            double dy = pos[1] - compra[1];
            double dz = pos[2] - compra[2];
            if (dx * dx + dy * dy + dz * dz > raioQ) {
                continue;
            }
            // The cheap distance test runs first, so the reflective profession lookups only run
            // for nearby players.
            if (!Integracoes.carpinteiro(p)) {
                continue;
            }
            if (Integracoes.nivelCarpinteiro(p) >= nivelMinimo) {
                // A qualifying buyer wins at once. Otherwise the last qualifying player in list
                // order is returned.
                if (p == jogador) {
                    return p;
                }
                melhor = p;
            }
        }
        return melhor;
    }

    /**
     * Compra o proximo tier de um upgrade para o navio da tripulacao do jogador.
     * @return null se deu certo, ou a razao do erro pra mostrar ao jogador.
     */
    public static String comprar(ServerPlayerEntity jogador, Tipo tipo) {
        MinecraftServer server = jogador.func_184102_h();
        NaviosData data = NaviosData.get(server);

        // Checks run in this order so the error the player sees names the first unmet condition.
        // Charging stays last because nothing here gives Belly back if a later step fails.
        NaviosData.Navio navio = navioDaTripulacao(server, jogador);
        if (navio == null) {
            return "\u00a7cSua tripula\u00e7\u00e3o n\u00e3o tem navio.";
        }

        long custo = custoProximo(navio, tipo);
        if (custo < 0) {
            return "\u00a7eA " + tipo.nome + " do navio j\u00e1 est\u00e1 no m\u00e1ximo.";
        }

        if (!emWater7(jogador)) {
            return "\u00a7cUpgrades s\u00f3 s\u00e3o feitos no estaleiro de \u00a7fWater 7\u00a7c.";
        }

        // Nivel minimo do carpinteiro cresce com o proximo tier.
        int proximoTier = tierAtual(navio, tipo) + 1;
        // Example: nivelCarpinteiroPorTier 10 and current tier 2 give next tier 3, so a level 30
        // carpinteiro is required. Math.max keeps the requirement at least 1 when the per-tier
        // value is 0 or negative.
        int nivelExigido = Math.max(1, proximoTier * NaviosConfig.nivelCarpinteiroPorTier);
        ServerPlayerEntity carpinteiro = carpinteiroPerto(jogador, nivelExigido);
        if (carpinteiro == null) {
            return "\u00a7cPrecisa de um \u00a7fCarpinteiro n\u00edvel " + nivelExigido
                    + "+\u00a7c perto de voc\u00ea para fazer esse upgrade.";
        }

        if (!Integracoes.cobrar(jogador, custo)) {
            return "\u00a7cEsse upgrade custa \u00a7f" + custo + " Belly\u00a7c.";
        }

        // The tier is only raised after cobrar returned true.
        if (tipo == Tipo.VELOCIDADE) {
            navio.tierVelocidade = proximoTier;
        } else {
            navio.tierResistencia = proximoTier;
        }
        data.sujo();

        String nomeNovo = nomeTier(tipo, proximoTier);
        BeyondLog.LOG.info("[Navios] Upgrade de " + tipo.nome + " -> " + nomeNovo + " no navio "
                + navio.shipId + " por " + jogador.func_146103_bH().getName()
                + " (carpinteiro " + carpinteiro.func_146103_bH().getName()
                + ", " + custo + " Belly)");

        // Avisa a tripulacao do navio. Se o carpinteiro nao e da tripulacao
        // de quem comprou, avisa ele tambem.
        NaviosServidor.avisarTripulacao(server, navio,
                "\u00a7a" + carpinteiro.func_146103_bH().getName() + " melhorou a " + tipo.nome
                        + " do navio: \u00a7f" + nomeNovo + "\u00a7a!");
        // The carpinteiro may be the buyer. The same UUID counts as the same crew, so the buyer
        // gets no second message.
        if (!Integracoes.mesmaTripulacao(server, carpinteiro.func_110124_au(), jogador.func_110124_au())) {
            carpinteiro.func_145747_a(new StringTextComponent(
                    "\u00a7aVoc\u00ea aplicou o upgrade de " + tipo.nome + " (" + nomeNovo + ")"
                            + " no navio de " + jogador.func_146103_bH().getName() + "."),
                    carpinteiro.func_110124_au());
        }
        // null means success; any other value is the message to show the player.
        return null;
    }

    static NaviosData.Navio navioDaTripulacao(MinecraftServer server, ServerPlayerEntity jogador) {
        NaviosData data = NaviosData.get(server);
        return data.daTripulacao(server, jogador.func_110124_au());
    }

    // ----- Resistencia em uso -----

    /**
     * Resistencia do navio que manda nessa posicao, ou -1 se nao ha navio
     * ali.
     */
    public static int resistenciaEm(World mundo, BlockPos pos) {
        // Worlds that are not ServerWorld, such as client worlds, always report no ship.
        if (!(mundo instanceof ServerWorld)) {
            return -1;
        }
        ShipData nau = VSGameUtilsKt.getShipManagingPos((ServerWorld) mundo, pos);
        if (nau == null) {
            return -1;
        }
        // A ship managed by Valkyrien Skies but absent from NaviosData also reports -1.
        NaviosData.Navio navio = NaviosData.get(((ServerWorld) mundo).func_73046_m()).get(nau.getId());
        if (navio == null) {
            return -1;
        }
        return navio.tierResistencia;
    }

    /** O navio que manda em 'pos' resiste a essa destruicao de bloco? */
    public static boolean resiste(World mundo, BlockPos pos) {
        int tier = resistenciaEm(mundo, pos);
        // Tier 0 and the -1 "no ship" value never resist and skip the random draw.
        if (tier <= 0) {
            return false;
        }
        double chance = NaviosConfig.chanceResistir(tier);
        // nextDouble is below 1.0, so this check only skips the draw. A chance of 0.25 blocks
        // about one destruction in four.
        if (chance >= 1.0) {
            return true;
        }
        return SORTE.nextDouble() < chance;
    }
}
