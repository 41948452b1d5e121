/*
 * Drives the Oni horn customizer through the GameHost server: players are joined, marked as the
 * oni race and given permission nodes, then the chifre command is run by player name and its reply
 * lines, the stored choices and the saved properties file are checked. A choice is held in
 * HornStore as a "shape,texture" pair. HornHooks.resolvePair reads the snapshot the server
 * broadcasts, taking the model from the shape and the texture from the texture, and falls back to
 * the two defaults passed in when it has no entry. Every test joins players under its own names.
 */
package com.minelio.onicustomizer;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.GameHost;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;

class OniCustomizerTest {
    /**
     * Builds an oni player holding the given nodes, each prefixed with PermissionBridge.BASE. The
     * join output is drained here, so the next drain holds only what the following command
     * printed, and callers can read get(0) as the reply.
     */
    private static ServerPlayerEntity oni(String name, String... nodes) {
        ServerPlayerEntity p = GameHost.join(name);
        EntityStatsCapability.get(p).setRace("oni");
        for (String n : nodes) p.getBukkitEntity().grantPermission(PermissionBridge.BASE + n);
        GameHost.drain(p);
        return p;
    }

    /**
     * Texture table in the form resolvePair reads: each key names a variant and maps to a (model,
     * texture) Pair. For "red,gold" resolvePair takes the model from oni_horn_red and the texture
     * from oni_horn_gold, giving {redModel, goldTex}.
     */
    private static Map<String, Object> textures() {
        Map<String, Object> map = new HashMap<>();
        map.put("oni_horn_gold", Pair.of("goldModel", "goldTex"));
        map.put("oni_horn_red", Pair.of("redModel", "redTex"));
        return map;
    }

    @Test
    void bothModsAreConstructed() {
        // After start, the customizer's id must map to a MinelioOniCustomizer instance, while the
        // retexture mod only has to be present.
        GameHost.start();
        assertTrue(ModList.get().getModObjectById("grandlineonicustomizer") instanceof MinelioOniCustomizer);
        assertNotNull(ModList.get().getModObjectById("grandlineokuchiretexture"));
    }

    @Test
    void presetIsSavedBroadcastAndShown() throws Exception {
        ServerPlayerEntity op = oni("OniOp");
        // OniOp is given no permission nodes, so this call on its profile is what lets the preset
        // return 1, where PlainOni, holding only use, is refused.
        GameHost.server().func_184103_al().func_152605_a(op.func_146103_bH());
        assertEquals(1, GameHost.command("OniOp", "chifre ouro"));
        assertTrue(GameHost.drain(op).get(0).contains("Preset aplicado: §fDourado"));
        String saved = new String(Files.readAllBytes(Paths.get("config", "minelio_oni_horns.properties")), "UTF-8");
        // The ouro preset sets both halves: the saved line is the player id followed by
        // =gold,gold, shape first and texture second.
        assertTrue(saved.contains(op.func_189512_bd() + "=gold,gold"));
        // The broadcast snapshot reached the client side.
        Object[] pair = HornHooks.resolvePair(op.func_189512_bd(), textures(), "o0", "o1");
        // The broadcast has reached resolvePair, which returns the gold pair instead of the
        // fallback o0/o1.
        assertArrayEquals(new Object[] {"goldModel", "goldTex"}, pair);

        GameHost.command("OniOp", "chifre info");
        assertEquals("§6§l[Oni] §fOniOp§7: formato §fDourado§7, textura §fDourado", GameHost.drain(op).get(0));
    }

    @Test
    void refusalsAsWritten() {
        ServerPlayerEntity human = GameHost.join("Human");
        GameHost.drain(human);
        // A refusal returns 0 rather than throwing, and the first reply line gives the reason;
        // here the player is not oni.
        assertEquals(0, GameHost.command("Human", "chifre ouro"));
        assertTrue(GameHost.drain(human).get(0).contains("precisa ser Oni"));

        // The use node alone does not cover the gold preset, and an unknown preset name is refused
        // with its own message.
        ServerPlayerEntity plain = oni("PlainOni", "use");
        assertEquals(0, GameHost.command("PlainOni", "chifre ouro"));
        assertTrue(GameHost.drain(plain).get(0).contains("não tem permissão para este chifre"));
        assertEquals(0, GameHost.command("PlainOni", "chifre naoexiste"));
        assertTrue(GameHost.drain(plain).get(0).contains("Preset inválido"));
    }

    @Test
    void shapeTextureCustomNoneAndOthers() {
        ServerPlayerEntity p = oni("Mixer", "use", "standard", "special", "custom", "none", "reset", "others");
        String id = p.func_189512_bd();
        // vermelho sets both halves to red. forma then changes only the shape, giving goat,red,
        // and cor changes only the texture, giving goat,gold.
        GameHost.command("Mixer", "chifre vermelho");
        GameHost.command("Mixer", "chifre forma goat");
        assertEquals("goat,red", HornStore.get(id).serialize());
        GameHost.command("Mixer", "chifre cor ouro");
        assertEquals("goat,gold", HornStore.get(id).serialize());
        // custom takes the shape first and the texture second.
        GameHost.command("Mixer", "chifre custom red gold");
        assertEquals("red,gold", HornStore.get(id).serialize());
        assertArrayEquals(new Object[] {"redModel", "goldTex"}, HornHooks.resolvePair(id, textures(), null, null));
        // sem stores NONE, which resolvePair turns into {null, null} and not the defaults a and b.
        // original removes the entry entirely, so get returns null.
        GameHost.command("Mixer", "chifre sem");
        assertTrue(HornStore.get(id).isNone());
        assertArrayEquals(new Object[] {null, null}, HornHooks.resolvePair(id, textures(), "a", "b"));
        GameHost.command("Mixer", "chifre original");
        assertNull(HornStore.get(id));

        ServerPlayerEntity target = oni("Target");
        // jogador runs the same sub-commands against another player by name, and the English word
        // none acts like sem.
        GameHost.command("Mixer", "chifre jogador Target ouro");
        assertEquals("gold,gold", HornStore.get(target.func_189512_bd()).serialize());
        GameHost.command("Mixer", "chifre jogador Target custom red gold");
        assertEquals("red,gold", HornStore.get(target.func_189512_bd()).serialize());
        GameHost.command("Mixer", "chifre jogador Target none");
        assertTrue(HornStore.get(target.func_189512_bd()).isNone());
        GameHost.command("Mixer", "chifre jogador Target original");
        assertNull(HornStore.get(target.func_189512_bd()));
        GameHost.drain(p);
        // An unknown target name returns 0, and the reply is the "No player was found" line.
        assertEquals(0, GameHost.command("Mixer", "chifre jogador Nobody ouro"));
        assertEquals("§cNo player was found", GameHost.drain(p).get(0));
    }

