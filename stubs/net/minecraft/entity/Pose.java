// Stand-in for Minecraft's Pose: the body poses an entity has a size for.
package net.minecraft.entity;

public enum Pose { STANDING, CROUCHING, SWIMMING }
