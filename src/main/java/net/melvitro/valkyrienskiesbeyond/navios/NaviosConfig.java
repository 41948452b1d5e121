package net.melvitro.valkyrienskiesbeyond.navios;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;

/**
 * config/minelio_navios.properties. Todo valor ajustavel de o sistema de
 * navios mora aqui: velocidade, flutuacao, limite de blocos, intervalos de
 * guardar e afundar, e a tabela de upgrades por tier (custo em belly, nivel
 * minimo de carpinteiro e chance/existencia de resistencia).
 */
public final class NaviosConfig {

    private static final String ARQUIVO = "minelio_navios.properties";

    private NaviosConfig() {}

    /** Velocidade em blocos por segundo no tier 0. 11 b/s atravessa os ~21
     *  mil blocos da Grand Line em ~32 minutos. */
    public static volatile double velocidadeBase = 11.0;
    /** Cada tier de upgrade de velocidade soma esse tanto em blocos/s. */
    public static volatile double velocidadePorTier = 2.0;
    /** Quantos tiers de velocidade existem (espelho de custoVelocidade.length). */
    public static volatile int tiersVelocidade = 4;
    public static volatile int limiteBlocos = 6000;

    /**
     * The four flotation values are used as read, with no range check.
     */
    public static volatile double calado = 0.6;
    public static volatile double molaFlutuacao = 4.0;
    public static volatile double amortecimento = 4.0;
    public static volatile double aceleracaoMaxima = 30.0;
    /** true = navio sem balao que salta de uma rampa e puxado de volta pra
     *  agua na hora. */
    public static volatile boolean semRampa = true;

    /** Fracao do navio que os inimigos precisam destruir pro navio
     *  naufragar. */
    public static volatile double fracaoPerdaParaAfundar = 0.9;
    public static volatile int minimoBlocosParaAfundar = 12;
    /** Quanto tempo o navio fica afundando. */
    public static volatile int minutosAfundando = 5;
    /** Apos levar dano o navio nao e guardado ao deslogar por esse tempo
     *  (anti combat-log). */
    public static volatile int minutosCombate = 5;

    /** Tempo sem nenhum jogador a menos de raioPresenca blocos antes de
     *  guardar o navio. */
    public static volatile int minutosSemJogadorPerto = 50;
    public static volatile int raioPresenca = 128;
    public static volatile boolean guardarQuandoTripulacaoSai = true;

    /** Saltos impossiveis na mesma janela que disparam o guardar de
     *  emergencia do navio bugado. */
    public static volatile int saltosParaGuardar = 3;
    /**
     * Window in seconds over which saltosParaGuardar jumps are counted.
     */
    public static volatile int janelaSaltosSegundos = 5;

    /** Reparo de navio avariado. O carpinteiro paga com belly. */
    public static volatile long custoReparoBelly = 5_000;

    /** Com tripulacao, so o capitao lanca o Barco Encantado. */
    public static volatile boolean somenteCapitaoLanca = true;
    /** Quem entra numa tripulacao que ja tem navio perde o proprio: tem esse
     *  tempo pra beber o sake de novo e confirmar. */
    public static volatile int segundosConfirmarSake = 60;

    /** Custo em belly de cada tier de upgrade de velocidade. A quantidade de
     *  tiers e a tabela de upgrade acompanham o tamanho dessa lista. */
    public static volatile long[] custoVelocidade = {20_000, 60_000, 150_000, 400_000};

    /** Tiers de resistencia: custo em belly de cada um, e a chance (0-1) de
     *  cada bloco aguentar explosao/habilidade. Acima do ultimo tier, o navio
     *  vira MADEIRA DE ADAO: imune. O tamanho da lista de custos define
     *  quantos tiers existem. */
    public static volatile long[] custoResistencia = {30_000, 100_000, 300_000, 5_000_000};
    /**
     * Indexed by resistance tier and never read from the file. With the four default costs, index
     * 4 is never reached, because tier 4 already returns 1.0 from chanceResistir.
     */
    public static volatile double[] resistenciaChance = {0.0, 0.25, 0.5, 0.75, 1.0};

