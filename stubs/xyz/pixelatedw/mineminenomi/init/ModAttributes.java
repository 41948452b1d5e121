// Stand-in for Mine Mine no Mi's ModAttributes: the attributes it adds, registered; public fields read by reflection.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.ForgeRegistries;

public class ModAttributes {
    public static final RegistryObject<Attribute> PUNCH_DAMAGE = register("punch_damage");
    public static final RegistryObject<Attribute> ATTACK_RANGE = register("attack_range");
    public static final RegistryObject<Attribute> TOUGHNESS = register("toughness");
    public static final RegistryObject<Attribute> JUMP_HEIGHT = register("jump_height");
    public static final RegistryObject<Attribute> FALL_RESISTANCE = register("fall_resistance");
    public static final RegistryObject<Attribute> STEP_HEIGHT = register("step_height");

    private static RegistryObject<Attribute> register(String name) {
        ResourceLocation id = new ResourceLocation("mineminenomi", "generic." + name);
        ForgeRegistries.ATTRIBUTES.register(id, new Attribute("attribute.name.mineminenomi." + name, 0.0D));
        return RegistryObject.of(id, ForgeRegistries.ATTRIBUTES);
    }
}
