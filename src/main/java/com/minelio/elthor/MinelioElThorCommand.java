/*
 * Implements an /elthor <player> command that, after a three-step countdown, hits the named player
 * with a fixed 500 damage and two lightning entities. executeElThor checks that the sender has the
 * Goro Goro no Mi and is off cooldown, then queues a PendingStrike in the shared static PENDING
 * list. onServerTick counts each entry down, sends the countdown numbers and calls strike when the
 * count reaches zero. Messages go to the players that getNearbyPlayers finds around the target.
 * Registering the instance in the constructor is what connects registerCommands and onServerTick
 * to the Forge bus.
 */
package com.minelio.elthor;

import com.minelio.thunderwolf.ThunderWolfFeature;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.command.arguments.EntitySelector;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.mrmagicalcart.cartaddon.abilities.goroextra.ReworkedElThorAbility;

import xyz.pixelatedw.mineminenomi.api.damagesource.AbilityDamageSource;
import xyz.pixelatedw.mineminenomi.api.damagesource.ModIndirectEntityDamageSource;
import xyz.pixelatedw.mineminenomi.config.ClientConfig;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;
import xyz.pixelatedw.mineminenomi.entities.projectiles.goro.LightningEntity;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;
import xyz.pixelatedw.mineminenomi.init.ModSounds;

@Mod(MinelioElThorCommand.MOD_ID)
public class MinelioElThorCommand {
    public static final String MOD_ID = "grandlineelthor";

    private static final float COMMAND_DAMAGE = 500.0F;
    private static final double WARNING_RADIUS = 50.0D;
    /**
     * The squared radius (2500.0) lets getNearbyPlayers compare distances without a square root.
     */
    private static final double WARNING_RADIUS_SQ = WARNING_RADIUS * WARNING_RADIUS;
    /**
     * In milliseconds, compared against System.currentTimeMillis.
     */
    private static final long COOLDOWN_MS = 10_000L;
    /**
     * Countdown length in server ticks; onServerTick announces 2 at 40 and 1 at 20, and strikes at
     * 0.
     */
    private static final int COUNTDOWN_TICKS = 60;

    /**
     * Strikes waiting on their countdown; executeElThor fills it and only onServerTick removes
     * entries.
     */
    private static final List<PendingStrike> PENDING = new ArrayList<>();
    /**
     * Maps a sender's UUID to the epoch millisecond from which they may cast again; entries are
     * overwritten and never removed.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    public MinelioElThorCommand() {
        // Subscribes both @SubscribeEvent methods of this instance; without it neither the command
        // nor the countdown exists.
        MinecraftForge.EVENT_BUS.register(this);
        ThunderWolfFeature.init();
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSource> root = Commands.func_197057_a("elthor");
        // The command takes a single required argument, and the executor resolves it to one
        // ServerPlayerEntity; a bare /elthor has no executor.
        RequiredArgumentBuilder<CommandSource, EntitySelector> targetArg = Commands.func_197056_a("player", EntityArgument.func_197096_c());

        targetArg.executes(ctx -> {
            ServerPlayerEntity player = EntityArgument.func_197089_d(ctx, "player");
            return executeElThor(ctx, player);
        });

        root.then(targetArg);
        event.getDispatcher().register(root);
    }

    /**
     * Returns 1 when a strike is queued. Returns 0 when the sender lacks the fruit or is on
     * cooldown; then nothing is queued and the cooldown is left as it was.
     */
    private static int executeElThor(CommandContext<CommandSource> ctx, ServerPlayerEntity target) throws CommandSyntaxException {
        CommandSource source = ctx.getSource();
        ServerPlayerEntity sender = source.func_197035_h();

        IDevilFruit dfProps = DevilFruitCapability.get(sender);
        if (dfProps == null || !dfProps.hasDevilFruit(ModAbilities.GORO_GORO_NO_MI)) {
            source.func_197021_a(new StringTextComponent(
                    "[MinelioSMP] Apenas o usuário da Goro Goro no Mi pode usar /elthor."
            ));
            return 0;
        }

        final UUID senderId = sender.func_110124_au();
        final long now = System.currentTimeMillis();

        Long until = COOLDOWNS.get(senderId);
        if (until != null && until > now) {
            // Rounds the remaining time up to whole seconds: 4001 ms left gives (4001 + 999) /
            // 1000 = 5, while exactly 4000 ms gives 4.
            long remaining = (until - now + 999L) / 1000L;
            source.func_197021_a(new StringTextComponent(
                    "[MinelioSMP] El Thor em cooldown por mais " + remaining + " segundo(s)."
            ));
            return 0;
        }

        // The cooldown starts when the strike is queued, so it still applies if the strike is
        // later dropped because a player is gone.
        COOLDOWNS.put(senderId, now + COOLDOWN_MS);

        PendingStrike strike = new PendingStrike(sender, target, COUNTDOWN_TICKS);
        // The 60-tick count starts on the next server tick; the "3" is sent right away below,
        // since onServerTick only announces 2 and 1.
        PENDING.add(strike);

        // The warning reaches only players near the target, while the countdown below also reaches
        // the caster.
        sendWarning(target);
        sendCountdown(strike, 3);

        source.func_197030_a(new StringTextComponent(
                "[MinelioSMP] El Thor marcado em " + target.func_145748_c_().getString() + "."
        ), false);

        return 1;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires for both phases; handling only END makes each entry lose exactly
        // one tick per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<PendingStrike> iterator = PENDING.iterator();

        while (iterator.hasNext()) {
            PendingStrike strike = iterator.next();

            // A strike is dropped without firing when either player reference is null or has
            // field_70128_L set. Removing through the iterator avoids changing the list in the
            // middle of the loop.
            if (strike.caster == null || strike.target == null || strike.caster.field_70128_L || strike.target.field_70128_L) {
                iterator.remove();
                continue;
            }

            strike.ticksRemaining--;

            // These equality checks each fire once because the counter drops by exactly one per
            // tick: 60 to 40 takes 20 ticks, 40 to 20 another 20, and 20 to 0 the last 20.
            if (strike.ticksRemaining == 40) {
                sendCountdown(strike, 2);
            } else if (strike.ticksRemaining == 20) {
                sendCountdown(strike, 1);
            } else if (strike.ticksRemaining <= 0) {
                strike(strike.caster, strike.target);
                iterator.remove();
            }
        }
    }

