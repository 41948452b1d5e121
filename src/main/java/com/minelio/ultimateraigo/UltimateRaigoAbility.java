/*
 * Implements a two-phase area strike: on use it picks the looked-at point, spawns a Raigo
 * projectile parked at SKY_Y above it, and starts the cooldown. Each ability tick then runs
 * tickCharging for CHARGE_TICKS ticks, growing the visual, counting down on the action bar and
 * flashing lightning above online players. After that, tickFalling eases the projectile down to
 * the target over FALL_TICKS ticks, and impact damages living entities within DAMAGE_RADIUS. The
 * fields active, falling and the two tick counters hold the session state, and both impact and
 * abort end by calling clearSession, which allows a new use.
 */
package com.minelio.ultimateraigo;

import java.awt.Color;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SPlaySoundEffectPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.mrmagicalcart.cartaddon.entities.projectiles.goroextra.ReworkedRaigoProjectile;
import net.mrmagicalcart.cartaddon.init.CartSounds;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUseResult;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.damagesource.ModIndirectEntityDamageSource;
import xyz.pixelatedw.mineminenomi.api.damagesource.SourceElement;
import xyz.pixelatedw.mineminenomi.api.damagesource.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesource.SourceType;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;
import xyz.pixelatedw.mineminenomi.entities.projectiles.AbilityProjectileEntity;
import xyz.pixelatedw.mineminenomi.entities.projectiles.goro.LightningEntity;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;
import xyz.pixelatedw.mineminenomi.init.ModDamageSource;
import xyz.pixelatedw.mineminenomi.init.ModSounds;
import xyz.pixelatedw.mineminenomi.wypi.WyHelper;

public class UltimateRaigoAbility extends Ability {

    public static final int CHARGE_TICKS = 1200; // 60 seconds of charging in the sky.
    public static final int FALL_TICKS = 60;     // 3 seconds fall from the sky.
    public static final int COOLDOWN_TICKS = 1200; // 60 seconds cooldown.
    /**
     * Serves as the half-width of the damage box and the spherical cutoff in impact, and as the
     * horizontal radius for warnings and sounds in isInsideThreatRange.
     */
    public static final double DAMAGE_RADIUS = 300.0D;
    public static final float DAMAGE = 1000.0F;
    /**
     * Fixed height where the projectile waits while charging; targetY is clamped to at most 8
     * blocks below it, so the fall always covers at least 8 blocks.
     */
    public static final double SKY_Y = 230.0D;
    public static final float FINAL_VISUAL_SIZE = 300.0F;

    private static final ResourceLocation ICON = new ResourceLocation("mineminenomi", "textures/abilities/raigo.png");

    /**
     * Shared core: the mod class registers it and compares against it by identity, and every
     * lightning entity spawned here passes it as its core.
     */
    public static final AbilityCore<UltimateRaigoAbility> INSTANCE = new AbilityCore.Builder<UltimateRaigoAbility>(
            "Ultimate Raigo",
            AbilityCategory.DEVIL_FRUITS,
            UltimateRaigoAbility::new)
            .setSourceHakiNature(SourceHakiNature.SPECIAL)
            .setSourceElement(SourceElement.LIGHTNING)
            .setIcon(ICON)
            .build();

    /**
     * Set in onUse and nulled by clearSession; onAbilityTick aborts the session if it is null or
     * fails its check.
     */
    private ReworkedRaigoProjectile projectile;
    /**
     * The projectile's own tick handler, saved before onUse swaps in a no-op, so the charge and
     * fall phases can still call it at a reduced rate (every 20 and every 10 ticks).
     */
    private AbilityProjectileEntity.IOnTick originalRaigoVisualTick;
    private boolean active;
    private boolean falling;
    private int chargeTicks;
    private int fallTicks;
    /**
     * Charge tick at which the next sky flash fires; it starts 80 to 120 ticks in and moves
     * forward another 80 to 120 each time a flash fires.
     */
    private int nextFlashAt;

    /**
     * Impact point fixed at use time; X and Z also place the projectile during charging, and
     * targetY is its landing height.
     */
    private double targetX;
    private double targetY;
    private double targetZ;
    private World targetWorld;

