// Stand-in for Minecraft's GameSettings: the client options the code reads.
package net.minecraft.client;

public class GameSettings {
    /** renderDistanceChunks */
    public int field_151451_c = 12;
    /** hideGUI */
    public boolean field_74319_N;
}
