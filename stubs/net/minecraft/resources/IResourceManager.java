// Stand-in for Minecraft's IResourceManager: the data packs a reload reads (passed along, not read here).
package net.minecraft.resources;

public interface IResourceManager {}
