// Stand-in for Minecraft's GlStateManager: the blend factors, as their OpenGL values.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        ONE(1), ZERO(0), SRC_ALPHA(770);
        public final int param;
        SourceFactor(int param) { this.param = param; }
    }

    public enum DestFactor {
        ONE(1), ONE_MINUS_SRC_ALPHA(771);
        public final int param;
        DestFactor(int param) { this.param = param; }
    }
}
