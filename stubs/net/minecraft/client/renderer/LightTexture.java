// Stand-in for Minecraft's LightTexture: the light map the weather is drawn with (nothing to hold here).
package net.minecraft.client.renderer;

public class LightTexture {}
