/*
 * Owns the single SimpleChannel for the Log Pose HUD: registrar creates it and registers
 * PacoteAlvo as message 0, and mandarPara sends a packet to one player.
 */
package com.minelio.logposehud;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class Rede {

    private static final String VERSAO = "1";

    private static SimpleChannel canal;

    private Rede() {
    }

    public static void registrar() {
        // Client and server accept only the exact version "1", so a peer reporting any other
        // version is rejected.
        canal = NetworkRegistry.newSimpleChannel(
                new ResourceLocation(LogPoseHud.MODID, "rede"),
                () -> VERSAO,
                v -> VERSAO.equals(v),
                v -> VERSAO.equals(v));
        canal.registerMessage(0, PacoteAlvo.class,
                PacoteAlvo::escrever, PacoteAlvo::ler, PacoteAlvo::tratar);
    }

    public static void mandarPara(ServerPlayerEntity jogador, PacoteAlvo pac) {
        // Does nothing if registrar has not run yet.
        if (canal == null) return;
        canal.send(PacketDistributor.PLAYER.with(() -> jogador), pac);
    }
}
