// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, the command manager, a task queue and the tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final ServerWorld overworld = new ServerWorld(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private int tickCounter;

    /** getOverworld */
    public ServerWorld func_241755_D_() { return overworld; }

    /** getPlayerList */
    public PlayerList func_184103_al() { return playerList; }

    /** getCommandManager */
    public Commands func_195571_aL() { return commands; }

    /** getCommandSource: the console, permission level 4 */
    public CommandSource func_195573_aH() { return new CommandSource(this, null, 4, "Server"); }

    /** getPermissionLevel */
    public int func_211833_a(GameProfile profile) { return playerList.opLevel(profile); }

    /** getTickCounter */
    public int func_71259_af() { return tickCounter; }

    /** sendMessage: the console prints it */
    public void func_145747_a(ITextComponent message, UUID sender) { System.out.println("[Server] " + message.getString()); }

    /** Runs the task on the server thread: at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** tick: START, queued tasks, each player's tick, END */
    public void func_71217_p(BooleanSupplier hasTimeLeft) {
        tickCounter++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        while (!tasks.isEmpty()) tasks.poll().run();
        overworld.func_72835_b(hasTimeLeft);
        for (ServerPlayerEntity player : playerList.func_181057_v().toArray(new ServerPlayerEntity[0])) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.func_70071_h_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** isServerRunning */
    public boolean func_213162_bc() { return true; }
    public PlayerList getPlayerList() { return func_184103_al(); }

    /** getWorld: the world with that dimension key, or null (only the overworld exists here) */
    public ServerWorld func_71218_a(net.minecraft.util.RegistryKey<net.minecraft.world.World> key) {
        return overworld.func_234923_W_().func_240901_a_().equals(key.func_240901_a_()) ? overworld : null;
    }
}
