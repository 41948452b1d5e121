// Stand-in for Minecraft's BlockStateProperties: the open property of doors and gates.
package net.minecraft.state.properties;

import net.minecraft.state.Property;

public class BlockStateProperties {
    /** OPEN */
    public static final Property<Boolean> field_208193_t = new Property<>("open", false);
}