    public UltimateRaigoAbility(AbilityCore<UltimateRaigoAbility> core) {
        super(core);
        this.isNew = true;
        this.setMaxCooldown(COOLDOWN_TICKS);
        this.setDisplayIcon(ICON);

        this.addUseEvent(this::onUse);
        // The tick callback's ability argument is cast to Ability; only the entity is used by
        // onAbilityTick.
        this.addTickEvent((tickEntity, tickAbility) -> this.onAbilityTick(tickEntity, (Ability) tickAbility));
        this.addCanUseCheck(this::canUseUltimate);
    }

    /**
     * Rejects a second use while a session runs and any user without the Goro Goro no Mi; onUse
     * repeats the fruit check itself.
     */
    private AbilityUseResult canUseUltimate(LivingEntity entity, IAbility ability) {
        if (this.active) {
            return AbilityUseResult.fail(new StringTextComponent("Ultimate Raigo já está sendo carregado."));
        }

        IDevilFruit props = DevilFruitCapability.get(entity);
        if (props == null || !props.hasDevilFruit(ModAbilities.GORO_GORO_NO_MI)) {
            return AbilityUseResult.fail(new StringTextComponent("Apenas o usuário da Goro Goro no Mi pode usar Ultimate Raigo."));
        }

        return AbilityUseResult.success();
    }

    private void onUse(LivingEntity entity, IAbility ability) {
        // Every early return in this method comes before the cooldown starts and before active is
        // set, so a failed use costs nothing.
        if (entity == null || entity.field_70170_p == null || entity.field_70170_p.field_72995_K) {
            return;
        }

        if (!(entity instanceof PlayerEntity) || this.active) {
            return;
        }

        IDevilFruit props = DevilFruitCapability.get(entity);
        if (props == null || !props.hasDevilFruit(ModAbilities.GORO_GORO_NO_MI)) {
            return;
        }

        // The target is whatever block or entity the user is looking at; with no hit vector there
        // is nothing to aim at, so the use is dropped.
        RayTraceResult ray = WyHelper.rayTraceBlocksAndEntities(entity);
        if (ray == null || ray.func_216347_e() == null) {
            return;
        }

        Vector3d hit = ray.func_216347_e();
        this.targetX = hit.field_72450_a;
        // Keeps the landing height between 1 and SKY_Y - 8 = 222, e.g. a hit at y 250 becomes 222
        // and one at y -5 becomes 1.
        this.targetY = clamp(hit.field_72448_b, 1.0D, SKY_Y - 8.0D);
        this.targetZ = hit.field_72449_c;
        this.targetWorld = entity.field_70170_p;
        this.chargeTicks = 0;
        this.fallTicks = 0;
        this.falling = false;
        this.active = true;
        this.nextFlashAt = 80 + this.random.nextInt(41); // every 4-6 seconds while charging.

        this.projectile = new ReworkedRaigoProjectile(this.targetWorld, entity, this);
        // Parks the projectile at SKY_Y directly above the target with zero rotation.
        this.projectile.func_70012_b(this.targetX, SKY_Y, this.targetZ, 0.0F, 0.0F);

        // 1660 ticks is well above the 1200-tick charge plus 60-tick fall, and onAbilityTick
        // resets life to this maximum on every tick.
        this.projectile.setMaxLife(1660);
        this.projectile.setLife(this.projectile.getMaxLife());
        // Zero damage and no collisions make the projectile purely visual; all damage comes from
        // impact.
        this.projectile.setDamage(0.0F);
        this.projectile.setDmg(0.0F);
        this.projectile.setChargedAmount(0.0F);
        this.projectile.setCollideWithBlocks(false);
        this.projectile.setCollideWithEntities(false);
        this.projectile.setPassThroughBlocks();
        this.projectile.setPassThroughEntities();

        // Keep the massive Raigo visual, but disable the default impact because this ability handles the real AoE.
        this.originalRaigoVisualTick = this.projectile.onTickEvent;
        // The intersection casts make each lambda implement both the callback interface and
        // Serializable.
        this.projectile.onTickEvent = (AbilityProjectileEntity.IOnTick & Serializable)()->{
        };
        this.projectile.onBlockImpactEvent = (AbilityProjectileEntity.IOnBlockImpact & Serializable)pos->{
        };
        // The projectile is added to the world only after its handlers are swapped, so its default
        // tick and impact handlers never run.
        this.targetWorld.func_217376_c(this.projectile);

        // Cooldown starts immediately on use; impact and abort each restart it from full.
        this.cooldownComponent.startCooldown(entity, COOLDOWN_TICKS);
        // Opening effects: a chat warning to players in range, the action bar showing 60, one
        // countdown tick, the charge sound and a strong flash for everyone.
        this.sendRegionalWarning();
        this.sendActionBar(entity, 60);
        this.playCountdownTick();
        this.playRegionalChargeSound();
        this.flashAllSkies(entity, true);
    }

