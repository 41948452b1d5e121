// Stand-in for Forge's ClientHooks: on closing the client world, puts back the registries the server had synced; records whether the server's pack was still installed then.
package net.minecraftforge.fml.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;

public class ClientHooks {
    /** Host side: whether the server's resource pack was still there when the last world closed. */
    public static boolean packPresentAtClosing;

    public static void handleClientWorldClosing(ClientWorld world) {
        packPresentAtClosing = Minecraft.func_71410_x().packFinder.serverPack != null;
    }
}
