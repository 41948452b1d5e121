// Stand-in for Minecraft's HandSide: left or right.
package net.minecraft.util;

public enum HandSide { LEFT, RIGHT }
