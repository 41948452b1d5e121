/*
 * Client-side Forge handlers. When Mine Mine no Mi's PlayerStatsScreen builds its widgets, they
 * add the Navio button. Each client tick they first tell the ship animation a tick began; at the
 * end of the tick they refresh the client ship snapshot and send the player's ship position to the
 * server. Failures go to BeyondLog as at most one warning a minute per key.
 */
package net.melvitro.valkyrienskiesbeyond.fix;

import net.melvitro.valkyrienskiesbeyond.navios.AnimacaoNavio;
import net.melvitro.valkyrienskiesbeyond.navios.RedeNavio;
import net.melvitro.valkyrienskiesbeyond.ship.ShipEnvironmentHelper;
import net.melvitro.valkyrienskiesbeyond.ship.VSClientShipAccess;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

@Mod.EventBusSubscriber(modid = "valkyrienskiesbeyond", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientFixEvents {

    private ClientFixEvents() {}

    @SubscribeEvent
    public static void aoAbrirTela(GuiScreenEvent.InitGuiEvent.Post evento) {
        if (evento.getGui() == null) return;
        // The check compares the exact class name, so subclasses and other screens are skipped.
        if (!"xyz.pixelatedw.mineminenomi.screens.PlayerStatsScreen".equals(evento.getGui().getClass().getName())) return;
        // Any Throwable from placing the button is caught here so it never leaves the event
        // handler.
        try {
            BotaoNavioMMNM.adicionar(evento);
        } catch (Throwable t) {
            BeyondLog.aviso("botao-navio", 60_000, "[Navios] Nao consegui por o botao Navio no menu R: " + t);
        }
    }

    /** Inicio do tick: avisa a animacao dos navios que comecou um tick novo. */
    @SubscribeEvent
    public static void aoTickCliente(TickEvent.ClientTickEvent ev) {
        // The START phase only marks a new animation tick and returns; the rest runs in the other
        // phase.
        if (ev.phase == TickEvent.Phase.START) {
            AnimacaoNavio.novoTick();
            return;
        }
        // Atualiza o snapshot do lado cliente do helper (se ha mundo carregado).
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71441_e != null) VSClientShipAccess.setClientShipWorld(VSGameUtilsKt.getShipObjectWorld(mc.field_71441_e));
        // This runs before the player check below, so with no world loaded the snapshot is still
        // refreshed, with false.
        ShipEnvironmentHelper.atualizarSnapshotCliente(
                mc != null && mc.field_71441_e != null);
        // Fim do tick: manda a posicao do jogador no navio para o servidor.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        try {
            RedeNavio.enviarDoCliente(mc.field_71439_g);
        } catch (Throwable t) {
            BeyondLog.aviso("rede-navio-cliente", 60_000, "[Navios] Nao consegui mandar a posicao no navio: " + t);
        }
    }
}
