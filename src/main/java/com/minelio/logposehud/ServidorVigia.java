package com.minelio.logposehud;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Sentinela do lado servidor: a cada meio segundo confere cada jogador online.
 *
 * Quando a bússola está no slot e o alvo muda, (re)envia o pacote ao cliente. Assim o
 * HUD aparece sozinho ao equipar a bússola e some sozinho ao guardá-la.
 */
public final class ServidorVigia {

    /** Intervalo entre conferências, em ticks (10 ticks = 0,5 s). */
    private static final int INTERVALO_TICKS = 10;

    /**
     * Mesmo sem mudança de alvo, reenviamos o estado no mínimo a este intervalo para o
     * cliente não considerá-lo vencido.
     */
    private static final long REENVIO_MS = 5000;

    /** Chave do dono no NBT da bússola. */
    private static final String CHAVE_DONO = "grandlinelogpose:dono";
    /**
     * The owner key is looked up only inside this compound of the compass's NBT. A stack without
     * it does not count as the compass.
     */
    private static final String BLOCO_BUKKIT = "PublicBukkitValues";

    /**
     * Estado mínimo que este código guarda: qual alvo cada jogador está vendo (pra detectar
     * mudança) e quando foi o último envio (pro reenvio periódico).
     */
    private final Map<UUID, UltimoEnvio> ultimos = new HashMap<>();

    private static final class UltimoEnvio {
        String assinatura;
        long quando;
    }

    private int contador;

    @SubscribeEvent
    public void aoTick(TickEvent.ServerTickEvent evento) {
        // ServerTickEvent fires in both START and END phases. Keeping only END counts each tick
        // once, so 10 counts are 10 ticks.
        if (evento.phase != TickEvent.Phase.END) return;
        // Checks run on every 10th tick. The counter resets to 0, so they land on ticks 10, 20,
        // 30, and so on.
        if (++contador < INTERVALO_TICKS) return;
        contador = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayerEntity jogador : server.func_184103_al().func_181057_v()) {
            try {
                atender(jogador);
            } catch (Throwable t) {
                LogPoseHud.LOG.fine("Falha ao atualizar a bussola de um jogador: " + t);
            }
        }
        // limpa quem desconectou
        ultimos.keySet().removeIf(id -> server.func_184103_al().func_177451_a(id) == null);
    }

    /** Decide se este jogador deve receber atualização e, se sim, envia o alvo atual. */
    private void atender(ServerPlayerEntity jogador) {
        UUID id = jogador.func_110124_au();

        // Só consultamos o destino se a bússola estiver no slot.
        PonteLogPose.Alvo alvo = temLogPoseNoSlot(jogador) ? PonteLogPose.consultar(id) : null;
        // A "assinatura" é uma string curta comparável: se muda, o alvo mudou (ou tirou/pôs a bússola).
        String novaAssinatura = alvo == null ? "-" : alvo.nome + "|" + Math.round(alvo.x) + "|" + Math.round(alvo.z);

        // A new entry has a null signature and a time of 0, so a player's first check always
        // sends.
        UltimoEnvio ultimo = ultimos.computeIfAbsent(id, k -> new UltimoEnvio());
        long agora = System.currentTimeMillis();

        // The signature rounds the coordinates, so a target shift under half a block does not
        // count as a change.
        boolean mudou = !novaAssinatura.equals(ultimo.assinatura);
        boolean chegouOReenvio = agora - ultimo.quando >= REENVIO_MS;
        if (!mudou && !chegouOReenvio) return; // nada novo, não há por que mandar pacote

        // State is recorded before sending. If the send throws, the next try waits for a change or
        // for the 5 s resend.
        ultimo.assinatura = novaAssinatura;
        ultimo.quando = agora;

        // A null target (no compass in the slot, or no destination) sends the empty packet that
        // hides the client HUD.
        PacoteAlvo pacote = (alvo == null)
                ? PacoteAlvo.vazio()
                : new PacoteAlvo(true, alvo.nome, alvo.x, alvo.z);
        Rede.mandarPara(jogador, pacote);
    }

    /** Confere direto no inventário Curios, sem reflexão. */
    private static boolean temLogPoseNoSlot(ServerPlayerEntity jogador) {
        // Only slot 0 of the "logpose" handler is checked. A missing handler gives null, which
        // counts as no compass.
        ItemStack stack = CuriosApi.getCuriosHelper().getCuriosHandler(jogador)
                .resolve()
                .flatMap(handler -> handler.getStacksHandler(LogPoseHud.SLOT))
                .map(handler -> handler.getStacks().getStackInSlot(0))
                .orElse(null);
        if (stack == null || stack.func_190926_b()) return false;

        CompoundNBT tag = stack.func_77978_p();
        if (tag == null) return false;
        return tag.func_74775_l(BLOCO_BUKKIT).func_74764_b(CHAVE_DONO);
    }
}
