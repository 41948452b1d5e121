// Stand-in for Forge's mod loader and the game's start: loads the mods named in mods.toml, fires the mod-bus and server events, runs ticks, logs players in and out.
package net.minecraftforge.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.minecraftforge.registries.ForgeRegistry;

public final class GameHost {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static MinecraftServer server;

    private GameHost() {}

    /** What the scan found in a class file. */
    private static final class Scanned {
        String className;
        String modId;
        boolean subscriber;
        String subscriberModId = "";
        List<String> dists = new ArrayList<>();
        String bus = "FORGE";
    }

    /** Loads every mod once and starts the server; later calls return the running server. */
    public static synchronized MinecraftServer start() {
        if (server != null) return server;
        try {
            List<String> modIds = new ArrayList<>();
            List<Scanned> scanned = new ArrayList<>();
            Enumeration<URL> tomls = GameHost.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                modIds.addAll(readModIds(toml));
                scanned.addAll(scan(toml));
            }
            // The game's bootstrap and the outside mods' own registrations, as their mods would do them.
            for (String c : new String[] {"net.minecraft.block.Blocks", "net.minecraftforge.common.ForgeMod", "xyz.pixelatedw.mineminenomi.init.ModAttributes",
                    "xyz.pixelatedw.mineminenomi.init.ModEffects", "net.mrmagicalcart.cartaddon.init.CartEffects", "net.mrmagicalcart.cartaddon.init.CartAbilities"}) {
                Class.forName(c);
            }
            for (String id : modIds) ModList.get().add(id);
            for (String id : modIds) {
                for (Scanned s : scanned) {
                    if (id.equals(s.modId)) construct(id, s.className);
                }
                for (Scanned s : scanned) {
                    // Subscriber classes match a mod only when their modid is written out. One
                    // that leaves modid empty keeps "" and is never registered, whereas Forge
                    // falls back to the id of the mod that owns the class.
                    if (s.subscriber && id.equals(s.subscriberModId) && distMatches(s.dists)) {
                        IEventBus bus = s.bus.equals("MOD") ? ModList.get().modBus(id) : MinecraftForge.EVENT_BUS;
                        bus.register(Class.forName(s.className));
                    }
                }
            }
            ModList.get().setActiveMod(null);
            for (String id : readModIds(GameHost.class.getClassLoader().getResource("META-INF/stand-in-mods.toml"))) ModList.get().add(id);
            for (ForgeRegistry<?> registry : ForgeRegistries.all()) postModBus(new RegistryEvent.Register<>(registry.type(), registry));
            postModBus(new FMLCommonSetupEvent());
            if (FMLEnvironment.dist == Dist.CLIENT) postModBus(new FMLClientSetupEvent());
            // Forge follows the enqueue event with InterModProcessEvent and FMLLoadCompleteEvent;
            // this host posts neither and goes straight to the server.
            postModBus(new InterModEnqueueEvent());
            server = new MinecraftServer();
            ServerLifecycleHooks.setCurrentServer(server);
            ModConfig.loadAll(ModConfig.Type.SERVER, Paths.get("world", "serverconfig"));
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.func_195571_aL().func_197054_a()));
            // Only the starting event is posted; Forge also posts FMLServerAboutToStartEvent
            // before it and FMLServerStartedEvent once the server is up.
            MinecraftForge.EVENT_BUS.post(new FMLServerStartingEvent(server));
            return server;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("The mods failed to load", e);
        }
    }

    public static MinecraftServer server() { return start(); }

    private static void postModBus(Event event) {
        for (IEventBus bus : ModList.get().modBuses()) bus.post(event);
    }

    private static void construct(String modId, String className) throws ReflectiveOperationException {
        ModList.get().setActiveMod(modId);
        ModList.get().setInstance(modId, Class.forName(className).getConstructor().newInstance());
    }

    private static boolean distMatches(List<String> dists) {
        return dists.isEmpty() || dists.contains(FMLEnvironment.dist.name());
    }

    private static List<String> readModIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        // mods.toml is not parsed as TOML: any line of the form modId="...", in any table, adds an
        // id.
        Pattern modId = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                Matcher m = modId.matcher(line);
                if (m.find()) ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** Reads the annotations of every class beside mods.toml without loading them, as Forge scans a mod file. */
    private static List<Scanned> scan(URL toml) throws IOException {
        List<Scanned> out = new ArrayList<>();
        // Only mods on disk as folders are scanned. A mods.toml inside a jar yields no classes
        // here, so nothing in that jar is constructed or subscribed, while Forge scans jar mods
        // too.
        if (!toml.getProtocol().equals("file")) return out;
        Path root;
        try {
            root = Paths.get(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(f)) {
                    Scanned s = scanClass(new ClassReader(in));
                    if (s.modId != null || s.subscriber) out.add(s);
                }
            }
        }
        return out;
    }

    private static Scanned scanClass(ClassReader reader) {
        Scanned s = new Scanned();
        s.className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (desc.equals(MOD)) return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) { s.modId = (String) value; }
                };
                if (!desc.equals(SUBSCRIBER)) return null;
                s.subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) { if (name.equals("modid")) s.subscriberModId = (String) value; }

                    @Override
                    public void visitEnum(String name, String desc, String value) { if (name.equals("bus")) s.bus = value; }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String d, String value) { s.dists.add(value); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return s;
    }

    /** The named player, logging them in first if new (offline-mode UUID from the name). */
    public static synchronized ServerPlayerEntity join(String name) {
        MinecraftServer s = start();
        ServerPlayerEntity player = s.func_184103_al().func_152612_a(name);
        if (player != null) return player;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayerEntity(s, s.func_241755_D_(), new GameProfile(id, name));
        s.func_184103_al().func_72355_a(player);
        return player;
    }

    public static synchronized void leave(String name) {
        ServerPlayerEntity player = start().func_184103_al().func_152612_a(name);
        if (player != null) start().func_184103_al().func_72367_e(player);
    }

    /** Runs a typed command line as the player (joining them first if new); returns the command's result. */
    public static int command(String name, String line) {
        return start().func_195571_aL().func_197059_a(CommandSource.of(join(name)), line);
    }

    /** Runs a typed command line from the server console. */
    public static int console(String line) {
        return start().func_195571_aL().func_197059_a(start().func_195573_aH(), line);
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            start().func_71217_p(() -> true);
            if (client != null) {
                client.func_71407_l();
                client.func_195542_b(true);
            }
        }
    }

    /** Takes the chat lines a player was sent since the last call. */
    public static List<String> drain(ServerPlayerEntity player) {
        List<String> lines = new ArrayList<>(player.received);
        player.received.clear();
        return lines;
    }

    private static net.minecraft.client.Minecraft client;

    /** Client mode: the client joins as the named player (logged in first if new); its packets go out as that player. Each tick then also ticks the client and draws a frame. */
    public static synchronized net.minecraft.client.Minecraft client(String name) {
        if (FMLEnvironment.dist != Dist.CLIENT) throw new IllegalStateException("Not started as a client (-Dgrandline.dist=client)");
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        if (mc.field_71439_g == null || !mc.field_71439_g.func_146103_bH().getName().equals(name)) mc.joinWorld(join(name));
        net.minecraftforge.fml.network.simple.SimpleChannel.clientPlayer = () -> mc.field_71439_g == null ? null : mc.field_71439_g.connection;
        client = mc;
        return mc;
    }
}
