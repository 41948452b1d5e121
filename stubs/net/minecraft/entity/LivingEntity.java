// Stand-in for Minecraft's LivingEntity: an entity that lives.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    public LivingEntity(World world) { super(world); }

    private final Map<Attribute, ModifiableAttributeInstance> attributes = new HashMap<>();
    private final Map<Effect, EffectInstance> effects = new LinkedHashMap<>();
    private float health = (float) func_110138_aP();
    /** hurtTime: ticks left of the hurt flash */
    public int field_70737_aN;

    /** getAttribute */
    public ModifiableAttributeInstance func_110148_a(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, ModifiableAttributeInstance::new);
    }

    /** getMaxHealth */
    public final float func_110138_aP() { return (float) func_110148_a(Attributes.field_233818_a_).func_111126_e(); }

    /** getHealth */
    public float func_110143_aJ() { return health; }

    /** setHealth: kept between 0 and the max health */
    public void func_70606_j(float value) { health = Math.max(0F, Math.min(func_110138_aP(), value)); }

    @Override
    public boolean func_70089_S() { return super.func_70089_S() && health > 0F; }

    /** attackEntityFrom: posts LivingHurtEvent (listeners may change the amount or cancel), then lowers health */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (!func_70089_S()) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0F) return false;
        field_70737_aN = 10;
        func_70606_j(health - event.getAmount());
        return true;
    }

    /** addPotionEffect */
    public boolean func_195064_c(EffectInstance effect) {
        effects.put(effect.func_188419_a(), effect);
        return true;
    }

    /** heal: health rises up to the max health */
    public void func_70691_i(float amount) {
        if (health > 0F) func_70606_j(health + amount);
    }

    /** getActivePotionEffects */
    public java.util.Collection<EffectInstance> func_70651_bq() { return effects.values(); }

    /** getActivePotionEffect */
    public EffectInstance func_70660_b(Effect effect) { return effects.get(effect); }

    /** tick: ages, counts down the hurt flash and effects, keeps health within the max */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        field_70173_aa++;
        field_70169_q = func_226277_ct_();
        field_70167_r = func_226278_cu_();
        field_70166_s = func_226281_cx_();
        if (field_70737_aN > 0) field_70737_aN--;
        for (Iterator<EffectInstance> it = effects.values().iterator(); it.hasNext();) {
            if (!it.next().func_76455_a()) it.remove();
        }
        if (health > func_110138_aP()) func_70606_j(health);
    }

    /** isPotionActive */
    public boolean func_70644_a(Effect effect) { return effects.containsKey(effect); }

    /** removePotionEffect */
    public boolean func_195063_d(Effect effect) { return effects.remove(effect) != null; }

    /** limbSwingAmount, limbSwing */
    public float field_70721_aZ, field_184619_aG;

    /** func_233629_a_: the legs' swing follows the distance moved since the last tick */
    public void func_233629_a_(LivingEntity entity, boolean flying) {
        double dx = entity.func_226277_ct_() - entity.field_70169_q, dz = entity.func_226281_cx_() - entity.field_70166_s;
        float step = Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F);
        entity.field_70721_aZ += (step - entity.field_70721_aZ) * 0.4F;
        entity.field_184619_aG += entity.field_70721_aZ;
    }
}
