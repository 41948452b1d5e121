/*
 * Defines the awakened hybrid form as a subclass of the heavy point ability, registered through a
 * single AbilityCore whose unlock check and IAwakenable unlock both go to
 * MidnightGameplayHooks.canUseAwakenedForm. Class initialization builds the core and passes it to
 * MidnightAwakenedHooks.configureCore, and each new instance goes through
 * MidnightAwakenedHooks.configureAbility right after the parent constructor, so every instance
 * carries the stat set defined there.
 */
package minelio.ragnir;

import com.inovactio.awakenawakennomi.api.abilities.IAwakenable;

import minelio.serverpatch.MidnightGameplayHooks;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import net.mrmagicalcart.cartaddon.abilities.risuratatoskr.RatatoskrHeavyPointAbility;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChangeStatsComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;

public final class MidnightAwakenedRatatoskrHybridAbility
        extends RatatoskrHeavyPointAbility
        implements IAwakenable {

    /**
     * The icon reuses the heavy point texture, and the advanced tooltip shows a cooldown built
     * from 10.0F plus the continuous and stat-change lines.
     */
    public static final AbilityCore<MidnightAwakenedRatatoskrHybridAbility> INSTANCE =
            new AbilityCore.Builder<>(
                    "Midnight Ratatoskr Awakened Hybrid",
                    AbilityCategory.DEVIL_FRUITS,
                    (AbilityCore<MidnightAwakenedRatatoskrHybridAbility> core) ->
                            new MidnightAwakenedRatatoskrHybridAbility(core)
            )
                    .setUnlockCheck(MidnightAwakenedRatatoskrHybridAbility::canUnlock)
                    .setIcon(new ResourceLocation(
                            "cartaddon",
                            "textures/abilities/ratatoskr_heavy_point.png"
                    ))
                    .addDescriptionLine(
                            "ability.grandlineragnir.midnight_ratatoskr_awakened_hybrid.description.0"
                    )
                    .addDescriptionLine(
                            "ability.grandlineragnir.midnight_ratatoskr_awakened_hybrid.description.1"
                    )
                    .addAdvancedDescriptionLine(
                            AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(10.0F),
                            ContinuousComponent.getTooltip(),
                            ChangeStatsComponent.getTooltip()
                    )
                    .build();

    static {
        // Static initializers run in textual order, so INSTANCE is already built here. An
        // exception from configureCore surfaces as ExceptionInInitializerError and leaves the
        // class unusable.
        MidnightAwakenedHooks.configureCore(INSTANCE);
    }

    public MidnightAwakenedRatatoskrHybridAbility(
            AbilityCore<MidnightAwakenedRatatoskrHybridAbility> core
    ) {
        super(core);
        // Runs after super(core) has finished, so whatever the inherited component fields hold by
        // then is what configureAbility reads and reconfigures.
        MidnightAwakenedHooks.configureAbility(this);
    }

    private static boolean canUnlock(LivingEntity entity) {
        return MidnightGameplayHooks.canUseAwakenedForm(entity);
    }

    /**
     * The IAwakenable unlock uses the same test as the core's unlock check.
     */
    public boolean AwakenUnlock(LivingEntity entity) {
        return canUnlock(entity);
    }
}
