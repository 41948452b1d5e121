/*
 * Defines the Thunder Wolf morph ability. It can be used only by a holder of the Goro fruit, and
 * it applies config-driven attribute modifiers while active. core builds the registry entry that
 * ThunderWolfFeature registers. The constructor wires the use check, the modifiers and the
 * continuous start and tick events that keep refreshing an effect. Config values are read once per
 * instance, in the constructor.
 */
package com.minelio.thunderwolf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityAttributeModifier;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityType;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUseResult;
import xyz.pixelatedw.mineminenomi.api.abilities.MorphAbility2;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;

public final class WolfAbility extends MorphAbility2 {
    public static AbilityCore<WolfAbility> core() {
        return new AbilityCore.Builder<>("Thunder Wolf", "thunder_wolf", AbilityCategory.DEVIL_FRUITS, AbilityType.ACTION, WolfAbility::new)
            .setIcon(new ResourceLocation(ThunderWolfFeature.ID, "textures/abilities/thunder_wolf.png"))
            .setUnlockCheck(ThunderWolfFeature::hasGoro)
            .addDescriptionLine(new ITextComponent[] {new TranslationTextComponent("ability." + ThunderWolfFeature.ID + ".thunder_wolf.description")})
            .build();
    }

    public WolfAbility(AbilityCore<WolfAbility> core) {
        super(core);
        // If the fruit is missing, the check fails with the "ability.gorowolf.requires_goro"
        // translation message.
        addCanUseCheck((entity, ability) -> ThunderWolfFeature.hasGoro(entity)
            ? AbilityUseResult.success()
            : AbilityUseResult.fail(new TranslationTextComponent("ability." + ThunderWolfFeature.ID + ".requires_goro")));
        add(Attributes.field_233818_a_, "health", ThunderWolfFeature.HEALTH.get(), AttributeModifier.Operation.ADDITION);
        add(Attributes.field_233826_i_, "armor", ThunderWolfFeature.ARMOR.get(), AttributeModifier.Operation.ADDITION);
        add(Attributes.field_233827_j_, "toughness", ThunderWolfFeature.TOUGHNESS.get(), AttributeModifier.Operation.ADDITION);
        // MULTIPLY_TOTAL scales the final value by 1 + amount, so the default multiplier of 2.0
        // becomes an amount of 1.0, which doubles the value.
        add(Attributes.field_233821_d_, "speed", ThunderWolfFeature.SPEED.get() - 1.0d, AttributeModifier.Operation.MULTIPLY_TOTAL);
        add(Attributes.field_233825_h_, "attack_speed", ThunderWolfFeature.ATTACK_SPEED.get() - 1.0d, AttributeModifier.Operation.MULTIPLY_TOTAL);
        add(Attributes.field_233820_c_, "knockback", ThunderWolfFeature.KNOCKBACK.get(), AttributeModifier.Operation.ADDITION);
        this.continuousComponent.addStartEvent((entity, ability) -> refreshJump(entity));
        // Each tick either ends the form when the entity no longer has the fruit or re-applies the
        // effect.
        this.continuousComponent.addTickEvent((entity, ability) -> {
            if (!ThunderWolfFeature.hasGoro(entity)) {
                this.continuousComponent.stopContinuity(entity);
                return;
            }
            refreshJump(entity);
        });
    }

    /**
     * nameUUIDFromBytes of "gorowolf:<name>" gives the same UUID for each modifier name on every
     * instance and restart, for example one fixed id for "health".
     */
    private void add(Attribute attribute, String name, double amount, AttributeModifier.Operation operation) {
        this.statsComponent.addAttributeModifier(attribute, new AbilityAttributeModifier(
            UUID.nameUUIDFromBytes((ThunderWolfFeature.ID + ":" + name).getBytes(StandardCharsets.UTF_8)),
            this, "Thunder Wolf " + name, amount, operation));
    }

    private static void refreshJump(LivingEntity entity) {
        // The effect is applied only when field_72995_K is false. It lasts 30 ticks and is
        // re-applied every tick, so it holds while the form lasts and runs out shortly after it
        // ends.
        if (!entity.field_70170_p.field_72995_K) {
            entity.func_195064_c(new EffectInstance(Effects.field_76430_j, 30, ThunderWolfFeature.JUMP_AMPLIFIER.get(), false, false, false));
        }
    }

    @Override public MorphInfo getTransformation() { return ThunderWolfFeature.WOLF.get(); }
    @Override public float getCooldownTicks() { return ThunderWolfFeature.COOLDOWN.get(); }
}