    private void onAbilityTick(LivingEntity entity, Ability ability) {
        // Called on every ability tick, but does nothing unless a session is active.
        if (!this.active || entity == null || entity.field_70170_p == null || entity.field_70170_p.field_72995_K) {
            return;
        }

        // A missing world or projectile, or a projectile that fails its check, ends the session
        // through abort, which restarts the cooldown and messages the player.
        if (this.targetWorld == null || this.projectile == null || !this.projectile.func_70089_S()) {
            this.abort(entity);
            return;
        }

        // Refilling life each tick keeps the projectile from expiring on its own during the long
        // charge.
        this.projectile.setLife(this.projectile.getMaxLife());

        if (!this.falling) {
            this.tickCharging(entity);
        } else {
            this.tickFalling(entity);
        }
    }

    private void tickCharging(LivingEntity entity) {
        // Re-pinning the position each tick holds the projectile still at SKY_Y above the target.
        this.projectile.func_70012_b(this.targetX, SKY_Y, this.targetZ, 0.0F, 0.0F);

        // Grow gradually toward the final visual size over the charge time.
        float currentSize = this.projectile.getSize();
        if (currentSize < FINAL_VISUAL_SIZE) {
            // Growth per tick is a quarter of the remaining gap spread over the remaining ticks;
            // if the size were 0 at chargeTicks 0 it would be 300 / 4 / 1200 = 0.0625, and the
            // 0.001 floor keeps it moving once the gap is small.
            float growth = (FINAL_VISUAL_SIZE - currentSize) / 4.0F;
            growth = growth / Math.max(1, CHARGE_TICKS - this.chargeTicks);
            this.projectile.increaseSize(Math.max(0.001F, growth));
        }

        // Charged amount rises linearly from 0 toward 1, e.g. 600 ticks in gives 0.5.
        this.projectile.setChargedAmount(Math.min(1.0F, this.chargeTicks / (float)CHARGE_TICKS));

        // The original visual tick runs once per second here instead of every tick.
        if (this.originalRaigoVisualTick != null && this.chargeTicks % 20 == 0) {
            this.originalRaigoVisualTick.onTick();
        }

        // Extra lightning rays around the charging Raigo, once per second.
        if (this.chargeTicks % 20 == 0) {
            this.spawnGrowingRaigoRays(entity);
        }

        // Skipping tick 0 avoids repeating the 60 and the countdown tick already sent by onUse.
        // Remaining seconds round up: at chargeTicks 20 it is (1200 - 20 + 19) / 20 = 59, and at
        // 1180 it is 1.
        if (this.chargeTicks > 0 && this.chargeTicks % 20 == 0) {
            int remainingSeconds = Math.max(0, (CHARGE_TICKS - this.chargeTicks + 19) / 20);
            this.sendActionBar(entity, remainingSeconds);
            this.playCountdownTick();
        }

        // The charge sound repeats every 80 ticks (4 seconds) after the one onUse played.
        if (this.chargeTicks > 0 && this.chargeTicks % 80 == 0) {
            this.playRegionalChargeSound();
        }

        // A flash fires once chargeTicks reaches nextFlashAt, then the threshold moves 80 to 120
        // ticks further, so a full charge gives between 9 and 14 weak flashes.
        if (this.chargeTicks >= this.nextFlashAt) {
            this.flashAllSkies(entity, false);
            this.nextFlashAt += 80 + this.random.nextInt(41);
        }

        // Incremented after all checks, so the checks above see values 0 through 1199 and the
        // switch below happens on the 1200th tick.
        this.chargeTicks++;

        // The fall begins on the next tick; the action bar shows 0 and a global sound marks the
        // change.
        if (this.chargeTicks >= CHARGE_TICKS) {
            this.falling = true;
            this.fallTicks = 0;
            this.sendActionBar(entity, 0);
            this.sendGlobalSound(ModSounds.EL_THOR_SFX.get(), SoundCategory.WEATHER, 2.5F, 0.65F);
        }
    }

