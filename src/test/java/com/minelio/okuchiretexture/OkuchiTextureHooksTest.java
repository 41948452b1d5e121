/*
 * Checks that mapWalkTexture turns the cartaddon okuchi texture into this mod's okuchi_walk
 * texture, and that the resulting image exists on the test classpath, so the mapping cannot point
 * at a missing asset.
 */
package com.minelio.okuchiretexture;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.util.ResourceLocation;

class OkuchiTextureHooksTest {
    @Test
    void walkTextureComesFromThisModAndShips() {
        Object mapped = OkuchiTextureHooks.mapWalkTexture(new ResourceLocation("cartaddon", "textures/okuchi.png"));
        assertEquals(new ResourceLocation("grandlineokuchiretexture", "textures/models/zoanmorph/okuchi_walk.png"), mapped);
        assertNotNull(getClass().getResource("/assets/grandlineokuchiretexture/textures/models/zoanmorph/okuchi_walk.png"));
    }
}
