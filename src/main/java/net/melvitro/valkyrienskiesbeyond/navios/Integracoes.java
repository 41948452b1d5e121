package net.melvitro.valkyrienskiesbeyond.navios;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.IEntityStats;
import xyz.pixelatedw.mineminenomi.data.world.ExtendedWorldData;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncEntityStatsPacket;
import xyz.pixelatedw.mineminenomi.wypi.WyNetwork;

/**
 * Adaptadores para os mods parceiros (mineminenomi e zitoenpiece); o
 * zitoenpiece e acessado por reflexao pra nao quebrar se nao estiver presente.
 * Tudo aqui e "best effort": se a integracao falha, o sistema simplesmente
 * nao oferece aquele recurso (sem exception para o jogo).
 */
public final class Integracoes {

    private Integracoes() {
    }

    // ===================== mineminenomi =====================

    private static Boolean temMmnm;

    /**
     * The answer is cached after the first call, including false when ModList was null at that
     * moment.
     */
    private static boolean mmnm() {
        if (temMmnm == null) {
            temMmnm = ModList.get() != null
                    && ModList.get().isLoaded("mineminenomi");
        }
        return temMmnm;
    }

    /** Nome da tripulacao do jogador, ou null se nao tem tripulacao. */
    public static String tripulacao(MinecraftServer server, UUID jogador) {
        if (!mmnm() || jogador == null) {
            return null;
        }
        // Throwable also catches linkage errors from the mineminenomi classes. Failures give null
        // instead of reaching the game.
        try {
            Crew crew = ExtendedWorldData
                    .get(server.func_241755_D_()).getCrewWithMember(jogador);
            return crew == null ? null : crew.getName();
        } catch (Throwable t) {
            BeyondLog.aviso("crew", 60_000L, "[Navios] Falha lendo tripulacao do MMNM: " + t);
            return null;
        }
    }

    /**
     * Todos os membros da tripulacao do jogador (incluindo ele). Quem nao
     * esta numa crew retorna so ele mesmo.
     */
    public static List<UUID> companheiros(MinecraftServer server, UUID jogador) {
        // Never empty for a non-null player. Duplicate and null members are skipped, and the
        // player is appended if the crew list did not contain them.
        List<UUID> lista = new ArrayList<>();
        if (jogador == null) {
            return lista;
        }
        // Without the mod, or on a failure, the list holds only the player.
        if (mmnm()) {
            try {
                Crew crew = ExtendedWorldData
                        .get(server.func_241755_D_()).getCrewWithMember(jogador);
                if (crew != null) {
                    for (Crew.Member m : crew.getMembers()) {
                        if (m != null && m.getUUID() != null && !lista.contains(m.getUUID())) {
                            lista.add(m.getUUID());
                        }
                    }
                }
            } catch (Throwable t) {
                BeyondLog.aviso("crew", 60_000L, "[Navios] Falha lendo tripulacao do MMNM: " + t);
            }
        }
        if (!lista.contains(jogador)) {
            lista.add(jogador);
        }
        return lista;
    }

    /** UUID do capitao da tripulacao do jogador, ou null. */
    public static UUID capitao(MinecraftServer server, UUID jogador) {
        if (!mmnm() || jogador == null) {
            return null;
        }
        try {
            Crew crew = ExtendedWorldData
                    .get(server.func_241755_D_()).getCrewWithMember(jogador);
            if (crew == null || crew.getCaptain() == null) {
                return null;
            }
            return crew.getCaptain().getUUID();
        } catch (Throwable t) {
            BeyondLog.aviso("crew", 60_000L, "[Navios] Falha lendo tripulacao do MMNM: " + t);
            return null;
        }
    }

    /**
     * Quem da crew crewNome assume no lugar de 'excluir' ({ uuid, nome }),
     * ou null se ninguem serve ou se 'excluir' ainda e membro da crew.
     * Ordem: o capitao da crew vem primeiro; senao o primeiro membro da
     * lista que nao seja 'excluir'.
     */
    public static Object[] herdeiro(MinecraftServer server, String crewNome, UUID excluir) {
        if (!mmnm() || crewNome == null || crewNome.isEmpty()) {
            return null;
        }
        try {
            Crew crew = ExtendedWorldData
                    .get(server.func_241755_D_()).getCrewByName(crewNome);
            if (crew == null || crew.getMembers() == null || crew.getMembers().isEmpty()) {
                return null;
            }
            // Checked before picking an heir, so a crew whose listed owner is still a member never
            // changes hands.
            if (excluir != null && crew.hasMember(excluir)) {
                return null; // 'excluir' continua na crew: nada a herdar
            }
            Crew.Member cap = crew.getCaptain();
            // The captain is skipped only when the captain is the excluded player. The search then
            // falls back to member order.
            if (cap != null && cap.getUUID() != null && !cap.getUUID().equals(excluir)) {
                return new Object[]{ cap.getUUID(), cap.getUsername() };
            }
            for (Crew.Member m : crew.getMembers()) {
                if (m != null && m.getUUID() != null && !m.getUUID().equals(excluir)) {
                    return new Object[]{ m.getUUID(), m.getUsername() };
                }
            }
        } catch (Throwable t) {
            BeyondLog.aviso("crew", 60_000L, "[Navios] Falha lendo tripulacao do MMNM: " + t);
        }
        return null;
    }

