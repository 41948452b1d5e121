// Stand-in for Minecraft's IProfiler: the reload's profiler (passed along, not read here).
package net.minecraft.profiler;

public interface IProfiler {}
