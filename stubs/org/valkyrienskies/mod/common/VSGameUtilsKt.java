// Stand-in for Valkyrien Skies' VSGameUtilsKt: finds each world's ship world (created on first use, ticked with the server, told of block changes) and the ship managing a position.
package org.valkyrienskies.mod.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.valkyrienskies.core.api.Ship;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipObject;
import org.valkyrienskies.core.game.ships.ShipObjectClientWorld;
import org.valkyrienskies.core.game.ships.ShipObjectServerWorld;
import org.valkyrienskies.core.game.ships.ShipObjectWorld;

public class VSGameUtilsKt {
    private static final Map<World, ShipObjectWorld<?>> WORLDS = new WeakHashMap<>();

    static {
        World.BLOCK_LISTENERS.add((world, pos, before, after) -> {
            if (world instanceof ServerWorld) getShipObjectWorld((ServerWorld) world).onSetBlock(pos, before, after);
        });
    }

    /**
     * This stub keeps one ship world per World, made on first use and ticked by a Forge server
     * tick listener it registers here; Valkyrien Skies keeps a single ship world for the whole
     * server.
     */
    public static synchronized ShipObjectServerWorld getShipObjectWorld(ServerWorld world) {
        ShipObjectWorld<?> w = WORLDS.get(world);
        if (w == null) {
            ShipObjectServerWorld sw = new ShipObjectServerWorld(world, getDimensionId(world));
            WORLDS.put(world, sw);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, TickEvent.ServerTickEvent.class, e -> {
                if (e.phase == TickEvent.Phase.END) sw.tick();
            });
            return sw;
        }
        return (ShipObjectServerWorld) w;
    }

    public static ShipObjectServerWorld getShipObjectWorld(MinecraftServer server) { return getShipObjectWorld(server.func_241755_D_()); }

    public static synchronized ShipObjectWorld<?> getShipObjectWorld(World world) {
        if (world instanceof ServerWorld) return getShipObjectWorld((ServerWorld) world);
        if (world instanceof ClientWorld) return getShipObjectWorld((ClientWorld) world);
        return WORLDS.computeIfAbsent(world, w -> new ShipObjectClientWorld());
    }

    public static String getDimensionId(World world) { return "minecraft:dimension:" + world.func_234923_W_().func_240901_a_(); }

    /**
     * Only the overworld is ever matched here, so an id of any other dimension gives null in this
     * stub, whereas Valkyrien Skies looks the id up among all of the server's levels.
     */
    public static ServerWorld getLevelFromDimensionId(MinecraftServer server, String dimensionId) {
        ServerWorld w = server.func_241755_D_();
        return getDimensionId(w).equals(dimensionId) ? w : null;
    }

    public static ShipData getShipManagingPos(ServerWorld world, BlockPos pos) {
        return getShipObjectWorld(world).shipInChunk(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
    }

    public static ShipData getShipManagingPos(ServerWorld world, double x, double y, double z) {
        return getShipManagingPos(world, new BlockPos(x, y, z));
    }

    public static Ship getShipManagingPos(World world, double x, double y, double z) {
        if (world instanceof ServerWorld) return getShipManagingPos((ServerWorld) world, x, y, z);
        return getShipObjectManagingPos(world, x, y, z);
    }

    public static Ship getShipManagingPos(World world, BlockPos pos) {
        return getShipManagingPos(world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
    }

    public static ShipObject getShipObjectManagingPos(World world, double x, double y, double z) {
        int cx = (int) Math.floor(x) >> 4, cz = (int) Math.floor(z) >> 4;
        for (Object o : getShipObjectWorld(world).getShipObjects().values()) {
            ShipObject s = (ShipObject) o;
            if (s.getShipData().claimContains(cx, cz)) return s;
        }
        return null;
    }

    /** The client's ship world: at each client tick's start it receives the ships the server has loaded (as the ship packets would bring them). */
    public static synchronized ShipObjectClientWorld getShipObjectWorld(ClientWorld world) {
        ShipObjectWorld<?> w = WORLDS.get(world);
        if (w != null) return (ShipObjectClientWorld) w;
        ShipObjectClientWorld cw = new ShipObjectClientWorld();
        WORLDS.put(world, cw);
        cw.receive(getShipObjectWorld(world.source));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, TickEvent.ClientTickEvent.class, e -> {
            if (e.phase == TickEvent.Phase.START) cw.receive(getShipObjectWorld(world.source));
        });
        return cw;
    }
}
