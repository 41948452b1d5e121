// The example: starts the stand-in server with every mod loaded and runs console lines (see README).
package grandline.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.inovactio.awakenawakennomi.api.abilities.IAwakenable;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.fml.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.mrmagicalcart.cartaddon.cartapi.CartRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;
import net.Zitoen.zitoenpiece.data.profession.data.ProfessionDataCapability;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Hand;
import net.minecraft.world.server.ServerWorld;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.world.ExtendedWorldData;

public final class ExampleServer {
    private ExampleServer() {}

    public static void main(String[] args) throws Exception {
        SimpleChannel.traffic = line -> System.out.println("[packet] " + line);
        GameHost.start();
        if (args.length > 0 && args[0].equals("--client")) {
            // Client mode: the console player is the client's player; each tick the client ticks and draws a frame.
            GameHost.client(args.length > 1 ? args[1] : "Steve");
            System.out.println("Client joined as " + (args.length > 1 ? args[1] : "Steve") + ". Client lines: screenshot <file.png>, drawn, stats, click <label>.");
        }
        System.out.println("Server started. Lines: <player> <command>, tick <n>, op <player>, perm <player> <node>, race <player> <race>, fruit, awaken, use, hit, sea, at, useitem, crew, belly, prof, save, wizard, weather, bolts, wind (see README).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "");
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
            for (ServerPlayerEntity p : GameHost.server().func_184103_al().func_181057_v()) {
                for (String msg : GameHost.drain(p)) System.out.println("[to " + p.func_146103_bH().getName() + "] " + msg);
            }
        }
        for (ServerPlayerEntity p : GameHost.server().func_184103_al().func_181057_v().toArray(new ServerPlayerEntity[0])) {
            GameHost.leave(p.func_146103_bH().getName());
        }
        System.out.println("Server stopped.");
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private static com.minelio.logpose.MinelioLogPose logPose() {
        return (com.minelio.logpose.MinelioLogPose) org.bukkit.Bukkit.getPluginManager().getPlugin("MinelioLogPose");
    }

    private static void run(String first, String rest) {
        String[] a = rest.split(" ");
        switch (first) {
            case "tick":
                GameHost.tick(Integer.parseInt(a[0]));
                break;
            case "op":
                GameHost.server().func_184103_al().func_152605_a(GameHost.join(a[0]).func_146103_bH());
                break;
            case "perm":
                GameHost.join(a[0]).getBukkitEntity().grantPermission(a[1]);
                break;
            case "race":
                EntityStatsCapability.get(GameHost.join(a[0])).setRace(a[1]);
                break;
            case "fruit": {
                Item fruit = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[1]));
                if (!(fruit instanceof AkumaNoMiItem)) throw new IllegalArgumentException("No devil fruit " + a[1]);
                ((AkumaNoMiItem) fruit).eat(GameHost.join(a[0]));
                break;
            }
            case "awaken": {
                // The Awaken Awaken no Mi side: the fruit is awakened, then each registered IAwakenable ability the player qualifies for goes on the bar.
                ServerPlayerEntity player = GameHost.join(a[0]);
                DevilFruitCapability.get(player).setAwakenedFruit(true);
                for (AbilityCore<?> core : CartRegistry.getRegisteredAbilities()) {
                    IAbility ability = core.createAbility();
                    if (ability instanceof IAwakenable && ((IAwakenable) ability).AwakenUnlock(player)) {
                        AbilityDataCapability.get(player).getEquippedAbilities().add(ability);
                        System.out.println("[result] unlocked " + core.getId());
                    }
                }
                break;
            }
            case "use":
                System.out.println("[result] " + (AbilityDataCapability.use(GameHost.join(a[0]), a[1]).isSuccess() ? "used" : "refused"));
                break;
            case "hit": {
                ServerPlayerEntity victim = GameHost.join(a[1]);
                boolean hurt = victim.func_70097_a(DamageSource.func_76365_a(GameHost.join(a[0])), Float.parseFloat(a[2]));
                System.out.println("[result] " + (hurt ? a[1] + " health " + victim.func_110143_aJ() + "/" + victim.func_110138_aP() : "no damage"));
                for (EffectInstance e : victim.func_70651_bq()) System.out.println("[effect] " + a[1] + " " + e.func_188419_a() + " " + e.func_76459_b() + " ticks, level " + e.func_76458_c());
                break;
            }
            case "sea": {
                // sea <x1> <z1> <x2> <z2>: open water from y 55 to 62 (surface block 62) over the rectangle
                ServerWorld w = GameHost.server().func_241755_D_();
                for (int x = Math.min(i(a[0]), i(a[2])); x <= Math.max(i(a[0]), i(a[2])); x++)
                    for (int z = Math.min(i(a[1]), i(a[3])); z <= Math.max(i(a[1]), i(a[3])); z++)
                        for (int y = 55; y <= 62; y++) w.set(x, y, z, "minecraft:water");
                break;
            }
            case "at": {
                // at <player> <x> <y> <z> [yaw]
                ServerPlayerEntity p = GameHost.join(a[0]);
                p.func_70107_b(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                if (a.length > 4) p.field_70177_z = Float.parseFloat(a[4]);
                break;
            }
            case "useitem": {
                // useitem <player>: right-click with the held item, as the game does
                ServerPlayerEntity p = GameHost.join(a[0]);
                ItemStack held = p.func_184586_b(Hand.MAIN_HAND);
                System.out.println("[use] " + held + ": " + held.func_77973_b().func_77659_a(p.field_70170_p, p, Hand.MAIN_HAND).func_188397_a());
                break;
            }
            case "crew": {
                // crew <captain> <name> founds a crew; crew <player> join <name> asks to join one (CrewEvent.Join first)
                ExtendedWorldData crews = ExtendedWorldData.get(GameHost.server().func_241755_D_());
                if (a[1].equals("join")) System.out.println("[crew] joined: " + crews.joinCrew(GameHost.join(a[0]), crews.getCrewByName(a[2])));
                else crews.createCrew(a[1], GameHost.join(a[0]));
                break;
            }
            case "belly":
                EntityStatsCapability.get(GameHost.join(a[0])).alterBelly(Long.parseLong(a[1]), StatChangeSource.COMMAND);
                break;
            case "prof":
                // prof <player> <shipwright|scientist|helmsman> <level>
                ProfessionDataCapability.set(GameHost.join(a[0]), a[1], Integer.parseInt(a[2]));
                break;
            case "screenshot":
                // screenshot <file.png>: saves the client's last frame
                try {
                    System.out.println("[screenshot] " + net.minecraft.client.Minecraft.func_71410_x().screenshot(new java.io.File(a[0])).getAbsolutePath());
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                break;
            case "stats":
                // stats: the client opens Mine Mine no Mi's stats screen (R) and lists its buttons
                net.minecraft.client.Minecraft.func_71410_x().func_147108_a(new xyz.pixelatedw.mineminenomi.screens.PlayerStatsScreen());
                for (net.minecraft.client.gui.widget.Widget w : net.minecraft.client.Minecraft.func_71410_x().field_71462_r.widgets())
                    System.out.println("[screen] " + w.func_230458_i_().getString() + " at " + w.field_230690_l_ + "," + w.field_230691_m_);
                break;
            case "click":
                // click <label>: clicks the open screen's button with that label
                for (net.minecraft.client.gui.widget.Widget w : net.minecraft.client.Minecraft.func_71410_x().field_71462_r.widgets())
                    if (w.func_230458_i_().getString().equals(a[0])) w.func_230982_a_(w.field_230690_l_ + 1, w.field_230691_m_ + 1);
                break;
            case "drawn":
                // drawn: what the client's last frame drew (but block entities), then its buffers by texture with their vertex counts
                net.minecraft.client.renderer.WorldRenderer wr = net.minecraft.client.Minecraft.func_71410_x().field_71438_f;
                for (String d : wr.drawn) if (!d.startsWith("tile")) System.out.println("[drawn] " + d);
                wr.buffers().buffers.forEach((t, b) -> System.out.println("[buffer] " + t + ": " + b.vertices.size() + " vertices"));
                break;
            case "save":
                // save: writes the saved data and reloads it from disk, as a restart would
                GameHost.server().func_241755_D_().func_217481_x().func_212775_b();
                GameHost.server().func_241755_D_().func_217481_x().unloadAll();
                break;
            case "logpose": {
                // logpose <player>: a log pose owned by the player goes into their Curios "logpose" slot
                ServerPlayerEntity p = GameHost.join(a[0]);
                ItemStack pose = new ItemStack(new Item(new Item.Properties()).setRegistryName("minecraft", "compass"));
                net.minecraft.nbt.CompoundNBT bukkit = new net.minecraft.nbt.CompoundNBT();
                bukkit.func_74778_a("grandlinelogpose:dono", p.func_110124_au().toString());
                pose.func_196082_o().func_218657_a("PublicBukkitValues", bukkit);
                top.theillusivec4.curios.api.CuriosApi.getCuriosHelper().getCuriosHandler(p).resolve().get()
                        .getStacksHandler("logpose").get().getStacks().setStackInSlot(0, pose);
                break;
            }
            case "ilha":
                // ilha <name> <x> <z> <x outside> <z outside>: an island in the LogPose plugin
                logPose().ilha(a[0], Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                break;
            case "destino":
                // destino <player> <island>: sets the island the player's log pose points to
                logPose().destino(GameHost.join(a[0]).func_110124_au(), a[1]);
                break;
            case "wizard":
                // wizard <player>: the player knows the weather arts (Mine Mine no Mi's weather wizard)
                ((xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase) EntityStatsCapability.get(GameHost.join(a[0]))).setWeatherWizard(true);
                break;
            case "weather": {
                // weather [rain]: starts vanilla rain and thunder, or prints the world's weather
                ServerWorld w = GameHost.server().func_241755_D_();
                if (a[0].equals("rain")) w.func_241113_a_(0, 6000, true, true);
                else System.out.println("[weather] raining " + w.func_72896_J() + ", thundering " + w.func_72911_I());
                break;
            }
            case "bolts": {
                // bolts: the lightning bolts in the world
                for (net.minecraft.entity.Entity e : GameHost.server().func_241755_D_().entities()) {
                    if (e instanceof net.minecraft.entity.effect.LightningBoltEntity) System.out.println("[bolt] at " + (int) e.func_226277_ct_() + " "
                            + (int) e.func_226278_cu_() + " " + (int) e.func_226281_cx_() + (((net.minecraft.entity.effect.LightningBoltEntity) e).effectOnly() ? " (visual only)" : ""));
                }
                break;
            }
            case "wind": {
                // wind <ship id>: the ship's wind attachment and speed factor
                long id = Long.parseLong(a[0]);
                net.melvitro.valkyrienskiesbeyond.clima.VentoNavio g = org.valkyrienskies.mod.common.VSGameUtilsKt.getShipObjectWorld(GameHost.server().func_241755_D_())
                        .getQueryableShipData().getById(id).getAttachment(net.melvitro.valkyrienskiesbeyond.clima.VentoNavio.class);
                System.out.println("[wind] " + (g == null ? "none" : String.format("direction %.2f, %.2f, strength %.2f, storm %.2f", g.ventoX, g.ventoZ, g.forca, g.tempestade))
                        + ", speed factor " + String.format("%.2f", net.melvitro.valkyrienskiesbeyond.clima.VentoNavio.fator(id)));
                break;
            }
            default:
                System.out.println("[result] " + GameHost.command(first, rest));
        }
    }
}
