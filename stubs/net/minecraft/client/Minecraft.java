// Stand-in for Minecraft's client Minecraft: the one client instance: its window (in the client mode a hidden GLFW window with a real GL context), font, framebuffer, world, player, renderers and options; ticks, draws frames, opens screens, leaves the world.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.resources.DownloadingPackFinder;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.client.ClientHooks;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final EntityRendererManager renderManager = new EntityRendererManager();

    /** getInstance */
    public static Minecraft func_71410_x() { return INSTANCE; }

    /** getRenderManager */
    public EntityRendererManager func_175598_ae() { return renderManager; }

    /** player */
    public ClientPlayerEntity field_71439_g;
    /** world */
    public ClientWorld field_71441_e;
    /** gameSettings */
    public final GameSettings field_71474_y = new GameSettings();
    /** gameRenderer */
    public final GameRenderer field_71460_t = new GameRenderer(this);
    /** worldRenderer */
    public final WorldRenderer field_71438_f = new WorldRenderer(this);
    /** currentScreen */
    public Screen field_71462_r;
    /** packFinder */
    public final DownloadingPackFinder packFinder = new DownloadingPackFinder();
    /** fontRenderer */
    public final net.minecraft.client.gui.FontRenderer field_71466_p = new net.minecraft.client.gui.FontRenderer();
    private final MainWindow window = new MainWindow(854, 480);
    private final net.minecraft.client.audio.SoundHandler soundHandler = new net.minecraft.client.audio.SoundHandler();
    private Framebuffer framebuffer;
    private float partialTicks = 1.0F;

    /** getSoundHandler */
    public net.minecraft.client.audio.SoundHandler func_147118_V() { return soundHandler; }

    /** getMainWindow */
    public MainWindow func_228018_at_() { return window; }

    /** getFramebuffer */
    public Framebuffer func_147110_a() { return framebuffer; }

    /** getRenderPartialTicks */
    public float func_184121_ak() { return partialTicks; }

    /** Host side: the share of a tick gone when the next frames are drawn (the game's timer; 1 unless set). */
    public void partialTicks(float partial) { partialTicks = partial; }

    /** Host side: the client joins the server as this player (opening the window and its GL context the first time). */
    public void joinWorld(ServerPlayerEntity connection) {
        if (framebuffer == null) {
            window.open();
            framebuffer = new Framebuffer(window.func_198109_k(), window.func_198091_l());
        }
        field_71441_e = new ClientWorld(connection.func_71121_q());
        field_71439_g = new ClientPlayerEntity(field_71441_e, connection);
        field_71441_e.func_217376_c(field_71439_g);
    }

    /** runTick: client tick START, the world and its entities, the sounds, client tick END */
    public void func_71407_l() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (field_71441_e != null) field_71441_e.tickClient();
        soundHandler.func_215289_a(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** runGameLoop's frame: the world into the framebuffer, then the HUD overlay events, then the window shows it */
    public void func_195542_b(boolean renderWorld) {
        framebuffer.func_147610_a(true);
        MatrixStack stack = new MatrixStack();
        if (renderWorld && field_71441_e != null) field_71460_t.func_228378_a_(partialTicks, System.nanoTime(), stack);
        if (field_71441_e != null && !field_71474_y.field_74319_N
                && !MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(stack, partialTicks, window, RenderGameOverlayEvent.ElementType.ALL))) {
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(stack, partialTicks, window, RenderGameOverlayEvent.ElementType.ALL));
        }
        framebuffer.func_147609_e();
        window.func_227801_c_();
    }

    /** displayGuiScreen: opens the screen at the window's GUI size */
    public void func_147108_a(Screen screen) {
        field_71462_r = screen;
        if (screen != null) screen.func_231158_b_(this, window.func_198107_o(), window.func_198087_p());
    }

    /** unloadWorld(Screen): clears the server's resource pack, lets Forge close the world (WorldEvent.Unload), then drops world and player */
    public void func_213231_b(Screen next) {
        ClientWorld world = field_71441_e;
        packFinder.func_195749_c();
        ClientHooks.handleClientWorldClosing(world);
        if (world != null) MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.world.WorldEvent.Unload(world));
        field_71441_e = null;
        field_71439_g = null;
        field_71462_r = next;
    }

    /** Host side: saves the last frame (read back from the framebuffer) as a PNG. */
    public File screenshot(File file) throws IOException {
        ImageIO.write(framebuffer.read(), "png", file);
        return file;
    }
}
