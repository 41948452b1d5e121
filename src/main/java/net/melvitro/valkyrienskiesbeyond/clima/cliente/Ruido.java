/*
 * Produces smooth pseudo-random values in [0,1) from a seed and coordinates, with no stored state.
 * hash scrambles one integer lattice point, r2 and r3 blend the hashes of the surrounding corners
 * with a smoothstep weight, and fbm2 sums several r2 layers at rising frequency, so the same
 * inputs always give the same output.
 */
package net.melvitro.valkyrienskiesbeyond.clima.cliente;

/** Ruído de valor determinístico e sem estado. */
final class Ruido {

    private Ruido() {}

    /**
     * Each coordinate is multiplied by its own constant and the products are summed, then three
     * xor-shift-multiply rounds spread the bits so neighbouring points give unrelated values. The
     * top 53 bits times 2^-53 yield a double in [0,1).
     */
    private static double hash(final long seed, final long x, final long y, final long z) {
        long h = seed * -7046029254386353131L + x * -4658895280553007687L
            + y * -7723592293110705685L + z * -2960836687051489901L;
        h = (h ^ (h >>> 31)) * 9202493588570546565L;
        h = (h ^ (h >>> 27)) * -9089707755183418291L;
        return ((h ^ (h >>> 33)) >>> 11) * 1.1102230246251565e-16;
    }

    /**
     * Cubic easing that maps 0 to 0, 1 to 1 and 0.5 to 0.5, with zero slope at both ends so the
     * blend has no creases at cell borders.
     */
    private static double smooth(final double t) { return t * t * (3.0 - 2.0 * t); }

    static double r2(final long seed, final double x, final double y) {
        // Floor rather than a cast, so negative inputs pick the cell below: x=-0.25 gives ix=-1
        // and fraction 0.75.
        final long ix = (long) Math.floor(x);
        final long iy = (long) Math.floor(y);
        final double tx = smooth(x - ix);
        final double ty = smooth(y - iy);
        final double a = hash(seed, ix, iy, 0);
        final double b = hash(seed, ix + 1, iy, 0);
        final double c = hash(seed, ix, iy + 1, 0);
        final double d = hash(seed, ix + 1, iy + 1, 0);
        // Bilinear blend along x, then along y. The corners are hashed with z=0, so r3 with z=0
        // returns the same value.
        return (a + (b - a) * tx) + ((c + (d - c) * tx) - (a + (b - a) * tx)) * ty;
    }

    static double r3(final long seed, final double x, final double y, final double z) {
        final long ix = (long) Math.floor(x);
        final long iy = (long) Math.floor(y);
        final long iz = (long) Math.floor(z);
        final double tx = smooth(x - ix);
        final double ty = smooth(y - iy);
        final double tz = smooth(z - iz);
        final double n000 = hash(seed, ix, iy, iz);
        final double n100 = hash(seed, ix + 1, iy, iz);
        final double n010 = hash(seed, ix, iy + 1, iz);
        final double n110 = hash(seed, ix + 1, iy + 1, iz);
        final double n001 = hash(seed, ix, iy, iz + 1);
        final double n101 = hash(seed, ix + 1, iy, iz + 1);
        final double n011 = hash(seed, ix, iy + 1, iz + 1);
        final double n111 = hash(seed, ix + 1, iy + 1, iz + 1);
        final double x00 = n000 + (n100 - n000) * tx;
        final double x10 = n010 + (n110 - n010) * tx;
        final double x01 = n001 + (n101 - n001) * tx;
        final double x11 = n011 + (n111 - n011) * tx;
        final double y0 = x00 + (x10 - x00) * ty;
        final double y1 = x01 + (x11 - x01) * ty;
        return y0 + (y1 - y0) * tz;
    }

    /**
     * Each octave shifts the seed by 1013, multiplies frequency by 2.03 and halves the amplitude.
     * Dividing by the summed amplitudes keeps the result in [0,1); for example, three octaves
     * divide by 0.875. Zero octaves divide 0 by 0 and return NaN.
     */
    static double fbm2(final long seed, double x, double y, final int oitavas) {
        double soma = 0;
        double amp = 0.5;
        double norma = 0;
        for (int i = 0; i < oitavas; i++) {
            soma += r2(seed + i * 1013L, x, y) * amp;
            norma += amp;
            x *= 2.03;
            y *= 2.03;
            amp *= 0.5;
        }
        return soma / norma;
    }
}
