/*
 * Exercises the /caracderaca command, which hides or shows race traits, in two registrations.
 * CompatHooks keeps the flag as a score on the "gl_hide_race" objective, while RaceCommandHooks
 * stores it in the player's persistent NBT and mirrors it for rendering. Each test joins fresh
 * players through GameHost and reads their chat replies by draining them, and draining consumes
 * what was read. The last two tests also cover an explicit Bukkit permission node and what happens
 * when both registrations meet on one dispatcher.
 */
package minelio.compat;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.ServerScoreboard;
import net.minecraftforge.fml.loading.GameHost;

class RaceCommandTest {
    /**
     * Joins a player and discards its pending messages, so a later drain(...).get(0) holds the
     * reply to the test's own command.
     */
    private static ServerPlayerEntity player(String name) {
        ServerPlayerEntity p = GameHost.join(name);
        GameHost.drain(p);
        return p;
    }

    @Test
    void scoreboardCommandHidesShowsTogglesAndReports() {
        // The grandlinecompat mod registers CompatHooks' /caracderaca on the server's dispatcher.
        ServerPlayerEntity p = player("RaceBoard");

        // Result 1 means the command ran; ocultar sets RaceBoard's score to 1, and
        // CompatHooks.isRaceHidden reads that same state back.
        assertEquals(1, GameHost.command("RaceBoard", "caracderaca ocultar"));
        assertEquals("Caracteristicas de raca ocultadas nas formas hibridas.", GameHost.drain(p).get(0));
        ServerScoreboard board = GameHost.server().func_241755_D_().func_96441_U();
        ScoreObjective objective = board.func_96518_b("gl_hide_race");
        assertTrue(board.isTracked(objective));
        assertEquals(1, board.func_96529_a("RaceBoard", objective).func_96652_c());
        assertTrue(CompatHooks.isRaceHidden(p));

        // alternar flips the score from 1 to 0; its reply is only checked in the batch drained
        // below.
        assertEquals(1, GameHost.command("RaceBoard", "caracderaca alternar"));
        assertEquals(0, board.func_96529_a("RaceBoard", objective).func_96652_c());
        assertEquals(1, GameHost.command("RaceBoard", "caracderaca status"));
        assertEquals(1, GameHost.command("RaceBoard", "caracderaca ocultar"));
        assertEquals(1, GameHost.command("RaceBoard", "caracderaca mostrar"));
        // Only these four replies remain, because the first reply was already drained. In command
        // order: alternar gives visible, status gives VISIVEIS since the score is 0, ocultar gives
        // hidden, and mostrar gives visible.
        assertEquals(java.util.Arrays.asList(
                "Caracteristicas de raca visiveis nas formas hibridas.",
                "Caracteristicas de raca: VISIVEIS nas formas hibridas.",
                "Caracteristicas de raca ocultadas nas formas hibridas.",
                "Caracteristicas de raca visiveis nas formas hibridas."), GameHost.drain(p));

        // The console has no player: nothing happens.
        assertEquals(0, GameHost.console("caracderaca ocultar"));

        // Brigadier compares nodes that share a name by their commands.
        com.mojang.brigadier.tree.CommandNode<CommandSource> root = GameHost.server().func_195571_aL().func_197054_a().getRoot().getChild("caracderaca");
        com.mojang.brigadier.Command<CommandSource> ocultar = root.getChild("ocultar").getCommand();
        // The ocultar command must equal itself yet differ from mostrar's, so the two sibling
        // subcommands stay distinct.
        assertTrue(ocultar.equals(ocultar));
        assertFalse(ocultar.equals(root.getChild("mostrar").getCommand()));
    }

    @Test
    void persistentCommandStoresTheFlagInNbtAndMirrorsIt() throws CommandSyntaxException {
        // A bare dispatcher holds only what RaceCommandHooks registers, so the server's own
        // /caracderaca cannot answer here.
        CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
        RaceCommandHooks.registerRaceCommandsDirect(dispatcher);
        ServerPlayerEntity p = player("RaceNbt");
        ServerPlayerEntity viewer = player("RaceViewer");

        assertFalse(RaceCommandHooks.isRaceHiddenForRender(p));
        // The typed text contains ç; normalizeRaceCommandString must reduce it to the registered
        // literal caracderaca, otherwise execute would throw instead of returning 1.
        assertEquals(1, dispatcher.execute(RaceCommandHooks.normalizeRaceCommandString("caracderaça ocultar"), CommandSource.of(p)));
        assertEquals("Caracteristicas visuais de raca ocultadas.", GameHost.drain(p).get(0));
        // The flag is written twice: at the top level of the persistent data and inside its
        // PlayerPersisted compound.
        CompoundNBT data = p.getPersistentData();
        assertTrue(data.getBoolean("minelio_hide_race"));
        assertTrue(data.getCompound("PlayerPersisted").getBoolean("minelio_hide_race"));
        assertTrue(RaceCommandHooks.isRaceHiddenForRender(p));

        // The NBT is the truth: a change made behind the mirror shows after a viewer sync.
        data.getCompound("PlayerPersisted").putBoolean("minelio_hide_race", false);
        assertTrue(RaceCommandHooks.isRaceHiddenForRender(p));
        // Syncing to any viewer, here a different player, re-reads p's stored flag, so p's mirror
        // now follows the false value.
        RaceCommandHooks.syncAllPersistentStatesToViewer(viewer);
        assertFalse(RaceCommandHooks.isRaceHiddenForRender(p));

        // status answers VISIVEIS even though the top-level key is still true, matching the synced
        // state.
        assertEquals(1, dispatcher.execute("caracderaca status", CommandSource.of(p)));
        assertEquals("Caracteristicas visuais de raca: VISIVEIS.", GameHost.drain(p).get(0));
        // A source with no player gets result 0 rather than an exception.
        assertEquals(0, dispatcher.execute("caracderaca ocultar", GameHost.server().func_195573_aH()));
    }

    @Test
    void persistentCommandObeysAnExplicitBukkitNode() throws CommandSyntaxException {
        CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
        RaceCommandHooks.registerRaceCommandsDirect(dispatcher);
        ServerPlayerEntity denied = player("RaceDenied");
        ServerPlayerEntity granted = player("RaceGranted");
        denied.getBukkitEntity().denyPermission(RaceCommandHooks.PERMISSION);
        granted.getBukkitEntity().grantPermission(RaceCommandHooks.PERMISSION);

        // The explicit deny makes the node unusable for that source, so Brigadier fails to parse
        // and execute throws instead of returning 0.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("caracderaca ocultar", CommandSource.of(denied)));
        assertEquals(1, dispatcher.execute("caracderaca ocultar", CommandSource.of(granted)));
    }

    @Test
    void aDispatcherThatAlreadyHasTheCommandIsLeftAlone() throws CommandSyntaxException {
        CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
        CompatHooks.registerRaceCommandsDirect(dispatcher);
        RaceCommandHooks.registerRaceCommandsDirect(dispatcher);
        ServerPlayerEntity p = player("RaceTwice");
        assertEquals(1, dispatcher.execute("caracderaca ocultar", CommandSource.of(p)));
        // The reply uses CompatHooks' wording and no persistent key is written. This shows the
        // node registered first is kept and the NBT variant never ran.
        assertEquals("Caracteristicas de raca ocultadas nas formas hibridas.", GameHost.drain(p).get(0));
        assertFalse(p.getPersistentData().contains("minelio_hide_race"));
    }
}
