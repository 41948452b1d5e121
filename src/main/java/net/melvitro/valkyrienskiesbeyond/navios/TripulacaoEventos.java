package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.events.CrewEvent;
import xyz.pixelatedw.mineminenomi.data.world.ExtendedWorldData;

/**
 * Regras de navio x tripulação do Mine Mine:
 *
 *  - cada tripulação só pode ter um navio;
 *  - quem tem navio próprio e entra numa tripulação que já tem navio precisa
 *    confirmar (bebendo o sakê de novo), e o navio próprio é descartado;
 *  - se só ele tem navio, o navio dele vira o da tripulação;
 *  - o navio que ele deixa num grupo antigo passa para um herdeiro.
 */
public final class TripulacaoEventos {

    /** O sake do Mine Mine. */
    private static final ResourceLocation SAKE_CUP =
            new ResourceLocation("mineminenomi", "sake_cup");

    /** janela pra confirmar o descarte do navio próprio ao entrar numa tripulação
     *  com navio (duas tomadas, a segunda dentro de N segundos). */
    private static final Map<UUID, Pendente> PENDENTES = new HashMap<>();
    private static boolean registrado;

    private TripulacaoEventos() {}

    /** Registra os eventos no barramento da Forge. Idempotente. */
    public static synchronized void registrar() {
        if (registrado) return;
        MinecraftForge.EVENT_BUS.register(TripulacaoEventos.class);
        registrado = true;
        BeyondLog.LOG.info("[Navios] Regras de navio x tripulacao (sake do Mine Mine) ativas.");
    }

    // ---------------------------------------------------------------------
    //  Situação de um jogador
    // ---------------------------------------------------------------------

    /** Uma fotografia dos navios de um jogador numa tripulação. */
    static final class Situacao {
        /** O navio próprio dele (o mais antigo), quando ele não está em grupo. */
        NaviosData.Navio proprio;
        /** Um navio dele que fica para trás, quando ele já está em grupo. */
        NaviosData.Navio deixado;
        /** O navio de outro membro da tripulação. */
        NaviosData.Navio daTripulacao;
    }

    /** Fotografia dos navios de um jogador na hora de entrar numa tripulação. */
    static Situacao analisar(MinecraftServer servidor, UUID jogador, Crew tripulacao) {
        Situacao r = new Situacao();
        NaviosData dados = NaviosData.get(servidor);
        // A companion list of one entry counts as not being in a group.
        boolean emGrupo = Integracoes.companheiros(servidor, jogador).size() > 1;

        for (NaviosData.Navio navio : dados.todos()) {
            if (!jogador.equals(navio.dono)) continue;
            // In a group, the last owned ship seen in iteration order becomes deixado and proprio
            // stays null. The two are never both set.
            if (emGrupo) {
                r.deixado = navio;
            } else if (r.proprio == null || navio.criadoEm < r.proprio.criadoEm) {
                // Ties on criadoEm keep the ship seen first.
                r.proprio = navio;                  // sem grupo: fica o mais antigo
            }
        }

        if (tripulacao != null) {
            for (Crew.Member membro : tripulacao.getMembers()) {
                // The player himself is skipped, so his own ship never counts as the crew's ship.
                // The first member with a ship wins.
                if (membro == null || membro.getUUID() == null || membro.getUUID().equals(jogador)) continue;
                NaviosData.Navio apoio = dados.daTripulacao(servidor, membro.getUUID());
                if (apoio != null) {
                    r.daTripulacao = apoio;
                    break;
                }
            }
        }
        return r;
    }

    // ---------------------------------------------------------------------
    //  Começar a beber o sake
    // ---------------------------------------------------------------------