    /** Dois jogadores estao na mesma tripulacao? */
    public static boolean mesmaTripulacao(MinecraftServer server, UUID a, UUID b) {
        if (a == null || b == null) {
            return false;
        }
        // Identical UUIDs match even when neither player is in a crew or the mod is absent.
        if (a.equals(b)) {
            return true;
        }
        // A player with no crew only matches themselves, because companheiros then returns just
        // that UUID.
        return companheiros(server, a).contains(b);
    }

    /** Belly atual de um jogador (0 se indisponivel). */
    public static long belly(PlayerEntity jogador) {
        if (!mmnm() || jogador == null) {
            return 0;
        }
        try {
            IEntityStats stats = EntityStatsCapability.get(jogador);
            return stats == null ? 0 : stats.getBelly();
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Cobra Belly de um jogador. Devolve true se deu para pagar. */
    public static boolean cobrar(PlayerEntity jogador, long valor) {
        // Zero or negative prices always succeed without touching stats, even without
        // mineminenomi.
        if (valor <= 0) {
            return true;
        }
        if (!mmnm() || jogador == null) {
            return false;
        }
        try {
            IEntityStats stats = EntityStatsCapability.get(jogador);
            // The balance is checked before debiting, so an insufficient balance returns false
            // with nothing charged.
            if (stats == null || stats.getBelly() < valor) {
                return false;
            }
            stats.alterBelly(-valor, StatChangeSource.STORE);
            // The changed stats are sent to the paying server player, so their client shows the
            // new Belly.
            if (jogador instanceof ServerPlayerEntity) {
                WyNetwork.sendTo(
                        new SSyncEntityStatsPacket(
                                jogador.func_145782_y(), stats),
                        jogador);
            }
            return true;
        } catch (Throwable t) {
            BeyondLog.LOG.warn("[Navios] Falha cobrando Belly de "
                    + jogador.func_200200_C_().getString() + ": " + t);
            return false;
        }
    }

    // ===================== zitoenpiece (profissoes) =====================

    private static Boolean temZitoen;
    private static Method getNow;
    private static Method isShipwright;
    private static Method isScientist;
    private static Method isHelmsman;
    private static Method nivel;

    /**
     * The lookup is done once by reflection, so the game runs without zitoenpiece. The outcome is
     * cached, and a failure disables every profession check for the session.
     */
    private static boolean zitoen() {
        if (temZitoen == null) {
            boolean ok = false;
            try {
                if (ModList.get() != null
                        && ModList.get().isLoaded("zitoenpiece")) {
                    Class<?> cap = Class.forName(
                            "net.Zitoen.zitoenpiece.data.profession.data.ProfessionDataCapability");
                    Class<?> data = Class.forName(
                            "net.Zitoen.zitoenpiece.data.profession.data.IProfessionData");
                    getNow = cap.getMethod("getNow", Entity.class);
                    isShipwright = data.getMethod("isShipwright");
                    isScientist = data.getMethod("isScientist");
                    // O "isHelmsman" e opcional: sem ele, so o timoneiro
                    // responde "nao" (resto segue).
                    try {
                        isHelmsman = data.getMethod("isHelmsman");
                    } catch (Throwable t2) {
                        isHelmsman = null;
                    }
                    // getNow, isShipwright, isScientist and getProfessionLevel are required. If
                    // any is missing, ok stays false and the whole integration reports "no".
                    nivel = data.getMethod("getProfessionLevel");
                    ok = true;
                }
            } catch (Throwable t) {
                BeyondLog.LOG.warn("[Navios] Sistema de profissoes do zitoenpiece nao encontrado: " + t);
            }
            temZitoen = ok;
        }
        return temZitoen;
    }

    /**
     * O jogador e' Carpinteiro? Se o sistema de profissoes nao estiver
     * presente, ninguem e' carpinteiro e as outras profissoes tambem
     * respondem "nao".
     */
    public static boolean carpinteiro(PlayerEntity jogador) {
        if (jogador == null || !zitoen()) {
            return false;
        }
        try {
            // getNow is static, so it is invoked with a null receiver.
            Object dados = getNow.invoke(null, jogador);
            // Boolean.TRUE.equals treats null or non-Boolean results as false.
            return dados != null && Boolean.TRUE.equals(isShipwright.invoke(dados));
        } catch (Throwable t) {
            return false;
        }
    }

    /** O jogador e' Cientista? */
    public static boolean cientista(PlayerEntity jogador) {
        if (jogador == null || !zitoen()) {
            return false;
        }
        try {
            Object dados = getNow.invoke(null, jogador);
            return dados != null && Boolean.TRUE.equals(isScientist.invoke(dados));
        } catch (Throwable t) {
            return false;
        }
    }

    /** O jogador e' Timoneiro? */
    public static boolean timoneiro(PlayerEntity jogador) {
        if (jogador == null || !zitoen() || isHelmsman == null) {
            return false;
        }
        try {
            Object dados = getNow.invoke(null, jogador);
            return dados != null && Boolean.TRUE.equals(isHelmsman.invoke(dados));
        } catch (Throwable t) {
            return false;
        }
    }

    /** Nivel de Carpinteiro do jogador (0 se nao for carpinteiro). */
    public static int nivelCarpinteiro(PlayerEntity jogador) {
        // Going through carpinteiro guarantees the reflective methods were loaded.
        // Non-carpinteiros get level 0, which never meets a minimum of 1.
        if (!carpinteiro(jogador)) {
            return 0;
        }
        try {
            Object dados = getNow.invoke(null, jogador);
            Object n = nivel.invoke(dados);
            // A null or non-Integer result counts as level 0.
            return n instanceof Integer ? (Integer) n : 0;
        } catch (Throwable t) {
            return 0;
        }
    }
}
