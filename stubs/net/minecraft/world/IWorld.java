// Stand-in for Minecraft's IWorld: a world as events hand it over.
package net.minecraft.world;

public interface IWorld extends IBlockReader {
    /** isRemote */
    boolean func_201670_d();
}