    private static void sendWarning(ServerPlayerEntity target) {
        StringTextComponent message = new StringTextComponent(
                TextFormatting.YELLOW.toString() + TextFormatting.BOLD + "OS CÉUS GRITAM!!!"
        );

        // Recipients are found again around the target's position at the moment of sending.
        for (ServerPlayerEntity player : getNearbyPlayers(target, WARNING_RADIUS)) {
            player.func_146105_b(message, false);
        }
    }

    private static void sendCountdown(PendingStrike strike, int count) {
        StringTextComponent countdown = new StringTextComponent(
                TextFormatting.YELLOW.toString() + TextFormatting.BOLD + Integer.toString(count) + "..."
        );

        // Records whether the caster was already among the nearby players, so they don't get the
        // number twice.
        boolean casterSent = false;

        for (ServerPlayerEntity player : getNearbyPlayers(strike.target, WARNING_RADIUS)) {
            player.func_146105_b(countdown, true);

            if (player == strike.caster) {
                casterSent = true;
            }
        }

        // A caster outside the radius, or in another world, still sees the countdown unless
        // field_70128_L is set on them.
        if (!casterSent && strike.caster != null && !strike.caster.field_70128_L) {
            strike.caster.func_146105_b(countdown, true);
        }
    }

    /**
     * Collects the players of the target's world inside a cube of half-width radius, then keeps
     * those inside a sphere. Returns an empty list for a null target or world.
     */
    private static List<ServerPlayerEntity> getNearbyPlayers(ServerPlayerEntity target, double radius) {
        List<ServerPlayerEntity> result = new ArrayList<>();

        if (target == null || target.field_70170_p == null) {
            return result;
        }

        double x = target.func_226277_ct_();
        double y = target.func_226278_cu_();
        double z = target.func_226281_cx_();

        AxisAlignedBB box = new AxisAlignedBB(
                x - radius,
                y - radius,
                z - radius,
                x + radius,
                y + radius,
                z + radius
        );

        List<Entity> entities = target.field_70170_p.func_72839_b(null, box);

        if (entities == null) {
            return result;
        }

        for (Entity entity : entities) {
            if (!(entity instanceof ServerPlayerEntity)) {
                continue;
            }

            ServerPlayerEntity player = (ServerPlayerEntity) entity;

            double dx = player.func_226277_ct_() - x;
            double dy = player.func_226278_cu_() - y;
            double dz = player.func_226281_cx_() - z;

            // The sphere test uses WARNING_RADIUS_SQ, not the radius parameter; both callers pass
            // WARNING_RADIUS, so the two agree. For example, a player at offset (40, 0, 40) is
            // inside the cube, but 3200 > 2500 leaves them out.
            if (dx * dx + dy * dy + dz * dz <= WARNING_RADIUS_SQ) {
                result.add(player);
            }
        }

        return result;
    }

