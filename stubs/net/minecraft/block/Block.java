// Stand-in for Minecraft's Block: a block type by id (air, water, solid or passable), with its default state; the host looks blocks up by id.
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.material.Material;
import net.minecraft.util.ResourceLocation;

public class Block implements net.minecraftforge.registries.IForgeRegistryEntry<Block> {
    private static final Map<String, Block> BY_ID = new HashMap<>();
    private final ResourceLocation id;
    final Material material;
    final boolean water;
    private final BlockState defaultState;

    public Block(String id, Material material, boolean water) {
        this.id = new ResourceLocation(id);
        this.material = material;
        this.water = water;
        this.defaultState = new BlockState(this);
        BY_ID.put(this.id.toString(), this);
    }

    /** Host side: the block with this id; unknown ids become solid blocks (doors, trapdoors, fence gates and ladders by their name). */
    public static synchronized Block byId(String id) {
        String key = new ResourceLocation(id).toString();
        Block b = BY_ID.get(key);
        if (b != null) return b;
        if (key.endsWith("_trapdoor")) return new TrapDoorBlock(key);
        if (key.endsWith("_door")) return new DoorBlock(key);
        if (key.endsWith("_fence_gate")) return new FenceGateBlock(key);
        if (key.endsWith("ladder")) return new LadderBlock(key);
        return new Block(key, Material.SOLID, false);
    }

    @Override
    public ResourceLocation getRegistryName() { return id; }

    /** getDefaultState */
    public BlockState func_176223_P() { return defaultState; }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
