// Stand-in for Minecraft's ItemModelsProperties: the item model properties by item and name: the clock's time, then the compass's angle (the second anonymous getter, as the code names it).
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.LivingEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class ItemModelsProperties {
    private static final Map<String, IItemPropertyGetter> PROPERTIES = new HashMap<>();

    static {
        // The clock's hand: the time of day, 0 to 1.
        PROPERTIES.put("minecraft:clock/time", new IItemPropertyGetter() {
            @Override
            public float call(ItemStack stack, ClientWorld world, LivingEntity entity) {
                World w = world != null ? world : entity != null ? entity.field_70170_p : null;
                return w == null ? 0.0F : (w.func_82737_E() % 24000L) / 24000.0F;
            }
        });
        // The compass needle: the angle from the holder's facing to the lodestone or the world spawn.
        PROPERTIES.put("minecraft:compass/angle", new IItemPropertyGetter() {
            @Override
            public float call(ItemStack stack, ClientWorld world, LivingEntity entity) {
                if (entity == null || !(entity.field_70170_p instanceof ClientWorld)) return 0.0F;
                ClientWorld w = (ClientWorld) entity.field_70170_p;
                BlockPos target = CompassItem.func_234670_d_(stack) ? func_239442_a_(w, stack.func_77978_p()) : func_239444_a_(w);
                if (target == null) return 0.0F;
                double facing = ((entity.field_70177_z / 360.0) % 1.0 + 1.0) % 1.0 - 0.25;
                double toTarget = Math.atan2(target.func_177952_p() + 0.5 - entity.func_226281_cx_(), target.func_177958_n() + 0.5 - entity.func_226277_ct_()) / (Math.PI * 2);
                double a = (0.5 - (facing - toTarget)) % 1.0;
                return (float) (a < 0 ? a + 1.0 : a);
            }

            /** getLodestonePosition */
            private BlockPos func_239442_a_(World world, CompoundNBT tag) {
                CompoundNBT pos = tag.func_74775_l("LodestonePos");
                return new BlockPos(pos.func_74762_e("X"), pos.func_74762_e("Y"), pos.func_74762_e("Z"));
            }

            /** getWorldSpawn */
            private BlockPos func_239444_a_(ClientWorld world) { return world.spawn; }
        });
    }

    /** getProperty */
    public static IItemPropertyGetter func_239417_a_(Item item, ResourceLocation name) {
        return PROPERTIES.get(item.getRegistryName() + "/" + name.func_110623_a());
    }
}
