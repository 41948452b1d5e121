package com.minelio.logposehud;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.minelio.logpose.MinelioLogPose;
import com.minelio.logposehud.cliente.HudBussola;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.matrix.MatrixStack;

import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.Registro;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.Hand;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.fml.network.simple.SimpleChannel;
import org.bukkit.Bukkit;
import org.joml.primitives.AABBic;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotTypeMessage;

/** The LogPose HUD: the server follows the log pose in the Curios slot, the client draws the compass strip. */
class LogPoseHudTest {
    private static final int COR_ALVO = 0xFFFFD34D;

    private static MinelioLogPose plugin() { return (MinelioLogPose) Bukkit.getPluginManager().getPlugin("MinelioLogPose"); }

    /** A log pose as the Bukkit plugin hands it out: its owner under PublicBukkitValues. */
    private static ItemStack logPose(ServerPlayerEntity dono) {
        ItemStack s = new ItemStack(new Item(new Item.Properties()));
        CompoundNBT bukkit = new CompoundNBT();
        bukkit.func_74778_a("grandlinelogpose:dono", dono.func_110124_au().toString());
        s.func_196082_o().func_218657_a("PublicBukkitValues", bukkit);
        return s;
    }

    private static void noSlot(ServerPlayerEntity p, ItemStack s) {
        CuriosApi.getCuriosHelper().getCuriosHandler(p).resolve().get().getStacksHandler("logpose").get().getStacks().setStackInSlot(0, s);
    }

    /**
     * Runs n ticks and returns the HUD packets sent to the player. When asClient, the client in this JVM is that
     * player's: each packet to them is handled in the client dist, packets to others as on the server.
     */
    private static List<String> tick(int n, boolean asClient, String player) {
        String mine = "grandlinelogposehud:rede #0 PacoteAlvo -> " + player;
        List<String> lines = new ArrayList<>();
        Consumer<String> old = SimpleChannel.traffic;
        Dist dist = FMLEnvironment.dist;
        SimpleChannel.traffic = line -> {
            lines.add(line);
            FMLEnvironment.dist = asClient && line.equals(mine) ? Dist.CLIENT : dist;
        };
        try {
            GameHost.tick(n);
        } finally {
            SimpleChannel.traffic = old;
            FMLEnvironment.dist = dist;
        }
        return lines.stream().filter(mine::equals).collect(Collectors.toList());
    }

    /** The client's player at (x, z), looking along yaw; then one HUD frame drawn (element ALL); returns the texts drawn. */
    private static List<String> desenhar(double x, double z, float yaw, RenderGameOverlayEvent.ElementType type) {
        Minecraft mc = Minecraft.func_71410_x();
        ClientPlayerEntity eu = new ClientPlayerEntity(null, new GameProfile(UUID.randomUUID(), "Cliente"));
        eu.func_70107_b(x, 64, z);
        eu.field_70177_z = yaw;
        mc.field_71439_g = eu;
        mc.field_71466_p.drawn.clear();
        AbstractGui.fills.clear();
        new HudBussola().aoDesenhar(new RenderGameOverlayEvent.Post(new MatrixStack(), type));
        return new ArrayList<>(mc.field_71466_p.drawn);
    }

    private static boolean marcador(int x) {
        return AbstractGui.fills.stream().anyMatch(f -> f[0] == x - 1 && f[2] == x + 2 && f[4] == COR_ALVO);
    }

    @Test
    void theLogPoseInTheCuriosSlotPutsItsIslandOnTheCompassStrip() {
        GameHost.start();
        SlotTypeMessage slot = (SlotTypeMessage) InterModComms.getMessages("curios")
                .filter(m -> m.getMethod().equals("register_type")).findFirst().get().getMessageSupplier().get();
        assertEquals("logpose", slot.getIdentifier());
        assertEquals(1, slot.getSize());

        ServerPlayerEntity p = GameHost.join("LpNavegante");
        p.func_70107_b(100, 64, 100);
        plugin().ilha("Ilha Teste", 100, 330, 5000, 5000);
        plugin().destino(p.func_110124_au(), "Ilha Teste");
        noSlot(p, logPose(p));
        tick(10, false, "LpNavegante");
        assertEquals(0, tick(10, true, "LpNavegante").size(), "no change, no resend before 5 s");

        plugin().ilha("Ilha Nova", 100, 330, 5000, 5000);
        plugin().destino(p.func_110124_au(), "Ilha Nova");
        assertEquals(1, tick(10, true, "LpNavegante").size(), "a new destination is sent at once");
        List<String> textos = desenhar(100, 100, 0, RenderGameOverlayEvent.ElementType.ALL);
        assertTrue(textos.contains("Ilha Nova  230m@168,19#ffffd34d"), textos.toString());
        assertTrue(marcador(213), "the target marker at the centre, straight ahead");
        assertTrue(textos.contains("S@210,7#ffe0e0e0"), "facing south, S is at the centre");
        assertFalse(textos.stream().anyMatch(t -> t.startsWith("N@")), "and N is behind");
    }

    @Test
    void onlyAnOwnedLogPoseCountsAndTakingItOffHidesTheHud() {
        ServerPlayerEntity p = GameHost.join("LpSemDono");
        p.func_70107_b(0, 64, 0);
        plugin().ilha("Ilha Dono", 0, 500, 0, 500);
        plugin().destino(p.func_110124_au(), "Ilha Dono");
        ItemStack semDono = new ItemStack(new Item(new Item.Properties()));
        semDono.func_196082_o().func_218657_a("PublicBukkitValues", new CompoundNBT());
        noSlot(p, semDono);
        tick(10, true, "LpSemDono");
        assertTrue(desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.ALL).isEmpty(), "no owner key: no compass");

