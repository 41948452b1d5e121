package net.melvitro.valkyrienskiesbeyond.clima;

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
 * config/minelio_clima.properties. Os valores do clima do servidor: em que mundo
 * roda, quantas tempestades cabem e com que chance nascem (Grand Line e Blues), o
 * aviso da Arte do Tempo, o bonus de vento nos navios e o empurrao das tempestades.
 */
public final class ClimaConfig {

    private static final String ARQUIVO = "minelio_clima.properties";

    private ClimaConfig() {}

    /** false = sem tempestades, sem vento nos navios. */
    public static volatile boolean ativo = true;
    /** Mundo do clima; um nome desconhecido vira o Overworld. */
    public static volatile String mundo = "minecraft:overworld";

    /** Maximo de tempestades ao mesmo tempo na Grand Line e nos Blues. */
    public static volatile int maxMineLio = 3;
    public static volatile int maxBlues = 2;
    /** Chance (0-1) de nascer uma tempestade a cada minuto. */
    public static volatile double chanceMineLio = 0.5;
    public static volatile double chanceBlues = 0.25;
    /** Chance (0-1) de a nova ser tempestade com trovoada em vez de chuva. */
    public static volatile double tempestadeMineLio = 0.6;
    public static volatile double tempestadeBlues = 0.3;

    /** Quem tem Arte do Tempo e avisado quando a tempestade chega em menos desses segundos. */
    public static volatile double avisoArteDoTempo = 300;

    /** Bonus de velocidade por vento a favor: bonusVento x forca x alinhamento, ate bonusMaximo. */
    public static volatile double bonusMaximo = 0.25;
    public static volatile double bonusVento = 0.3;

    /** Aceleracao angular (rad/s2) do giro e do balanco dentro da tempestade. */
    public static volatile double giroTempestade = 2.2;
    public static volatile double balancoTempestade = 3.2;
    /** Com timoneiro no comando dentro da tempestade, so essa fracao (0-1) do empurrao age. */
    public static volatile double timoneiroSobra = 0.35;

    /** true = a chuva vanilla e desligada; a chuva fica por conta das tempestades. */
    public static volatile boolean desligarChuvaVanilla = true;
    /** Raios (so visuais) dentro das tempestades fortes. */
    public static volatile boolean raios = true;

    /**
     * Every key falls back to the field's current value, as in NaviosConfig, so a reload leaves
     * fields with missing keys as they were.
     */
    public static synchronized void carregar() {
        File dir = new File("config");
        File arquivo = new File(dir, ARQUIVO);
        Properties p = new Properties();
        try {
            if (arquivo.exists()) {
                Reader r = new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8);
                try { p.load(r); } finally { r.close(); }
            }
            ativo = boolProp(p, "ativo", ativo);
            mundo = p.getProperty("mundo", mundo).trim();
            maxMineLio = intProp(p, "grand_line.maximo", maxMineLio);
            chanceMineLio = doubleProp(p, "grand_line.chance", chanceMineLio);
            tempestadeMineLio = doubleProp(p, "grand_line.chance_tempestade", tempestadeMineLio);
            maxBlues = intProp(p, "blues.maximo", maxBlues);
            chanceBlues = doubleProp(p, "blues.chance", chanceBlues);
            tempestadeBlues = doubleProp(p, "blues.chance_tempestade", tempestadeBlues);
            avisoArteDoTempo = doubleProp(p, "arte_do_tempo.aviso_segundos", avisoArteDoTempo);
            bonusMaximo = doubleProp(p, "navios.bonus_maximo", bonusMaximo);
            bonusVento = doubleProp(p, "navios.bonus_vento", bonusVento);
            giroTempestade = doubleProp(p, "navios.giro_tempestade", giroTempestade);
            balancoTempestade = doubleProp(p, "navios.balanco_tempestade", balancoTempestade);
            timoneiroSobra = doubleProp(p, "navios.timoneiro_sobra", timoneiroSobra);
            desligarChuvaVanilla = boolProp(p, "desligar_chuva_vanilla", desligarChuvaVanilla);
            raios = boolProp(p, "raios", raios);
            if (!arquivo.exists()) salvarPadrao(dir, arquivo);
            BeyondLog.LOG.info("[Clima] Config carregada: " + (ativo ? "ativo" : "desligado") + " em " + mundo
                    + ", ate " + maxMineLio + " tempestades na Grand Line e " + maxBlues + " nos Blues.");
        } catch (Throwable t) {
            BeyondLog.LOG.warn("[Clima] Nao consegui ler config/" + ARQUIVO
                    + ", usando os valores atuais: " + t);
        }
    }

    private static void salvarPadrao(File dir, File arquivo) throws Exception {
        dir.mkdirs();
        StringBuilder s = new StringBuilder();
        s.append("# Minelio - Clima (Valkyrien Skies Beyond)\n");
        s.append("# false = sem tempestades e sem vento nos navios\n");
        s.append("ativo=").append(ativo).append('\n');
        s.append("# Mundo do clima (um nome desconhecido vira o Overworld)\n");
        s.append("mundo=").append(mundo).append('\n');
        s.append("\n# Tempestades: maximo ao mesmo tempo, chance (0-1) de nascer a cada minuto\n");
        s.append("# e chance (0-1) de ser tempestade com trovoada em vez de chuva\n");
        s.append("grand_line.maximo=").append(maxMineLio).append('\n');
        s.append("grand_line.chance=").append(chanceMineLio).append('\n');
        s.append("grand_line.chance_tempestade=").append(tempestadeMineLio).append('\n');
        s.append("blues.maximo=").append(maxBlues).append('\n');
        s.append("blues.chance=").append(chanceBlues).append('\n');
        s.append("blues.chance_tempestade=").append(tempestadeBlues).append('\n');
        s.append("\n# Arte do Tempo: avisa quando a tempestade chega em menos desses segundos\n");
        s.append("arte_do_tempo.aviso_segundos=").append(avisoArteDoTempo).append('\n');
        s.append("\n# Navios: bonus de velocidade com vento a favor (bonus_vento x forca x alinhamento, ate bonus_maximo)\n");
        s.append("navios.bonus_maximo=").append(bonusMaximo).append('\n');
        s.append("navios.bonus_vento=").append(bonusVento).append('\n');
        s.append("# Giro e balanco (rad/s2) dentro da tempestade; com timoneiro no comando so timoneiro_sobra (0-1) age\n");
        s.append("navios.giro_tempestade=").append(giroTempestade).append('\n');
        s.append("navios.balanco_tempestade=").append(balancoTempestade).append('\n');
        s.append("navios.timoneiro_sobra=").append(timoneiroSobra).append('\n');
        s.append("\n# true = desliga a chuva vanilla (a chuva fica por conta das tempestades)\n");
        s.append("desligar_chuva_vanilla=").append(desligarChuvaVanilla).append('\n');
        s.append("# Raios so visuais dentro das tempestades fortes\n");
        s.append("raios=").append(raios).append('\n');
        Writer w = new OutputStreamWriter(new FileOutputStream(arquivo), StandardCharsets.UTF_8);
        try { w.write(s.toString()); } finally { w.close(); }
    }

    private static double doubleProp(Properties p, String key, double def) {
        try {
            String v = p.getProperty(key);
            return v == null ? def : Double.parseDouble(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static int intProp(Properties p, String key, int def) {
        try {
            String v = p.getProperty(key);
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean boolProp(Properties p, String key, boolean def) {
        String v = p.getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }
}