    @Test
    void helpAndListWork() {
        ServerPlayerEntity p = oni("Lister", "use", "custom");
        // Bare chifre succeeds and prints 8 help lines.
        assertEquals(1, GameHost.command("Lister", "chifre"));
        assertEquals(8, GameHost.drain(p).size());
        GameHost.command("Lister", "chifre lista");
        List<String> lines = GameHost.drain(p);
        // lista prints 5 lines, and the fifth offers /chifre custom to a holder of the custom
        // node. Each of the first three ends with comma-separated ids after its last §f; the +2
        // skips that marker. For example "…§fgold, red" yields "gold" and "red", and each must
        // parse as a HornVariant.
        assertEquals(5, lines.size());
        assertTrue(lines.get(4).contains("/chifre custom"));
        for (String line : lines.subList(0, 3)) {
            for (String id : line.substring(line.lastIndexOf("§f") + 2).split(", ")) assertNotNull(HornVariant.parse(id), id);
        }
    }

    @Test
    void loginSendsTheSavedSnapshot() {
        ServerPlayerEntity p = oni("Saver", "use", "standard");
        GameHost.command("Saver", "chifre red");
        // An empty payload clears the client snapshot, so resolvePair falls back to o0/o1 even
        // though Saver chose red. A new player joining makes the saved snapshot arrive again,
        // bringing back {redModel, redTex}.
        HornHooks.applyPayload("");
        assertArrayEquals(new Object[] {"o0", "o1"}, HornHooks.resolvePair(p.func_189512_bd(), textures(), "o0", "o1"));
        GameHost.join("LateComer");
        assertArrayEquals(new Object[] {"redModel", "redTex"}, HornHooks.resolvePair(p.func_189512_bd(), textures(), "o0", "o1"));
    }

    @Test
    void storeRoundTripsThroughTheFile() throws Exception {
        // Two entries are written, then the private loaded flag is reset so the next get reads
        // from the file. The lookups use different letter case, so after the round trip ids match
        // regardless of case, and NONE comes back as the same shared instance.
        HornStore.set("AB-CD", new HornChoice("goat", "rainbow"));
        HornStore.set("ef", HornChoice.NONE);
        Field loaded = HornStore.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        assertEquals("goat,rainbow", HornStore.get("ab-cd").serialize());
        assertSame(HornChoice.NONE, HornStore.get("EF"));
    }

    @Test
    void variantParsingAndAliases() {
        // parse trims input, ignores case, accepts Portuguese words (accented ones too) and an
        // underscored form, and returns null for unknown words. deserialize needs two valid parts,
        // serializes aliases under their canonical names, and maps a trimmed NONE in any case to
        // the shared NONE.
        assertEquals(HornVariant.GOLD, HornVariant.parse(" Ouro "));
        assertEquals(HornVariant.PINCH, HornVariant.parse("pinça"));
        assertEquals(HornVariant.OTHERGUY, HornVariant.parse("other_guy"));
        assertNull(HornVariant.parse("nada"));
        assertNull(HornChoice.deserialize("gold"));
        assertNull(HornChoice.deserialize("gold,nada"));
        assertSame(HornChoice.NONE, HornChoice.deserialize(" NONE "));
        assertEquals("deer,black", HornChoice.deserialize("cervo,preto").serialize());
    }

    @Test
    void permissionOrder() {
        // canCustom needs use as well as custom. A shape.ace node grants that shape but not the
        // matching texture, and admin covers every variant, CRIMSZS included. has accepts a null
        // player when the source comes from the server's func_195573_aH, but refuses a null
        // source.
        ServerPlayerEntity onlyCustom = oni("OnlyCustom", "custom");
        CommandSource source = CommandSource.of(onlyCustom);
        assertFalse(PermissionBridge.canCustom(source, onlyCustom));
        onlyCustom.getBukkitEntity().grantPermission(PermissionBridge.BASE + "use");
        assertTrue(PermissionBridge.canCustom(source, onlyCustom));
        assertFalse(PermissionBridge.canShape(source, onlyCustom, HornVariant.ACE));
        onlyCustom.getBukkitEntity().grantPermission(PermissionBridge.BASE + "shape.ace");
        assertTrue(PermissionBridge.canShape(source, onlyCustom, HornVariant.ACE));
        assertFalse(PermissionBridge.canTexture(source, onlyCustom, HornVariant.ACE));

        ServerPlayerEntity admin = oni("AdminNode", "admin");
        assertTrue(PermissionBridge.canVariant(CommandSource.of(admin), admin, HornVariant.CRIMSZS));
        assertTrue(PermissionBridge.has(GameHost.server().func_195573_aH(), null, "anything"));
        assertFalse(PermissionBridge.has(null, null, "anything"));
    }
}
