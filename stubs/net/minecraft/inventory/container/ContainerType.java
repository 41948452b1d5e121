// Stand-in for Minecraft's ContainerType: the chest screen sizes.
package net.minecraft.inventory.container;

public class ContainerType<T> {
    /** GENERIC_9X3 */
    public static final ContainerType<ChestContainer> field_221509_c = new ContainerType<>(3);
    /** GENERIC_9X6 */
    public static final ContainerType<ChestContainer> field_221512_f = new ContainerType<>(6);

    public final int rows;

    private ContainerType(int rows) { this.rows = rows; }
}
