// Stand-in for Minecraft's IBlockDisplayReader: a world as block colours read it.
package net.minecraft.world;

public interface IBlockDisplayReader extends IBlockReader {
}
