/*
 * Adds a Thunder Wolf morph and ability to the Goro Goro no Mi fruit and defines its server
 * config. init registers the config, the deferred ability and morph registries, and the event
 * handlers once. fruit attaches the ability to that fruit. damage multiplies hits dealt by a
 * living attacker whose current morph is WOLF. The attribute values are read by WolfAbility when
 * it is constructed.
 */
package com.minelio.thunderwolf;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.events.ability.ModifyDevilFruitEvent;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

public final class ThunderWolfFeature {
    public static final String ID = "gorowolf";
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue HEALTH;
    public static final ForgeConfigSpec.DoubleValue ARMOR;
    public static final ForgeConfigSpec.DoubleValue TOUGHNESS;
    public static final ForgeConfigSpec.DoubleValue SPEED;
    public static final ForgeConfigSpec.DoubleValue DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue KNOCKBACK;
    public static final ForgeConfigSpec.IntValue COOLDOWN;
    public static final ForgeConfigSpec.IntValue JUMP_AMPLIFIER;

    /**
     * The raw Class cast is needed because AbilityCore is generic; a Class<AbilityCore<?>> literal
     * cannot be written.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final DeferredRegister<AbilityCore<?>> ABILITIES = DeferredRegister.create((Class) AbilityCore.class, ID);
    private static final DeferredRegister<MorphInfo> MORPHS = DeferredRegister.create(MorphInfo.class, ID);
    public static final RegistryObject<MorphInfo> WOLF = MORPHS.register("thunder_wolf", WolfMorph::new);
    public static final RegistryObject<AbilityCore<?>> ABILITY = ABILITIES.register("thunder_wolf", WolfAbility::core);
    private static boolean initialized;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("Bonus ativos somente na forma lobo. Reinicie apos mudar atributos.").push("wolf");
        HEALTH = builder.defineInRange("extraHealth", 40.0d, 0.0d, 1000.0d);
        ARMOR = builder.defineInRange("extraArmor", 8.0d, 0.0d, 100.0d);
        TOUGHNESS = builder.defineInRange("extraArmorToughness", 4.0d, 0.0d, 100.0d);
        // This and ATTACK_SPEED are multipliers: WolfAbility subtracts 1 to get a MULTIPLY_TOTAL
        // amount. DAMAGE's minimum of 1.0 means hits are never reduced.
        SPEED = builder.defineInRange("movementMultiplier", 2.0d, 1.0d, 5.0d);
        DAMAGE = builder.defineInRange("allAttackDamageMultiplier", 1.5d, 1.0d, 20.0d);
        ATTACK_SPEED = builder.defineInRange("attackSpeedMultiplier", 1.25d, 1.0d, 5.0d);
        KNOCKBACK = builder.defineInRange("extraKnockbackResistance", 0.5d, 0.0d, 1.0d);
        JUMP_AMPLIFIER = builder.defineInRange("jumpBoostAmplifier", 3, 0, 20);
        COOLDOWN = builder.defineInRange("cooldownTicks", 100, 0, 12000);
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Guarded so that repeated calls do not register the config, registries or event listener
     * twice.
     */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        new ThunderWolfFeature();
    }

    private ThunderWolfFeature() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, ID + "-server.toml");
        ABILITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        MORPHS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void fruit(ModifyDevilFruitEvent event) {
        if (event.getFruitItem() != ModAbilities.GORO_GORO_NO_MI) return;
        for (AbilityCore<?> core : event.getAbilities()) {
            if (core == ABILITY.get()) return;
        }
        event.addAbilityCore(ABILITY.get());
    }

    public static boolean hasGoro(LivingEntity entity) {
        return DevilFruitCapability.get(entity).hasDevilFruit(ModAbilities.GORO_GORO_NO_MI);
    }

    public static boolean active(LivingEntity entity) {
        // True only for a non-null entity whose func_70089_S is true, which has the Goro fruit,
        // and whose current morph is exactly WOLF; no morph counts as false.
        return entity != null && entity.func_70089_S() && hasGoro(entity)
            && DevilFruitCapability.get(entity).getCurrentMorph().map(morph -> morph == WOLF.get()).orElse(false);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void damage(LivingHurtEvent event) {
        // Returns early when field_72995_K on the victim's field_70170_p is true, so the boost is
        // applied only in the other case.
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;
        Entity source = event.getSource().func_76346_g();
        // Only living attackers count, and self-inflicted damage is skipped. For example, 6 damage
        // with the default multiplier of 1.5 becomes 9.
        if (!(source instanceof LivingEntity) || source == event.getEntityLiving()) return;
        LivingEntity attacker = (LivingEntity) source;
        if (!active(attacker)) return;
        float amount = event.getAmount();
        if (Float.isFinite(amount) && amount > 0.0f) {
            event.setAmount(DamageMath.boost(amount, DAMAGE.get()));
        }
    }
}
