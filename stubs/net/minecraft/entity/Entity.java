// Stand-in for Minecraft's Entity: an id, a UUID, a position and the world it is in.
package net.minecraft.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** world */
    public World field_70170_p;
    protected UUID uuid = UUID.randomUUID();
    private final int id = NEXT_ID.incrementAndGet();
    private double x, y, z;

    public Entity(World world) { this.field_70170_p = world; }

    /** getEntityId */
    public int func_145782_y() { return id; }

    /** getUniqueID */
    public UUID func_110124_au() { return uuid; }

    /** getCachedUniqueIdString */
    public String func_189512_bd() { return uuid.toString(); }

    /** getName */
    public ITextComponent func_200200_C_() { return new StringTextComponent(getClass().getSimpleName()); }

    /** getServer */
    public MinecraftServer func_184102_h() {
        return field_70170_p instanceof ServerWorld ? ((ServerWorld) field_70170_p).func_73046_m() : null;
    }

    /** sendMessage: ignored by entities that are not players */
    public void func_145747_a(ITextComponent message, UUID sender) {}

    /** tick: nothing moves by itself here */
    public void func_70071_h_() {}

    /** getPosX */
    public double func_226277_ct_() { return x; }

    /** getPosY */
    public double func_226278_cu_() { return y; }

    /** getPosZ */
    public double func_226281_cx_() { return z; }

    /** setPosition */
    public void func_70107_b(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
