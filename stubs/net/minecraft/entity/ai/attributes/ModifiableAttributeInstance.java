// Stand-in for Minecraft's ModifiableAttributeInstance: a base value and modifiers by id; the value is the base plus the modifiers, by operation.
package net.minecraft.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ModifiableAttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public ModifiableAttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.func_111110_b();
    }

    /** getAttribute */
    public Attribute func_111123_a() { return attribute; }

    /** getModifier */
    public AttributeModifier func_111127_a(UUID id) { return modifiers.get(id); }

    /** applyPersistentModifier: a second modifier with the same id is refused */
    public void func_233767_b_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.func_111167_a())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.func_111167_a(), modifier);
    }

    /** removeModifier */
    public void func_111124_b(AttributeModifier modifier) { modifiers.remove(modifier.func_111167_a()); }

    /** removeModifier by id */
    public void func_188479_b(UUID id) { modifiers.remove(id); }

    /** getValue: (base + additions) * (1 + sum of base multipliers), then times (1 + each total multiplier) */
    public double func_111126_e() {
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.func_220375_c() == AttributeModifier.Operation.ADDITION) value += m.func_111164_d();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.func_220375_c() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.func_111164_d();
        for (AttributeModifier m : modifiers.values()) if (m.func_220375_c() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0D + m.func_111164_d();
        return result;
    }
}
