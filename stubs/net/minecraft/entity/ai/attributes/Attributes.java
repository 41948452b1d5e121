// Stand-in for Minecraft's Attributes: the vanilla attributes the mods name.
package net.minecraft.entity.ai.attributes;

/**
 * Each is a plain attribute with a default only; vanilla's are ranged attributes whose values get
 * clamped.
 */
public class Attributes {
    /** MAX_HEALTH */
    public static final Attribute field_233818_a_ = new Attribute("attribute.name.generic.max_health", 20.0D);
    /** KNOCKBACK_RESISTANCE */
    public static final Attribute field_233820_c_ = new Attribute("attribute.name.generic.knockback_resistance", 0.0D);
    /** MOVEMENT_SPEED */
    public static final Attribute field_233821_d_ = new Attribute("attribute.name.generic.movement_speed", 0.1D);
    /** ATTACK_DAMAGE */
    public static final Attribute field_233823_f_ = new Attribute("attribute.name.generic.attack_damage", 2.0D);
    /** ATTACK_SPEED */
    public static final Attribute field_233825_h_ = new Attribute("attribute.name.generic.attack_speed", 4.0D);
    /** ARMOR */
    public static final Attribute field_233826_i_ = new Attribute("attribute.name.generic.armor", 0.0D);
    /** ARMOR_TOUGHNESS */
    public static final Attribute field_233827_j_ = new Attribute("attribute.name.generic.armor_toughness", 0.0D);
}
