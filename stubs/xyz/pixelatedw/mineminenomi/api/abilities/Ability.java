// Stand-in for Mine Mine no Mi's Ability: an ability instance with can-use checks, use and tick events, a cooldown and an icon; use() is the host pressing its key.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;

public abstract class Ability implements IAbility {
    public interface IOnUse {
        void onUse(LivingEntity entity, IAbility ability);
    }

    public interface IOnTick {
        void onTick(LivingEntity entity, IAbility ability);
    }

    public interface ICanUse {
        AbilityUseResult canUse(LivingEntity entity, IAbility ability);
    }

    private final AbilityCore<?> core;
    private final List<ICanUse> canUseChecks = new ArrayList<>();
    private final List<IOnUse> useEvents = new ArrayList<>();
    private final List<IOnTick> tickEvents = new ArrayList<>();
    private ResourceLocation displayIcon;
    private float maxCooldown;
    protected boolean isNew;
    protected final Random random = new Random();
    protected final CooldownComponent cooldownComponent = new CooldownComponent(this);

    public Ability(AbilityCore<?> core) { this.core = core; }

    @Override
    public AbilityCore<?> getCore() { return core; }

    public void addCanUseCheck(ICanUse check) { canUseChecks.add(check); }

    public void addUseEvent(IOnUse event) { useEvents.add(event); }

    public void addTickEvent(IOnTick event) { tickEvents.add(event); }

    public void setMaxCooldown(float ticks) { maxCooldown = ticks; }

    public float getMaxCooldown() { return maxCooldown; }

    public void setDisplayIcon(ResourceLocation icon) { displayIcon = icon; }

    /** The display icon when one is set, else the core's. */
    public ResourceLocation getIcon(LivingEntity entity) { return displayIcon != null ? displayIcon : core.getIcon(); }

    /** Host side (the ability key): the can-use checks, then the cooldown, then the use events; a refusal's message goes to the user. */
    public AbilityUseResult use(LivingEntity entity) {
        for (ICanUse check : canUseChecks) {
            AbilityUseResult result = check.canUse(entity, this);
            if (!result.isSuccess()) return refuse(entity, result);
        }
        if (cooldownComponent.isOnCooldown()) {
            return refuse(entity, AbilityUseResult.fail(new StringTextComponent(core.getName() + " is on cooldown.")));
        }
        for (IOnUse event : useEvents) event.onUse(entity, this);
        return AbilityUseResult.success();
    }

    private static AbilityUseResult refuse(LivingEntity entity, AbilityUseResult result) {
        if (result.getMessage() != null) entity.func_145747_a(result.getMessage(), null);
        return result;
    }

    /** Host side: once per tick of its user, the cooldown counts down and the tick events run. */
    public void tick(LivingEntity entity) {
        cooldownComponent.tick();
        for (IOnTick event : tickEvents) event.onTick(entity, this);
    }
}