    private void tickFalling(LivingEntity entity) {
        // Holds the charged amount at full for the whole fall.
        this.projectile.setChargedAmount(1.0F);

        if (this.originalRaigoVisualTick != null && this.fallTicks % 10 == 0) {
            this.originalRaigoVisualTick.onTick();
        }

        // Quadratic easing starts the fall slowly and speeds it up, e.g. with targetY 64 at
        // fallTicks 30, t is 0.25 and y is 230 - 166 * 0.25 = 188.5.
        double t = Math.min(1.0D, this.fallTicks / (double)FALL_TICKS);
        t = t * t;
        double y = SKY_Y + (this.targetY - SKY_Y) * t;
        this.projectile.func_70012_b(this.targetX, y, this.targetZ, 0.0F, 0.0F);

        // On the 60th fall tick impact runs; the last position set here is at t = (59/60)^2, and
        // impact snaps the projectile to the exact target.
        this.fallTicks++;
        if (this.fallTicks >= FALL_TICKS) {
            this.impact(entity);
        }
    }

    private void impact(LivingEntity entity) {
        // Guards against a repeat call after clearSession has run.
        if (!this.active) {
            return;
        }

        // Local copy because the projectile is removed and the field cleared below; it is also the
        // damage source's direct entity, with the user as fallback.
        ReworkedRaigoProjectile localProjectile = this.projectile;
        if (localProjectile != null && localProjectile.func_70089_S()) {
            localProjectile.func_70012_b(this.targetX, this.targetY, this.targetZ, 0.0F, 0.0F);
        }

        this.spawnImpactBolt(entity);
        this.sendGlobalSound(ModSounds.EL_THOR_SFX.get(), SoundCategory.WEATHER, 4.0F, 0.5F);

        // The fetch box is a cube of side 600 centred on the target; the distance check below
        // trims it to a sphere of radius 300.
        AxisAlignedBB area = new AxisAlignedBB(
                this.targetX - DAMAGE_RADIUS, this.targetY - DAMAGE_RADIUS, this.targetZ - DAMAGE_RADIUS,
                this.targetX + DAMAGE_RADIUS, this.targetY + DAMAGE_RADIUS, this.targetZ + DAMAGE_RADIUS);

        List<Entity> entities = this.targetWorld.func_72839_b(null, area);
        double maxDistanceSq = DAMAGE_RADIUS * DAMAGE_RADIUS;
        // One damage source is built and reused for every victim.
        ModDamageSource damageSource = new ModIndirectEntityDamageSource("ultimate_raigo", localProjectile != null ? localProjectile : entity, entity)
                .setSourceElement(SourceElement.LIGHTNING)
                .setHakiNature(SourceHakiNature.SPECIAL)
                .setSourceTypes(new ArrayList<>(Arrays.asList(SourceType.INTERNAL)))
                .setUnavoidable()
                .setPiercing(1.0F);

        if (entities != null) {
            for (Entity targetEntity : entities) {
                // Only living entities other than the user and not already flagged take damage,
                // and each takes DAMAGE = 1000 once.
                if (!(targetEntity instanceof LivingEntity)) {
                    continue;
                }
                if (targetEntity == entity || targetEntity.field_70128_L) {
                    continue;
                }
                // The squared comparison avoids a square root, and an entity at exactly 300 blocks
                // still counts.
                if (targetEntity.func_70092_e(this.targetX, this.targetY, this.targetZ) > maxDistanceSq) {
                    continue;
                }

                targetEntity.func_70097_a(damageSource, DAMAGE);
            }
        }

        if (localProjectile != null && localProjectile.func_70089_S()) {
            localProjectile.func_70106_y();
        }

        // Restarts the full 60-second cooldown for players from the moment of impact.
        if (entity instanceof PlayerEntity) {
            this.cooldownComponent.startCooldown(entity, COOLDOWN_TICKS);
        }

        // Resets state so canUseUltimate allows a new use.
        this.clearSession();
    }

