/*
 * Swaps a texture for one under this mod's namespace, built by reflection; any failure prints the
 * error and returns the argument it was given.
 */
package com.minelio.okuchiretexture;

public final class OkuchiTextureHooks {
    private OkuchiTextureHooks() {}

    public static Object mapWalkTexture(Object original) {
        try {
            Class<?> resourceLocationClass = Class.forName("net.minecraft.util.ResourceLocation");
            java.lang.reflect.Constructor<?> constructor = resourceLocationClass.getConstructor(String.class, String.class);
            // On success the argument is ignored, and each call builds a new location with the
            // same fixed path.
            return constructor.newInstance(MinelioOkuchiRetexture.MOD_ID, "textures/models/zoanmorph/okuchi_walk.png");
        } catch (Throwable ex) {
            System.err.println("[Minelio Okuchi Retexture] Falha ao mapear textura; usando original.");
            ex.printStackTrace();
            return original;
        }
    }
}
