// Stand-in for Cosmetic Armor's PlayerRenderHandler: around a player render, swaps the worn armour for the cosmetic set and back (recorded).
package lain.mods.cos.impl.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.event.RenderPlayerEvent;

public class PlayerRenderHandler {
    public static final PlayerRenderHandler INSTANCE = new PlayerRenderHandler();

    /** Host side: "pre"/"post" for each render handled, in order. */
    public final List<String> handled = new ArrayList<>();

    public void handlePreRenderPlayer_High(RenderPlayerEvent.Pre event) { handled.add("pre"); }

    public void handlePostRenderPlayer_Low(RenderPlayerEvent.Post event) { handled.add("post"); }
}