    private void spawnImpactBolt(LivingEntity entity) {
        try {
            // Bolt length reaches from SKY_Y down past the target by 12 blocks, with a 40-block
            // minimum, e.g. targetY 64 gives 230 - 64 + 12 = 178.
            float length = (float)Math.max(40.0D, SKY_Y - this.targetY + 12.0D);
            LightningEntity bolt = new LightningEntity(entity, this.targetX, SKY_Y, this.targetZ,
                    0.0F, 90.0F, length, 18.0F, INSTANCE);
            bolt.setDamage(0.0F);
            bolt.setExplosion(0, false);
            bolt.setPassThroughBlocks();
            bolt.setPassThroughEntities();
            bolt.setLightningMimic(true);
            bolt.setBranches(12);
            bolt.setSegments(32);
            bolt.setMaxLife(20);
            this.targetWorld.func_217376_c(bolt);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends one thunder sound to every online player, falling back to the EL_THOR sound if the
     * vanilla id cannot be resolved, then spawns a short-lived harmless bolt above each player;
     * strong only raises the volume and lowers the pitch.
     */
    private void flashAllSkies(LivingEntity entity, boolean strong) {
        this.sendGlobalSound(lookupSound("minecraft:entity.lightning_bolt.thunder", ModSounds.EL_THOR_SFX.get()), SoundCategory.WEATHER, strong ? 4.0F : 3.0F, strong ? 0.82F : 0.9F);

        for (ServerPlayerEntity player : getOnlinePlayers()) {
            if (player == null || player.field_70170_p == null || player.field_70128_L) {
                continue;
            }

            try {
                // Offset lets players see different flashes in different sky directions.
                double ox = (this.random.nextDouble() - 0.5D) * 30.0D;
                double oz = (this.random.nextDouble() - 0.5D) * 30.0D;
                // The bolt starts 55 blocks above the player, capped at y 245, and is offset by up
                // to 15 blocks on each horizontal axis.
                LightningEntity playerBolt = new LightningEntity(player, player.func_226277_ct_() + ox, Math.min(245.0D, player.func_226278_cu_() + 55.0D), player.func_226281_cx_() + oz,
                        0.0F, 90.0F, 70.0F, 5.0F, INSTANCE);
                playerBolt.setDamage(0.0F);
                playerBolt.setExplosion(0, false);
                playerBolt.setPassThroughBlocks();
                playerBolt.setPassThroughEntities();
                playerBolt.setLightningMimic(true);
                playerBolt.setMaxLife(8);
                player.field_70170_p.func_217376_c(playerBolt);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Plays the charge sound at the projectile's sky position through the world; if that call
     * throws, it falls back to sending packets to each player within threat range.
     */
    private void playRegionalChargeSound() {
        if (this.targetWorld == null) {
            return;
        }

        SoundEvent event = CartSounds.RAIGO_CHARGING_SFX.get();
        try {
            this.targetWorld.func_184133_a(null, blockPos(this.targetX, SKY_Y, this.targetZ), event, SoundCategory.PLAYERS, 30.0F, 1.0F);
        } catch (Throwable ignored) {
            for (ServerPlayerEntity player : getOnlinePlayers()) {
                if (this.isInsideThreatRange(player)) {
                    sendSoundPacket(player, event, SoundCategory.PLAYERS, this.targetX, SKY_Y, this.targetZ, 30.0F, 1.0F);
                }
            }
        }
    }

    private void playCountdownTick() {
        if (this.targetWorld == null) {
            return;
        }

        // With a null fallback, a failed lookup means no tick sound at all.
        SoundEvent event = lookupSound("minecraft:block.note_block.hat", null);
        if (event == null) {
            return;
        }

        try {
            // The fallback sends the tick at each nearby player's own position with volume 1,
            // instead of volume 20 at the target.
            this.targetWorld.func_184133_a(null, blockPos(this.targetX, this.targetY, this.targetZ), event, SoundCategory.BLOCKS, 20.0F, 1.0F);
        } catch (Throwable ignored) {
            for (ServerPlayerEntity player : getOnlinePlayers()) {
                if (this.isInsideThreatRange(player)) {
                    sendSoundPacket(player, event, SoundCategory.BLOCKS, player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(), 1.0F, 1.0F);
                }
            }
        }
    }

    /**
     * Chat warning rather than action bar, sent once at use to players within threat range.
     */
    private void sendRegionalWarning() {
        StringTextComponent message = new StringTextComponent(TextFormatting.YELLOW.toString() + TextFormatting.BOLD + "Os céus irão cair...");
        for (ServerPlayerEntity player : getOnlinePlayers()) {
            if (this.isInsideThreatRange(player)) {
                player.func_146105_b(message, false);
            }
        }
    }

    /**
     * Range is horizontal only: height is ignored, so a player at any altitude within 300 blocks
     * horizontally counts, while players in other worlds never do.
     */
    private boolean isInsideThreatRange(ServerPlayerEntity player) {
        if (player == null || player.field_70170_p != this.targetWorld || player.field_70128_L) {
            return false;
        }

        double dx = player.func_226277_ct_() - this.targetX;
        double dz = player.func_226281_cx_() - this.targetZ;
        return dx * dx + dz * dz <= DAMAGE_RADIUS * DAMAGE_RADIUS;
    }

    /**
     * Shows only the number, in bold yellow, on the action bar of a server player; other entities
     * get nothing.
     */
    private static void sendActionBar(LivingEntity entity, int seconds) {
        sendActionBarText(entity, TextFormatting.YELLOW.toString() + TextFormatting.BOLD + Integer.toString(seconds));
    }

    private static void sendActionBarText(LivingEntity entity, String text) {
        if (entity instanceof ServerPlayerEntity) {
            ((ServerPlayerEntity)entity).func_146105_b(new StringTextComponent(text), true);
        }
    }

    /**
     * Plays the sound at each listener's own position, so every online player hears it regardless
     * of distance to the target.
     */
    private static void sendGlobalSound(SoundEvent event, SoundCategory category, float volume, float pitch) {
        for (ServerPlayerEntity player : getOnlinePlayers()) {
            if (player != null && !player.field_70128_L) {
                sendSoundPacket(player, event, category, player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(), volume, pitch);
            }
        }
    }

    /**
     * Failures are swallowed per player, so one bad connection does not stop the calling loop.
     */
    private static void sendSoundPacket(ServerPlayerEntity player, SoundEvent event, SoundCategory category, double x, double y, double z, float volume, float pitch) {
        try {
            if (player.field_71135_a != null && event != null) {
                player.field_71135_a.func_147359_a(new SPlaySoundEffectPacket(event, category, x, y, z, volume, pitch));
            }
        } catch (Throwable ignored) {
        }
    }

    private void spawnGrowingRaigoRays(LivingEntity entity) {
        if (this.targetWorld == null || entity == null) {
            return;
        }

        try {
            // Rays get longer and more segmented as the charge progresses.
            float charge01 = Math.min(1.0F, this.chargeTicks / (float)CHARGE_TICKS);
            float minLength = 36.0F + charge01 * 120.0F;
            float lengthRange = 25.0F + charge01 * 110.0F;
            int staticRays = 10;

            for (int i = 0; i < staticRays; ++i) {
                float length = minLength + this.random.nextFloat() * lengthRange;
                float xRot = this.random.nextFloat() * 360.0F;
                float yRot = -70.0F + this.random.nextFloat() * 140.0F;
                // Thickness scales with length and is clamped to 0.08 to 0.70, e.g. a 126-block
                // ray gives 0.3.
                float size = Math.max(0.08F, Math.min(0.70F, length / 420.0F));
                LightningEntity ray = new LightningEntity(entity, this.targetX, SKY_Y, this.targetZ, xRot, yRot, length, length, INSTANCE);
                ray.setAngle(20);
                ray.setMaxLife(12);
                ray.setDamage(0.0F);
                ray.setExplosion(0, false);
                ray.setPassThroughBlocks();
                ray.setPassThroughEntities();
                ray.setSize(size);
                // Every third ray (i = 0, 3, 6, 9) is white and the rest are yellow.
                ray.setColor(i % 3 == 0 ? Color.WHITE : new Color(255, 235, 35));
                ray.setBranches(3);
                // Segments rise from 10 at the start to 21 at the last ray burst, chargeTicks
                // 1180.
                ray.setSegments(Math.max(10, 10 + (int)(charge01 * 12.0F)));
                this.targetWorld.func_217376_c(ray);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns a copy of the player list, or an empty list when there is no server or any step
     * throws, so callers can loop without null checks.
     */
    private static List<ServerPlayerEntity> getOnlinePlayers() {
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                return Collections.emptyList();
            }
            PlayerList list = server.func_184103_al();
            if (list == null || list.func_181057_v() == null) {
                return Collections.emptyList();
            }
            return new ArrayList<>(list.func_181057_v());
        } catch (Throwable ignored) {
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("unchecked")
    private static SoundEvent lookupSound(String id, SoundEvent fallback) {
        try {
            Class<?> forgeRegistries = Class.forName("net.minecraftforge.registries.ForgeRegistries");
            Object soundEvents = forgeRegistries.getField("SOUND_EVENTS").get(null);
            MethodLike getValue = MethodLike.find(soundEvents.getClass(), "getValue", ResourceLocation.class);
            if (getValue == null) {
                return fallback;
            }
            Object result = getValue.invoke(soundEvents, resourceLocation(id));
            return result instanceof SoundEvent ? (SoundEvent)result : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Splits on the first colon, e.g. "minecraft:block.note_block.hat" splits at index 9; with no
     * colon, or a colon at the start or end, the whole string becomes the path under the minecraft
     * namespace.
     */
    private static ResourceLocation resourceLocation(String id) {
        int separator = id.indexOf(':');
        if (separator <= 0 || separator >= id.length() - 1) {
            return new ResourceLocation("minecraft", id);
        }
        return new ResourceLocation(id.substring(0, separator), id.substring(separator + 1));
    }

    /**
     * Floors each coordinate before casting so negative values round down, e.g. -0.5 becomes -1
     * rather than 0.
     */
    private static BlockPos blockPos(double x, double y, double z) {
        return new BlockPos((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
    }

    /**
     * Thin wrapper around a reflectively found public method; find returns null instead of
     * throwing.
     */
    private static final class MethodLike {
        private final Method method;

        private MethodLike(Method method) {
            this.method = method;
        }

        static MethodLike find(Class<?> type, String name, Class<?>... params) {
            try {
                Method method = type.getMethod(name, params);
                method.setAccessible(true);
                return new MethodLike(method);
            } catch (Throwable ignored) {
                return null;
            }
        }

        Object invoke(Object object, Object... args) throws Exception {
            return this.method.invoke(object, args);
        }
    }

    /**
     * Removes the projectile, restarts the cooldown and, for a server player, sends a red chat
     * notice before clearing the session.
     */
    private void abort(LivingEntity entity) {
        if (this.projectile != null && this.projectile.func_70089_S()) {
            this.projectile.func_70106_y();
        }

        if (entity instanceof PlayerEntity) {
            this.cooldownComponent.startCooldown(entity, COOLDOWN_TICKS);
            if (entity instanceof ServerPlayerEntity) {
                ((ServerPlayerEntity)entity).func_146105_b(new StringTextComponent(TextFormatting.RED.toString() + "Ultimate Raigo foi interrompido."), false);
            }
        }

        this.clearSession();
    }

    /**
     * Target coordinates and nextFlashAt are left as they are; onUse overwrites them before the
     * next session.
     */
    private void clearSession() {
        this.active = false;
        this.falling = false;
        this.chargeTicks = 0;
        this.fallTicks = 0;
        this.projectile = null;
        this.originalRaigoVisualTick = null;
        this.targetWorld = null;
    }

    /**
     * Applies the upper bound first, then the lower; the only caller passes 1 and 222.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
