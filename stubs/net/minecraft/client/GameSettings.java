// Stand-in for Minecraft's GameSettings: the client options the mods read (F1 hides the GUI).
package net.minecraft.client;

public class GameSettings {
    /** renderDistanceChunks */
    public int field_151451_c = 12;
    /** hideGUI: toggled by F1 */
    public boolean field_74319_N;
}
