/*
 * Scales positive, finite damage by a multiplier of at least 1, for example 10 × 1.5 = 15, capped
 * at Float.MAX_VALUE. Any other input is returned unchanged.
 */
package com.minelio.thunderwolf;

public final class DamageMath {
    private DamageMath() {}

    public static float boost(float input, double multiplier) {
        if (!Float.isFinite(input) || input <= 0.0f || !Double.isFinite(multiplier) || multiplier < 1.0d) {
            return input;
        }
        return (float) Math.min(Float.MAX_VALUE, input * multiplier);
    }
}
