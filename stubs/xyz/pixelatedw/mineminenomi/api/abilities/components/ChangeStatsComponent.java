// Stand-in for Mine Mine no Mi's ChangeStatsComponent: attribute modifiers an ability puts on its user and takes off again.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class ChangeStatsComponent extends AbilityComponent {
    private final IAbility ability;
    private final Map<AttributeModifier, Attribute> modifiers = new LinkedHashMap<>();

    public ChangeStatsComponent(IAbility ability) { this.ability = ability; }

    public void addAttributeModifier(Attribute attribute, AttributeModifier modifier) { modifiers.put(modifier, attribute); }

    public void applyModifiers(LivingEntity entity) {
        for (Map.Entry<AttributeModifier, Attribute> e : modifiers.entrySet()) {
            if (conditions.containsKey(e.getKey()) && !conditions.get(e.getKey()).test(entity)) continue;
            ModifiableAttributeInstance instance = entity.func_110148_a(e.getValue());
            if (instance.func_111127_a(e.getKey().func_111167_a()) == null) instance.func_233767_b_(e.getKey());
        }
    }

    public void removeModifiers(LivingEntity entity) {
        for (Map.Entry<AttributeModifier, Attribute> e : modifiers.entrySet()) entity.func_110148_a(e.getValue()).func_111124_b(e.getKey());
    }

    @Override
    public IAbility getAbility() { return ability; }

    private final Map<AttributeModifier, Predicate<LivingEntity>> conditions = new LinkedHashMap<>();

    /** A modifier applied only when the condition holds at the time the modifiers go on. */
    public ChangeStatsComponent addAttributeModifier(Attribute attribute, AttributeModifier modifier, Predicate<LivingEntity> condition) {
        modifiers.put(modifier, attribute);
        conditions.put(modifier, condition);
        return this;
    }

    public void clearAttributeModifiers() {
        modifiers.clear();
        conditions.clear();
    }

    public static AbilityDescriptionLine getTooltip() { return new AbilityDescriptionLine("Changes stats"); }
}