    /**
     * Damages the target directly, then spawns a white bolt and a coloured bolt at the same point
     * above it and plays the El Thor sound at the target's position.
     */
    private static void strike(ServerPlayerEntity caster, ServerPlayerEntity target) {
        World targetWorld = target.field_70170_p;

        double x = target.func_226277_ct_();
        double y = target.func_226278_cu_();
        double z = target.func_226281_cx_();

        // Bolts start at height 128 or higher and at least 32 blocks above the target: y = 64
        // gives 128, y = 110 gives 142.
        double strikeY = Math.max(128.0D, y + 32.0D);
        // The bolt reaches 12 blocks below the target's feet; for y = 64 the length is 128 - 64 +
        // 12 = 76.
        float boltHeight = (float) (strikeY - y + 12.0D);

        // The caster is the bolts' reference entity only when both players share a world;
        // otherwise the target is used.
        ServerPlayerEntity reference = caster.field_70170_p == targetWorld ? caster : target;

        LightningEntity whiteBolt = new LightningEntity(
                reference,
                x,
                strikeY,
                z,
                0.0F,
                90.0F,
                boltHeight,
                24.0F,
                ReworkedElThorAbility.INSTANCE
        );

        LightningEntity mainBolt = new LightningEntity(
                reference,
                x,
                strikeY,
                z,
                0.0F,
                90.0F,
                boltHeight,
                24.0F,
                ReworkedElThorAbility.INSTANCE
        );

        // The caster only owns the bolts when standing in the target's world
        boolean sameWorld = caster.field_70170_p == targetWorld;

        if (sameWorld) {
            whiteBolt.setThrower(caster);
            mainBolt.setThrower(caster);
        }

        configureWhiteBolt(whiteBolt);
        configureMainBolt(mainBolt);

        // Across worlds the bolts are for display only, so they don't collide with entities; the
        // direct damage below still applies.
        if (!sameWorld) {
            whiteBolt.setCollideWithEntities(false);
            mainBolt.setCollideWithEntities(false);
        }

        // Both bolts share the white bolt's seed value.
        mainBolt.seed = whiteBolt.seed;

        // The source always points at mainBolt. In the same world it carries the ability;
        // otherwise it names the caster as the indirect attacker.
        DamageSource damageSource = sameWorld
                ? new AbilityDamageSource("ability_projectile", mainBolt, ReworkedElThorAbility.INSTANCE)
                : new ModIndirectEntityDamageSource("ability_projectile", mainBolt, caster);

        // Damage is applied before the bolts enter the world. configureCommon sets each bolt's own
        // damage to 0, so this call is the only damage the command deals.
        target.func_70097_a(damageSource, COMMAND_DAMAGE);

        targetWorld.func_217376_c(whiteBolt);
        targetWorld.func_217376_c(mainBolt);

        targetWorld.func_184133_a(
                null,
                new BlockPos(x, y, z),
                ModSounds.EL_THOR_SFX.get(),
                SoundCategory.PLAYERS,
                3.2F,
                1.0F
        );
    }

    /**
     * Settings shared by both bolts; each configure method calls this first and then sets its own
     * size, explosion, colour and lifetime.
     */
    private static void configureCommon(LightningEntity bolt) {
        bolt.setBlocksAffectedLimit(8150);
        bolt.setAngle(160);
        bolt.setBranches(1);
        bolt.setSegments(1);
        bolt.setBoxSizeDivision(0.225D);
        bolt.setLightningMovement(false);
        bolt.setDamage(0.0F);
    }

    private static void configureWhiteBolt(LightningEntity bolt) {
        configureCommon(bolt);

        bolt.setSize(2.0F);
        bolt.setExplosion(0, true, 0.25F);
        bolt.setColor(Color.WHITE);
        bolt.setMaxLife(45);
        bolt.setTargetTimeToReset(40);
    }

    private static void configureMainBolt(LightningEntity bolt) {
        configureCommon(bolt);

        bolt.setSize(2.5F);
        bolt.setExplosion(10, true, 0.25F);
        // The colour follows ClientConfig.isGoroBlue as read where this code runs, at strike time.
        bolt.setColor(
                ClientConfig.INSTANCE.isGoroBlue()
                        ? ReworkedElThorAbility.BLUE_THUNDER
                        : ReworkedElThorAbility.YELLOW_THUNDER
        );
        bolt.setLightningMimic(true);
        bolt.setMaxLife(65);
        bolt.setTargetTimeToReset(9999);
    }

    /**
     * One queued cast; only ticksRemaining changes, and onServerTick decrements it.
     */
    private static final class PendingStrike {
        private final ServerPlayerEntity caster;
        private final ServerPlayerEntity target;
        private int ticksRemaining;

        private PendingStrike(ServerPlayerEntity caster, ServerPlayerEntity target, int ticksRemaining) {
            this.caster = caster;
            this.target = target;
            this.ticksRemaining = ticksRemaining;
        }
    }
}