        noSlot(p, logPose(p));
        assertEquals(1, tick(10, true, "LpSemDono").size());
        assertFalse(desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.ALL).isEmpty());

        noSlot(p, ItemStack.field_190927_a);
        assertEquals(1, tick(10, true, "LpSemDono").size(), "taking it off sends the empty packet");
        assertTrue(desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.ALL).isEmpty());
    }

    @Test
    void outsideTheMineLioTheIslandsOutsidePointIsShownAndAShipCountsWhereItSails() {
        ServerPlayerEntity fora = GameHost.join("LpFora");
        fora.func_70107_b(2_000_000, 64, 0);
        plugin().ilha("Ilha Fora", 0, 0, 2_000_000, 300);
        plugin().destino(fora.func_110124_au(), "Ilha Fora");
        noSlot(fora, logPose(fora));
        tick(10, true, "LpFora");
        assertTrue(desenhar(2_000_000, 0, 0, RenderGameOverlayEvent.ElementType.ALL).contains("Ilha Fora  300m@168,19#ffffd34d"));

        // A ship on open water inside the MineLio; its crew stands on its deck in the shipyard, far outside.
        ServerWorld w = GameHost.server().func_241755_D_();
        for (int x = -6000; x < -5960; x++)
            for (int z = 0; z < 40; z++)
                for (int y = 55; y <= 62; y++) w.set(x, y, z, "minecraft:water");
        ServerPlayerEntity cap = GameHost.join("LpCapitao");
        cap.func_70107_b(-5979.5, 63, 10.5);
        cap.field_70177_z = 0;
        cap.field_71071_by.func_70441_a(new ItemStack(Registro.BARCO_ENCANTADO));
        cap.field_71071_by.field_70461_c = 0;
        Registro.BARCO_ENCANTADO.func_77659_a(cap.field_70170_p, cap, Hand.MAIN_HAND);
        GameHost.tick(20);
        NaviosData.Navio n = NaviosData.get(GameHost.server()).daTripulacao(GameHost.server(), cap.func_110124_au());
        AABBic deck = org.valkyrienskies.mod.common.VSGameUtilsKt.getShipObjectWorld(w).getQueryableShipData().getById(n.shipId).getShipVoxelAABB();
        cap.func_70107_b((deck.minX() + deck.maxX()) / 2.0, deck.maxY() + 1, (deck.minZ() + deck.maxZ()) / 2.0);
        assertTrue(net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal.noShipyard(cap.func_226277_ct_(), cap.func_226281_cx_()));
        plugin().ilha("Ilha Navio", -5980, 310, 2_000_000, 300);
        plugin().destino(cap.func_110124_au(), "Ilha Navio");
        noSlot(cap, logPose(cap));
        tick(10, true, "LpCapitao");
        assertTrue(desenhar(-5980, 10, 0, RenderGameOverlayEvent.ElementType.ALL).contains("Ilha Navio  300m@165,19#ffffd34d"),
                "the island's MineLio position, not its outside point");
    }

    @Test
    void theServerResendsEveryFiveSecondsAndTheClientDropsATargetAfterEight() throws InterruptedException {
        ServerPlayerEntity p = GameHost.join("LpTempo");
        p.func_70107_b(0, 64, 0);
        plugin().ilha("Ilha Tempo", 0, 230, 0, 230);
        plugin().destino(p.func_110124_au(), "Ilha Tempo");
        noSlot(p, logPose(p));
        tick(10, true, "LpTempo");
        long recebido = System.currentTimeMillis();
        Thread.sleep(5100);
        // The client misses this resend: what it drew must go once 8 s have passed.
        assertEquals(1, tick(10, false, "LpTempo").size(), "resent after 5 s");
        assertFalse(desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.ALL).isEmpty(), "still valid at 5 s");
        Thread.sleep(Math.max(0, 8100 - (System.currentTimeMillis() - recebido)));
        assertTrue(desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.ALL).isEmpty(), "dropped after 8 s");
    }

    @Test
    void theStripIsDrawnOnceAFrameHiddenWithF1AndPinsATargetBehindToItsEdge() {
        ClienteHudFeed.alvo("Ilha Longe", 0, -8400);
        assertTrue(desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.TEXT).isEmpty(), "only the ALL element draws");
        Minecraft.func_71410_x().field_71474_y.field_74319_N = true;
        try {
            assertTrue(desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.ALL).isEmpty(), "F1 hides it");
        } finally {
            Minecraft.func_71410_x().field_71474_y.field_74319_N = false;
        }
        // Facing south with the island due north, slightly to the west (right-hand side): pinned at the right edge.
        ClienteHudFeed.alvo("Ilha Longe", -10, -8400);
        List<String> textos = desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.ALL);
        String etiqueta = "Ilha Longe  " + String.format("%.1fk", 8.4) + " >";
        assertTrue(textos.stream().anyMatch(t -> t.startsWith(etiqueta + "@")), textos.toString());
        assertTrue(marcador(213 + 91));
        ClienteHudFeed.alvo("Ilha Longe", 10, -23_400);
        assertTrue(desenhar(0, 0, 0, RenderGameOverlayEvent.ElementType.ALL).stream().anyMatch(t -> t.startsWith("< Ilha Longe  23k@")));
        assertTrue(marcador(213 - 91));
    }

    /** What the client's network handler does with a packet. */
    private static final class ClienteHudFeed {
        static void alvo(String nome, double x, double z) {
            com.minelio.logposehud.cliente.ClienteHud.receber(new PacoteAlvo(true, nome, x, z));
        }
    }
}
