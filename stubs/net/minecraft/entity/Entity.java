// Stand-in for Minecraft's Entity: an id, a UUID, a position and the world it is in.
package net.minecraft.entity;

import net.minecraft.nbt.CompoundNBT;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class Entity implements org.valkyrienskies.mod.common.util.IEntityDraggingInformationProvider {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** world */
    public World field_70170_p;
    protected UUID uuid = UUID.randomUUID();
    private final int id = NEXT_ID.incrementAndGet();
    private double x, y, z;
    /** rotationYaw */
    public float field_70177_z;
    /** rotationPitch */
    public float field_70125_A;
    /** fallDistance */
    public float field_70143_R;
    /** ticksExisted */
    public int field_70173_aa;
    private Entity riding;
    private final java.util.Set<String> tags = new java.util.HashSet<>();
    private final org.valkyrienskies.mod.common.util.EntityDraggingInformation dragging = new org.valkyrienskies.mod.common.util.EntityDraggingInformation();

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

    /** tick: nothing moves by itself here; the water check runs */
    public void func_70071_h_() { updateInWater(); }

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

    /** removed: the entity has left its world */
    public boolean field_70128_L;
    /** prevPosX, prevPosY, prevPosZ */
    public double field_70169_q, field_70167_r, field_70166_s;
    /** onGround */
    public boolean field_70122_E;
    /** inWater */
    protected boolean field_70171_ac;
    private boolean sprinting, sneaking;
    private Vector3d motion = Vector3d.field_186680_a;

    /** isAlive */
    public boolean func_70089_S() { return !field_70128_L; }

    /** remove */
    public void func_70106_y() { field_70128_L = true; }

    /** getDistanceSq */
    public double func_70092_e(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** attackEntityFrom: plain entities take no damage */
    public boolean func_70097_a(DamageSource source, float amount) { return false; }

    /** setLocationAndAngles */
    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        func_70107_b(x, y, z);
        field_70169_q = x;
        field_70167_r = y;
        field_70166_s = z;
        field_70177_z = yaw;
        field_70125_A = pitch;
    }

    /** getDisplayName */
    public ITextComponent func_145748_c_() { return func_200200_C_(); }

    /** getMotion */
    public Vector3d func_213322_ci() { return motion; }

    /** setMotion */
    public void func_213317_d(Vector3d motion) { this.motion = motion; }

    /** isInWater */
    public boolean func_70090_H() { return field_70171_ac; }

    /** isOnGround */
    public boolean func_233570_aj_() { return field_70122_E; }

    /** isSprinting */
    public boolean func_70051_ag() { return sprinting; }

    /** setSprinting */
    public void func_70031_b(boolean value) { sprinting = value; }

    /** isCrouching */
    public boolean func_213453_ef() { return sneaking; }

    /** setSneaking */
    public void func_226284_e_(boolean value) { sneaking = value; }

    /** getRidingEntity */
    public Entity func_184187_bx() { return riding; }

    /** getLowestRidingEntity */
    public Entity func_184208_bv() { return riding == null ? this : riding.func_184208_bv(); }

    /** isPassenger */
    public boolean func_184218_aH() { return riding != null; }

    /** startRiding */
    public boolean func_184220_m(Entity vehicle) { riding = vehicle; return true; }

    /** stopRiding */
    public void func_184210_p() { riding = null; }

    /** setMotion */
    public void func_213293_j(double x, double y, double z) { motion = new Vector3d(x, y, z); }

    /** setPositionAndUpdate */
    public void func_70634_a(double x, double y, double z) { func_70107_b(x, y, z); }

    /** getHeight */
    public float func_213302_cg() { return 1.8f; }

    /** addTag */
    public boolean func_184211_a(String tag) { return tags.add(tag); }

    /** removeTag */
    public boolean func_184197_b(String tag) { return tags.remove(tag); }

    /** getTags */
    public java.util.Set<String> func_184216_O() { return tags; }

    /** Valkyrien Skies adds this to every entity: which ship last carried it. */
    @Override
    public org.valkyrienskies.mod.common.util.EntityDraggingInformation getDraggingInformation() { return dragging; }

    /** getHorizontalFacing: from the yaw (0 = south, 90 = west) */
    public net.minecraft.util.Direction func_174811_aO() {
        net.minecraft.util.Direction[] d = {net.minecraft.util.Direction.SOUTH, net.minecraft.util.Direction.WEST, net.minecraft.util.Direction.NORTH, net.minecraft.util.Direction.EAST};
        return d[(int) Math.floor(field_70177_z / 90.0 + 0.5) & 3];
    }
    private final CompoundNBT persistentData = new CompoundNBT();

    /** Forge: data kept with the entity across saves. */
    public CompoundNBT getPersistentData() { return persistentData; }

    public UUID getUUID() { return func_110124_au(); }

    public MinecraftServer getServer() { return func_184102_h(); }

    /** getPosition: the block the entity is in */
    public net.minecraft.util.math.BlockPos func_233580_cy_() { return new net.minecraft.util.math.BlockPos(x, y, z); }

    /** getType */
    public EntityType<?> func_200600_R() { return EntityType.of(getClass()); }

    /** move: by the given offset */
    public void func_213315_a(MoverType type, Vector3d by) {
        func_70107_b(x + by.field_72450_a, y + by.field_72448_b, z + by.field_72449_c);
    }

    /** How far that fluid reaches above the entity's feet, over the blocks its height spans (0 when it is not in it). */
    public double getFluidHeight(net.minecraft.tags.ITag<net.minecraft.fluid.Fluid> tag) {
        double height = 0;
        for (int by = (int) Math.floor(y); by <= (int) Math.floor(y + func_213302_cg()); by++) {
            net.minecraft.util.math.BlockPos p = new net.minecraft.util.math.BlockPos(x, by, z);
            net.minecraft.fluid.FluidState f = field_70170_p.func_204610_c(p);
            if (f.func_206884_a(tag)) height = Math.max(height, by + f.func_215679_a(field_70170_p, p) - y);
        }
        return height;
    }

    /** Whether the block at eye height holds that fluid up past the eyes. */
    public boolean isEyeInFluid(net.minecraft.tags.ITag<net.minecraft.fluid.Fluid> tag) {
        double eyes = y + func_213302_cg() * 0.85;
        net.minecraft.util.math.BlockPos p = new net.minecraft.util.math.BlockPos(x, eyes, z);
        net.minecraft.fluid.FluidState f = field_70170_p.func_204610_c(p);
        return f.func_206884_a(tag) && p.func_177956_o() + f.func_215679_a(field_70170_p, p) > eyes;
    }

    public boolean isUnderWater() { return isEyeInFluid(net.minecraft.tags.FluidTags.field_206959_a); }

    /** baseTick's water check: the entity is in water while water reaches above its feet. */
    protected void updateInWater() { if (field_70170_p != null) field_70171_ac = getFluidHeight(net.minecraft.tags.FluidTags.field_206959_a) > 0; }

    /** lastTickPosX, lastTickPosY, lastTickPosZ: where a renderer interpolates from */
    public double field_70142_S, field_70137_T, field_70136_U;

    /** setRawPosition: the position alone */
    public void func_226288_n_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    /** invulnerableTime: ticks left in which hurts are ignored (the hooks read it by this name) */
    public int invulnerableTime;
    private boolean invisible;

    /** isInvisible */
    public boolean func_82150_aj() { return invisible; }

    /** setInvisible */
    public void func_82142_c(boolean value) { invisible = value; }

    /** moveForced */
    public void func_233576_c_(Vector3d pos) { func_70107_b(pos.field_72450_a, pos.field_72448_b, pos.field_72449_c); }

    /** getEyeHeight: a standing player's eyes */
    public float func_70047_e() { return 1.62F; }
}
