/*
 * Forge mod entry point whose constructor logs a load line, installs command-registration hooks,
 * then starts the HUD.
 */
package minelio.compat;

import com.minelio.logposehud.LogPoseHud;

import net.minecraftforge.fml.common.Mod;

@Mod("grandlinecompat")
public final class MinelioCompatMod {

    public MinelioCompatMod() {
        System.out.println("[MinelioCompat] Minelio Compatibility Fixes 2.0.4 loaded.");
        CompatHooks.installCommandRegistration();
        LogPoseHud.iniciar();
    }
}