    /** Nivel minimo da profissao Shipwright pro carpinteiro fazer o upgrade:
     *  tier x esse valor (tier 2 = nivel 4). */
    public static volatile int nivelCarpinteiroPorTier = 2;
    /** Zona "Water 7": centro X/Z e raio. */
    public static volatile double water7X = 14877;
    public static volatile double water7Z = 3057;
    public static volatile double water7Raio = 850;
    public static volatile double raioCarpinteiro = 16;
    public static volatile double raioInventario = 24;
    /** Tag de placar de quem esta a bordo de um navio que voa. */
    public static volatile String tagNavioVoador = "minelio_navio_voador";

    /**
     * Every key falls back to the field's current value, so a reload leaves fields with missing
     * keys as they were instead of resetting them. A failure midway keeps the fields already
     * assigned and leaves the rest unchanged. Synchronized so two reloads cannot interleave their
     * assignments.
     */
    public static synchronized void carregar() {
        // A relative path, resolved against the process working directory.
        File dir = new File("config");
        File arquivo = new File(dir, ARQUIVO);
        Properties p = new Properties();
        try {
            if (arquivo.exists()) {
                // Read as UTF-8 through a Reader, matching the UTF-8 writer in salvarPadrao, so
                // non-ASCII text survives a round trip.
                Reader r = new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8);
                try { p.load(r); } finally { r.close(); }
            }
            velocidadeBase = doubleProp(p, "velocidade.base", velocidadeBase);
            velocidadePorTier = doubleProp(p, "velocidade.por_tier", velocidadePorTier);
            limiteBlocos = intProp(p, "limite_blocos", limiteBlocos);
            calado = doubleProp(p, "flutuacao.calado", calado);
            molaFlutuacao = doubleProp(p, "flutuacao.mola", molaFlutuacao);
            amortecimento = doubleProp(p, "flutuacao.amortecimento", amortecimento);
            aceleracaoMaxima = doubleProp(p, "flutuacao.aceleracao_maxima", aceleracaoMaxima);
            semRampa = boolProp(p, "flutuacao.sem_rampa", semRampa);
            fracaoPerdaParaAfundar = doubleProp(p, "naufragio.fracao_perdida", fracaoPerdaParaAfundar);
            minimoBlocosParaAfundar = intProp(p, "naufragio.minimo_blocos", minimoBlocosParaAfundar);
            minutosAfundando = intProp(p, "naufragio.minutos_afundando", minutosAfundando);
            minutosCombate = intProp(p, "combate.minutos", minutosCombate);
            minutosSemJogadorPerto = intProp(p, "guardar.minutos_sem_jogador", minutosSemJogadorPerto);
            raioPresenca = intProp(p, "guardar.raio_presenca", raioPresenca);
            guardarQuandoTripulacaoSai = boolProp(p, "guardar.quando_tripulacao_sai", guardarQuandoTripulacaoSai);
            saltosParaGuardar = intProp(p, "antipisca.saltos", saltosParaGuardar);
            janelaSaltosSegundos = intProp(p, "antipisca.janela_segundos", janelaSaltosSegundos);
            custoReparoBelly = longProp(p, "reparo.custo_belly", custoReparoBelly);
            somenteCapitaoLanca = boolProp(p, "tripulacao.somente_capitao_lanca", somenteCapitaoLanca);
            segundosConfirmarSake = intProp(p, "tripulacao.segundos_confirmar_sake", segundosConfirmarSake);
            custoVelocidade = longArrayProp(p, "upgrade.velocidade.custos", custoVelocidade);
            // The tier count is never read from the file. It always follows the length of the cost
            // list loaded just above, so this line must stay after it. Five costs give five speed
            // tiers.
            tiersVelocidade = custoVelocidade.length;
            custoResistencia = longArrayProp(p, "upgrade.resistencia.custos", custoResistencia);
            nivelCarpinteiroPorTier = intProp(p, "upgrade.nivel_carpinteiro_por_tier", nivelCarpinteiroPorTier);
            water7X = doubleProp(p, "water7.x", water7X);
            water7Z = doubleProp(p, "water7.z", water7Z);
            water7Raio = doubleProp(p, "water7.raio", water7Raio);
            raioCarpinteiro = doubleProp(p, "upgrade.raio_carpinteiro", raioCarpinteiro);
            raioInventario = doubleProp(p, "inventario.raio", raioInventario);
            // The default file is written only when none existed, and only after the parsing
            // above, so it holds the built-in values. An existing file is never rewritten, so keys
            // added later never appear in it.
            if (!arquivo.exists()) salvarPadrao(dir, arquivo);
            BeyondLog.LOG.info("[Navios] Config carregada: velocidade " + velocidadeBase
                    + " (+" + velocidadePorTier + "/tier, " + tiersVelocidade + " tiers), limite "
                    + limiteBlocos + " blocos.");
        } catch (Throwable t) {
            // Catching Throwable means a bad file or an unwritable config folder never reaches the
            // caller. The fields keep whatever was assigned before the failure.
            BeyondLog.LOG.warn("[Navios] Nao consegui ler config/" + ARQUIVO
                    + ", usando os valores atuais: " + t);
        }
    }

    public static double velocidadeDoTier(int tier) {
        // The tier is clamped to 0..tiersVelocidade inclusive, since a tier counts upgrades
        // bought. With the defaults, tier 4 gives 11 + 4 x 2 = 19 blocks/s, and tier 9 also gives
        // 19.
        int t = Math.max(0, Math.min(tier, tiersVelocidade));
        return velocidadeBase + t * velocidadePorTier;
    }

    private static String joinValues(long[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }

    private static long[] longArrayProp(Properties p, String key, long[] def) {
        try {
            String v = p.getProperty(key);
            // A blank value keeps the default. Java's split drops trailing empty strings, so
            // "1,2," reads as two values. An empty middle entry such as "1,,2", or any non-number,
            // makes the whole list fall back to the default.
            if (v == null || v.trim().isEmpty()) return def;
            String[] parts = v.split(",");
            long[] out = new long[parts.length];
            for (int i = 0; i < parts.length; i++) out[i] = Long.parseLong(parts[i].trim());
            return out;
        } catch (Exception e) {
            return def;
        }
    }

    /** Chance (0-1) de um bloco aguentar o tier de resistencia. Tier >= tiers
     *  conhecidos = Madeira de Adao (1.0). */
    public static double chanceResistir(int tier) {
        // Any tier at or past the number of resistance costs counts as immune, whatever
        // resistenciaChance holds. With the four default costs, tiers 0-3 give 0.0, 0.25, 0.5 and
        // 0.75, and tier 4 or higher gives 1.0.
        if (tier >= custoResistencia.length) return 1.0;
        // resistenciaChance is not loaded from the file. A cost list longer than it clamps the
        // extra tiers to its last entry, and a negative tier reads index 0.
        int t = Math.max(0, Math.min(tier, resistenciaChance.length - 1));
        return resistenciaChance[t];
    }

    public static boolean madeiraDeAdao(int tier) {
        // Never true for an empty cost list, so no tier counts as madeiraDeAdao then.
        return tier >= custoResistencia.length && custoResistencia.length > 0;
    }

    /**
     * Writes each key that carregar reads, with its current value. tiersVelocidade and
     * resistenciaChance are left out because they are not read, and the key names here must match
     * those in carregar.
     */
    private static void salvarPadrao(File dir, File arquivo) throws Exception {
        dir.mkdirs();
        StringBuilder s = new StringBuilder();
        s.append("# Minelio - Sistema de Navios (Valkyrien Skies Beyond)\n");
        s.append("# Velocidade em blocos por segundo. A Grand Line tem ~21 mil blocos de ponta a ponta:\n");
        s.append("# 11 b/s = ~32 min de viagem; cada tier de upgrade soma velocidade.por_tier.\n");
        s.append("velocidade.base=").append(velocidadeBase).append('\n');
        s.append("velocidade.por_tier=").append(velocidadePorTier).append('\n');
        s.append("\n# Maximo de blocos num navio (colocar alem disso e bloqueado)\n");
        s.append("limite_blocos=").append(limiteBlocos).append('\n');
        s.append("\n# Flutuacao: todo navio fica na linha d'agua, pese o que pesar\n");
        s.append("flutuacao.calado=").append(calado).append('\n');
        s.append("flutuacao.mola=").append(molaFlutuacao).append('\n');
        s.append("flutuacao.amortecimento=").append(amortecimento).append('\n');
        s.append("flutuacao.aceleracao_maxima=").append(aceleracaoMaxima).append('\n');
        s.append("# true = navio sem balao que salta de uma rampa e puxado de volta pra agua na hora\n");
        s.append("flutuacao.sem_rampa=").append(semRampa).append('\n');
        s.append("\n# Naufragio: afunda quando os INIMIGOS destroem essa fracao do navio.\n");
        s.append("# Blocos tirados pela propria tripulacao (reforma) nao contam.\n");
        s.append("naufragio.fracao_perdida=").append(fracaoPerdaParaAfundar).append('\n');
        s.append("naufragio.minimo_blocos=").append(minimoBlocosParaAfundar).append('\n');
        s.append("naufragio.minutos_afundando=").append(minutosAfundando).append('\n');
        s.append("# Depois de levar dano, o navio nao e guardado ao deslogar por esse tempo (anti combat-log)\n");
        s.append("combate.minutos=").append(minutosCombate).append('\n');
        s.append("\n# Guardar automatico\n");
        s.append("guardar.minutos_sem_jogador=").append(minutosSemJogadorPerto).append('\n');
        s.append("guardar.raio_presenca=").append(raioPresenca).append('\n');
        s.append("guardar.quando_tripulacao_sai=").append(guardarQuandoTripulacaoSai).append('\n');
        s.append("\n# Anti-pisca: quantos saltos impossiveis na janela antes de guardar o navio bugado\n");
        s.append("antipisca.saltos=").append(saltosParaGuardar).append('\n');
        s.append("antipisca.janela_segundos=").append(janelaSaltosSegundos).append('\n');
        s.append("\n# Tripulacao: o navio e da tripulacao. Com tripulacao, so o capitao lanca o Barco Encantado.\n");
        s.append("tripulacao.somente_capitao_lanca=").append(somenteCapitaoLanca).append('\n');
        s.append("# Quem entra numa tripulacao que ja tem navio perde o proprio: tem esse tempo pra beber o sake de novo e confirmar\n");
        s.append("tripulacao.segundos_confirmar_sake=").append(segundosConfirmarSake).append('\n');
        s.append("\n# Reparo de navio avariado (pago pelo carpinteiro que repara, em Belly)\n");
        s.append("reparo.custo_belly=").append(custoReparoBelly).append('\n');
        s.append("\n# Upgrades: custo em Belly de cada tier, separados por virgula (a quantidade define quantos tiers existem).\n");
        s.append("# Resistencia tier 1-3: chance de cada bloco aguentar explosao/habilidade (25/50/75%).\n");
        s.append("# Resistencia tier 4 = Madeira de Adao: imune a explosoes e habilidades do Mine Mine.\n");
        s.append("upgrade.velocidade.custos=").append(joinValues(custoVelocidade)).append('\n');
        s.append("upgrade.resistencia.custos=").append(joinValues(custoResistencia)).append('\n');
        s.append("# Nivel minimo de carpinteiro (profissao Shipwright) = tier x este valor\n");
        s.append("upgrade.nivel_carpinteiro_por_tier=").append(nivelCarpinteiroPorTier).append('\n');
        s.append("upgrade.raio_carpinteiro=").append(raioCarpinteiro).append('\n');
        s.append("water7.x=").append(water7X).append('\n');
        s.append("water7.z=").append(water7Z).append('\n');
        s.append("water7.raio=").append(water7Raio).append('\n');
        s.append("\n# Distancia maxima do navio pra mexer no inventario do navio pelo menu\n");
        s.append("inventario.raio=").append(raioInventario).append('\n');
        Writer w = new OutputStreamWriter(new FileOutputStream(arquivo), StandardCharsets.UTF_8);
        try { w.write(s.toString()); } finally { w.close(); }
    }

    public static double doubleProp(Properties p, String key, double def) {
        try {
            String v = p.getProperty(key);
            // Double.parseDouble also accepts "NaN" and "Infinity", and these pass through with no
            // range check.
            return v == null ? def : Double.parseDouble(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int intProp(Properties p, String key, int def) {
        try {
            String v = p.getProperty(key);
            // Non-numbers and values outside the int range fall back to the default.
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long longProp(Properties p, String key, long def) {
        try {
            String v = p.getProperty(key);
            return v == null ? def : Long.parseLong(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * This cannot fail to parse: any text other than "true", in any letter case, reads as false.
     */
    public static boolean boolProp(Properties p, String key, boolean def) {
        String v = p.getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }
}
