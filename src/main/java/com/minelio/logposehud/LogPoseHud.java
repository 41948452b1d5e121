/*
 * Wires up the Log Pose HUD at startup. iniciar adds the Curios slot request to the mod bus, sets
 * up the network channel through Rede, and registers the client HUD on the client and a
 * ServidorVigia listener on the Forge bus. registrarSlot runs on InterModEnqueueEvent and asks
 * Curios for a one-slot "logpose" type.
 */
package com.minelio.logposehud;

import com.minelio.logposehud.cliente.ClienteHud;

import java.io.Serializable;
import java.util.logging.Logger;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import top.theillusivec4.curios.api.SlotTypeMessage;

public final class LogPoseHud {

    public static final String MODID = "grandlinelogposehud";
    public static final String SLOT = "logpose";
    public static final Logger LOG = Logger.getLogger("MinelioLogPoseHUD");

    private LogPoseHud() {
    }

    /**
     * Uses FMLJavaModLoadingContext, so it has to be called while mods are loading.
     */
    public static void iniciar() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(LogPoseHud::registrarSlot);
        Rede.registrar();

        // The client also registers the HUD. ServidorVigia is registered on every dist, since the
        // client's integrated server (single-player, LAN) needs it too.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // DistExecutor checks the dist again, so ClienteHud is only reached on the client.
            DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) ClienteHud::registrar);
        }
        MinecraftForge.EVENT_BUS.register(new ServidorVigia());
    }

    private static void registrarSlot(InterModEnqueueEvent event) {
        InterModComms.sendTo("curios", "register_type",
                () -> new SlotTypeMessage.Builder(SLOT).size(1).build());
    }
}