    private static Crew crewDoSake(ServerPlayerEntity jogador, ItemStack stack) {
        // Anything but a sake cup carrying a tag with a non-empty "leader" yields null.
        if (stack == null || stack.func_190926_b() || !SAKE_CUP.equals(stack.func_77973_b().getRegistryName())
                || !stack.func_77942_o()) return null;
        CompoundNBT tag = stack.func_77978_p();
        String leaderStr = tag == null ? null : tag.func_74779_i("leader");
        if (leaderStr == null || leaderStr.isEmpty()) return null;

        try {
            return ExtendedWorldData.get(jogador.func_184102_h().func_241755_D_())
                    .getCrewWithCaptain(UUID.fromString(leaderStr));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Ele tomou o aviso desses últimos segundos e confirmou. */
    private static boolean confirmado(UUID jogador, Crew tripulacao) {
        Pendente aviso = PENDENTES.get(jogador);
        // The notice confirms only until ate, inclusive, and only for the same crew name. It is
        // not consumed here, so it stays valid until it expires or aoEntrar removes it.
        return aviso != null && System.currentTimeMillis() <= aviso.ate && aviso.tripulacao.equals(tripulacao.getName());
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void aoComecarBeber(LivingEntityUseItemEvent.Start evento) {
        if (!(evento.getEntityLiving() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity jogador = (ServerPlayerEntity) evento.getEntityLiving();
        try {
            Crew tripulacao = crewDoSake(jogador, evento.getItem());
            // A player who is already a member is ignored.
            if (tripulacao == null || tripulacao.hasMember(jogador.func_110124_au())) return;

            Situacao situacao = analisar(jogador.func_184102_h(), jogador.func_110124_au(), tripulacao);
            // Confirmation is needed only when he has his own ship and the crew already has one.
            if (situacao.proprio == null || situacao.daTripulacao == null) {
                if (situacao.proprio != null) {
                    msg(jogador, "\u00a77A tripulação \u00a7f" + tripulacao.getName()
                            + "\u00a77 ainda não tem navio: \u00a7ao seu navio vai virar o navio dela\u00a77.");
                }
                return; // tudo bem
            }

            if (confirmado(jogador.func_110124_au(), tripulacao)) {
                // confirmação para beber o gole do sake
                msg(jogador, "\u00a76Confirmado. \u00a7cAo terminar de beber, seu navio será descartado.\u00a77 "
                        + "Solte o botão agora para desistir.");
                return;
            }

            // a primeira tomada avisa, e o gole não começa.
            evento.setCanceled(true);
            PENDENTES.put(jogador.func_110124_au(), new Pendente(tripulacao.getName(),
                    System.currentTimeMillis() + NaviosConfig.segundosConfirmarSake * 1000L));
            msg(jogador, "\u00a76\u00a7l\u2693 Atenção!\u00a7r \u00a7eA tripulação \u00a7f" + tripulacao.getName()
                    + "\u00a7e já tem um navio, e cada tripulação só pode ter um.");
            msg(jogador, "\u00a7cSe você entrar, o SEU navio será descartado para sempre\u00a7c: casco, baús "
                    + "(com tudo dentro) e upgrades (" + tiers(situacao.proprio) + ").");
            msg(jogador, "\u00a77Esvazie os baús antes. Para confirmar, beba o sakê de novo nos próximos "
                    + "\u00a7f" + NaviosConfig.segundosConfirmarSake + "s\u00a77.");
        } catch (Throwable t) {
            BeyondLog.erro("sake", 30000L, "[Navios] Erro checando o sake de " + jogador.func_146103_bH().getName(), t);
        }
    }

    /**
     * tripulacao is the crew name. ate is an absolute deadline in epoch milliseconds.
     */
    private static final class Pendente {
        final String tripulacao;
        final long ate;

        Pendente(String tripulacao, long ate) {
            this.tripulacao = tripulacao;
            this.ate = ate;
        }
    }

    // ---------------------------------------------------------------------
    //  Entrada na tripulação consumada
    // ---------------------------------------------------------------------

    /** Entrada numa tripulação: passa o navio deixado a um herdeiro, descarta o
     *  navio próprio (com confirmação) ou o torna o navio da tripulação. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void aoEntrar(CrewEvent.Join evento) {
        PlayerEntity jogador = evento.getPlayer();
        Crew tripulacao = evento.getCrew();
        if (!(jogador instanceof ServerPlayerEntity) || tripulacao == null
                || tripulacao.hasMember(jogador.func_110124_au())) return;
        ServerPlayerEntity player = (ServerPlayerEntity) jogador;
        MinecraftServer servidor = player.func_184102_h();
        try {
            UUID uuid = player.func_110124_au();
            Situacao situacao = analisar(servidor, uuid, tripulacao);
            NaviosData dados = NaviosData.get(servidor);

            // (1) Navio deixado no grupo antigo: vai para o herdeiro; sem herdeiro,
            //     para o capitão ou, na falta dele, para o primeiro companheiro.
            if (situacao.deixado != null) {
                // Index 0 is the heir's UUID, index 1 a known name or null.
                Object[] herdeiro = Integracoes.herdeiro(servidor, situacao.deixado.tripulacao, uuid);
                if (herdeiro == null) {
                    UUID capitao = Integracoes.capitao(servidor, uuid);
                    for (UUID companheiro : Integracoes.companheiros(servidor, uuid)) {
                        if (!companheiro.equals(uuid)) {
                            // The loop only proves that some other companion exists. The captain
                            // still takes precedence if he is not the player.
                            herdeiro = new Object[]{ (capitao != null && !capitao.equals(uuid)) ? capitao : companheiro, null };
                            break;
                        }
                    }
                }
                // With no heir found, the ship keeps its owner.
                if (herdeiro != null) transferir(servidor, dados, situacao.deixado, (UUID) herdeiro[0], (String) herdeiro[1]);
            }

            if (situacao.proprio != null && situacao.daTripulacao != null) {
                if (!confirmado(uuid, tripulacao)) {
                    // sem confirmação: cancela a entrada e abre a janela para repetir
                    evento.setCanceled(true);
                    PENDENTES.put(uuid, new Pendente(tripulacao.getName(),
                            System.currentTimeMillis() + NaviosConfig.segundosConfirmarSake * 1000L));
                    msg(player, "\u00a7cVocê tem um navio próprio e a tripulação \u00a7f" + tripulacao.getName()
                            + "\u00a7c já tem um. Entrar descarta o seu. \u00a77Repita em até "
                            + NaviosConfig.segundosConfirmarSake + "s para confirmar.");
                    return;
                }
                // The notice is removed before discarding so the same confirmation cannot be used
                // twice.
                PENDENTES.remove(uuid);
                NaviosServidor.descartar(servidor, dados, situacao.proprio,
                        player.func_146103_bH().getName() + " entrou na tripulacao " + tripulacao.getName());
                msg(player, "\u00a77Seu navio foi descartado. Agora o navio da tripulação \u00a7f"
                        + tripulacao.getName() + "\u00a77 é o seu também.");

            } else if (situacao.proprio != null) {
                // (2) Só ele tem navio: o navio dele vira o da tripulação.
                situacao.proprio.tripulacao = tripulacao.getName();
                // This call follows every change to a Navio here.
                dados.sujo();
                for (Crew.Member membro : tripulacao.getMembers()) {
                    // Offline members get no message.
                    ServerPlayerEntity vivo = membro == null ? null : servidor.func_184103_al().func_177451_a(membro.getUUID());
                    if (vivo != null) msg(vivo, "\u00a7a\u2693 O navio de \u00a7f" + player.func_146103_bH().getName()
                            + "\u00a7a agora é o navio da tripulação!");
                }
            }
        } catch (Throwable t) {
            BeyondLog.erro("sake", 30000L, "[Navios] Erro na entrada de " + player.func_146103_bH().getName()
                    + " na tripulacao", t);
        }
    }

    /** Passa um navio para outro dono e avisa a tripulação. */
    static void transferir(MinecraftServer servidor, NaviosData dados, NaviosData.Navio navio,
                                  UUID novoDono, String nomeConhecido) {
        UUID anterior = navio.dono;
        navio.dono = novoDono;
        if (nomeConhecido != null && !nomeConhecido.isEmpty()) {
            navio.nomeDono = nomeConhecido;
        } else {
            ServerPlayerEntity vivo = servidor.func_184103_al().func_177451_a(novoDono);
            // An offline owner with no known name is recorded as "?".
            navio.nomeDono = vivo != null ? vivo.func_146103_bH().getName() : "?";   // offline: nome desconhecido
        }
        dados.sujo();
        BeyondLog.LOG.info("[Navios] Navio " + navio.shipId + " passou de " + anterior + " para "
                + navio.nomeDono + " (tripulacao " + navio.tripulacao + ").");
        NaviosServidor.avisarTripulacao(servidor, navio, "\u00a77O navio continua com a tripulação \u00a7f"
                + navio.tripulacao + "\u00a77 (agora registrado em nome de \u00a7f" + navio.nomeDono + "\u00a77).");
    }

    private static String tiers(NaviosData.Navio navio) {
        return "velocidade " + navio.tierVelocidade + ", resistência " + navio.tierResistencia;
    }

    private static void msg(ServerPlayerEntity jogador, String texto) {
        jogador.func_145747_a(new StringTextComponent(texto), jogador.func_110124_au());
    }

    // ---------------------------------------------------------------------
    //  Consistência
    // ---------------------------------------------------------------------

    /** Remove os avisos pendentes já expirados. */
    static void limpar() {
        long agora = System.currentTimeMillis();
        // Strictly older entries go. An entry whose deadline equals now stays, matching the
        // inclusive check in confirmado.
        PENDENTES.values().removeIf(p -> p.ate < agora);
    }
}
