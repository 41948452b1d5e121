// Stand-in for Minecraft's BlockState: a block with property values; air, its fluid and its collision shape follow from the block.
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.material.Material;
import net.minecraft.fluid.FluidState;
import net.minecraft.state.Property;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.IBlockReader;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    BlockState(Block block) { this(block, new HashMap<>()); }

    private BlockState(Block block, Map<Property<?>, Object> values) { this.block = block; this.values = values; }

    /** getBlock */
    public Block func_177230_c() { return block; }

    /** isAir */
    public boolean func_196958_f() { return block.material == Material.AIR; }

    /** getFluidState */
    public FluidState func_204520_s() { return block.water ? FluidState.WATER : FluidState.EMPTY; }

    /** getMaterial */
    public Material func_185904_a() { return block.material; }

    /** getCollisionShape: solid blocks fill the cube unless open (doors, gates) */
    public VoxelShape func_196952_d(IBlockReader world, BlockPos pos) {
        boolean open = Boolean.TRUE.equals(values.get(net.minecraft.state.properties.BlockStateProperties.field_208193_t));
        // The shape is only a full cube or empty, unlike Minecraft's per-block shapes.
        return block.material.func_76220_a() && !(block instanceof LadderBlock) && !open ? VoxelShapes.func_197868_b() : VoxelShapes.func_197880_a();
    }

    /** hasProperty: doors, trapdoors and fence gates can open */
    public boolean func_235901_b_(Property<?> p) {
        return values.containsKey(p) || (p == net.minecraft.state.properties.BlockStateProperties.field_208193_t
                && (block instanceof DoorBlock || block instanceof TrapDoorBlock || block instanceof FenceGateBlock));
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T func_177229_b(Property<T> p) {
        Object v = values.get(p);
        // A missing property gives its default here, while Minecraft throws
        // IllegalArgumentException.
        return v != null ? (T) v : p.defaultValue;
    }

    /** with */
    public <T extends Comparable<T>> BlockState func_206870_a(Property<T> p, T value) {
        Map<Property<?>, Object> m = new HashMap<>(values);
        m.put(p, value);
        // Each call makes a new object, unlike Minecraft, where equal states are one shared
        // instance.
        return new BlockState(block, m);
    }

    @Override
    public String toString() { return block.getRegistryName() + values.toString(); }
}
