/*
 * Computes, once, the CAM16 viewing parameters that ColorAppearance reads through package-private
 * getters. make turns a white point, an adapting luminance, a background L* and a surround into
 * several values: the chromatic adaptation gains, the luminance adaptation factor, the background
 * factors and the white's achromatic response. The constructor only stores them, and none of them
 * changes afterwards.
 */
package color;

/**
 * CAM16 viewing conditions: the parameters of the surroundings that ColorAppearance converts
 * under, precomputed once.
 */
final class ViewingConditions {
    /**
     * sRGB's usual conditions: D65 white, adapting luminance from a mid-gray (L* 50) on a 200-lux
     * scene, an L* 50 background and an average surround.
     */
    static final ViewingConditions DEFAULT = make(ColorMath.whitePoint, (float) ((200.0d / Math.PI) * ColorMath.lstarToY(50.0f) / 100.0d), 50.0f, 2.0f, false);
    private final float aw;
    private final float c;
    private final float fl;
    private final float flRoot;
    private final float n;
    private final float nbb;
    private final float nc;
    private final float ncb;
    /**
     * getRgbD returns this same array, not a copy.
     */
    private final float[] rgbD;
    private final float z;

    /**
     * The parameters come in a different order from the fields. make passes nbb for both nbb and
     * ncb, and passes F as nc.
     */
    private ViewingConditions(float n, float aw, float nbb, float ncb, float c, float nc, float[] rgbD, float fl, float flRoot, float z) {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.c = c;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    /**
     * The CAM16 set-up: whitePoint in XYZ (Y = 100), adaptingLuminance La in cd/m², the
     * background's L*, and surround 0 (dark) to 2 (average).
     */
    private static ViewingConditions make(float[] whitePoint, float adaptingLuminance, float backgroundLstar, float surround, boolean discountingIlluminant) {
        // White point in CAT16 cone space.
        float rW = (whitePoint[0] * ColorMath.cat16[0][0]) + (whitePoint[1] * ColorMath.cat16[0][1]) + (whitePoint[2] * ColorMath.cat16[0][2]);
        float gW = (whitePoint[0] * ColorMath.cat16[1][0]) + (whitePoint[1] * ColorMath.cat16[1][1]) + (whitePoint[2] * ColorMath.cat16[1][2]);
        float bW = (whitePoint[0] * ColorMath.cat16[2][0]) + (whitePoint[1] * ColorMath.cat16[2][1]) + (whitePoint[2] * ColorMath.cat16[2][2]);
        // F is 0.8 (dark), 0.9 (dim) or 1.0 (average); c follows it from 0.525 through 0.59 to 0.69.
        float f = (surround / 10.0f) + 0.8f;
        // Surround 2 gives F = 1.0 and c = 0.69; surround 0 gives F = 0.8 and c = 0.525.
        float c = f >= 0.9d ? ColorMath.lerp(0.59f, 0.69f, (f - 0.9f) * 10.0f) : ColorMath.lerp(0.525f, 0.59f, (f - 0.8f) * 10.0f);
        // Degree of adaptation D = F(1 - e^((-La - 42) / 92) / 3.6), kept in [0, 1].
        float d = discountingIlluminant ? 1.0f : f * (1.0f - ((1.0f / 3.6f) * ((float) Math.exp(((-adaptingLuminance) - 42.0f) / 92.0f))));
        d = Math.max(0.0f, Math.min(1.0f, d));
        // Each gain is d * 100 / white channel + (1 - d). With d = 1 the white maps to 100 in
        // every channel; with d = 0 every gain is 1 and nothing adapts.
        float[] rgbD = {((100.0f / rW) * d) + 1.0f - d, ((100.0f / gW) * d) + 1.0f - d, ((100.0f / bW) * d) + 1.0f - d};
        // Luminance level adaptation FL = k^4 La + 0.1 (1 - k^4)^2 cbrt(5 La), with k = 1 / (5 La + 1).
        float k = 1.0f / ((5.0f * adaptingLuminance) + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        float fl = (k4 * adaptingLuminance) + (0.1f * k4F * k4F * ((float) Math.cbrt(5.0d * adaptingLuminance)));
        // n is the background's share of the white's luminance.
        float n = ColorMath.lstarToY(backgroundLstar) / whitePoint[1];
        // For the default L* 50 background and a white Y of 100, n is about 0.18, which gives z
        // about 1.91.
        float z = ((float) Math.sqrt(n)) + 1.48f;
        // At n of about 0.18, nbb comes to about 1.02.
        float nbb = 0.725f / ((float) Math.pow(n, 0.2d));
        // Achromatic response of the white, compressed the same way fromIntIn compresses a color.
        float rAF = (float) Math.pow(((fl * rgbD[0]) * rW) / 100.0d, 0.42d);
        float gAF = (float) Math.pow(((fl * rgbD[1]) * gW) / 100.0d, 0.42d);
        float bAF = (float) Math.pow(((fl * rgbD[2]) * bW) / 100.0d, 0.42d);
        float rA = (400.0f * rAF) / (rAF + 27.13f);
        float gA = (400.0f * gAF) / (gAF + 27.13f);
        float bA = (400.0f * bAF) / (bAF + 27.13f);
        // The white's achromatic response weights red, green and blue as 2 : 1 : 0.05 and is
        // scaled by nbb.
        float aw = ((2.0f * rA) + gA + (0.05f * bA)) * nbb;
        // flRoot is stored precomputed as FL to the power 1/4.
        return new ViewingConditions(n, aw, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25d), z);
    }

    float getAw() {
        return this.aw;
    }

    float getN() {
        return this.n;
    }

    float getNbb() {
        return this.nbb;
    }

    float getNcb() {
        return this.ncb;
    }

    float getC() {
        return this.c;
    }

    float getNc() {
        return this.nc;
    }

    float[] getRgbD() {
        return this.rgbD;
    }

    float getFl() {
        return this.fl;
    }

    float getFlRoot() {
        return this.flRoot;
    }

    float getZ() {
        return this.z;
    }
}
