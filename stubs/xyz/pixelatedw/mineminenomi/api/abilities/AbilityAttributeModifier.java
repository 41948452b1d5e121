// Stand-in for Mine Mine no Mi's AbilityAttributeModifier: an attribute modifier owned by an ability or an ability's core.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.UUID;

import net.minecraft.entity.ai.attributes.AttributeModifier;

public class AbilityAttributeModifier extends AttributeModifier {
    private final IAbility ability;

    public AbilityAttributeModifier(UUID id, IAbility ability, String name, double amount, Operation operation) {
        super(id, name, amount, operation);
        this.ability = ability;
    }

    public IAbility getAbility() { return ability; }

    private AbilityCore<?> core;

    /** A modifier owned by an ability's core (every instance of it). */
    public AbilityAttributeModifier(UUID id, AbilityCore<?> core, String name, double amount, Operation operation) {
        this(id, (IAbility) null, name, amount, operation);
        this.core = core;
    }

    public AbilityCore<?> getCore() { return core; }
}
