/*
 * Static color helpers used by ColorAppearance: sRGB channel linearization, ARGB to XYZ or to
 * luminance Y, conversion between L* and Y, and linear interpolation. Matrices are row-major and
 * are applied as row-by-vector products. XYZ and Y use a 0 to 100 scale.
 */
package color;

import android.graphics.Color;
import androidx.core.graphics.ColorUtils;

final class ColorMath {
    /**
     * ColorAppearance uses cat16 going into its model and inverseCat16 coming back out.
     */
    static final float[][] cat16 = {new float[]{0.401288f, 0.650173f, -0.051461f}, new float[]{-0.250268f, 1.204414f, 0.045854f}, new float[]{-0.002079f, 0.048952f, 0.953127f}};
    static final float[][] inverseCat16 = {new float[]{1.8620678f, -1.0112547f, 0.14918678f}, new float[]{0.38752654f, 0.62144744f, -0.00897398f}, new float[]{-0.0158415f, -0.03412294f, 1.0499644f}};
    static final float[] whitePoint = {95.047f, 100.0f, 108.883f};
    static final float[][] srgbToXyz = {new float[]{0.41233894f, 0.35762063f, 0.18051042f}, new float[]{0.2126f, 0.7152f, 0.0722f}, new float[]{0.01932141f, 0.11916382f, 0.9503448f}};

    /**
     * Below 1 returns opaque black and above 99 returns opaque white. Otherwise
     * it returns a neutral gray scaled by whitePoint.
     */
    static int lstarToArgb(float lstar) {
        if (lstar < 1.0f) {
            return Color.BLACK;
        }
        if (lstar > 99.0f) {
            return Color.WHITE;
        }
        // y takes the cube branch above L* 8 and the linear branch below. x and z use a separate
        // threshold test on the same cube. All three are then scaled by whitePoint.
        float fy = (lstar + 16.0f) / 116.0f;
        float y = lstar > 8.0f ? fy * fy * fy : lstar / 903.2963f;
        float fz = fy * fy * fy;
        boolean cubeExceedsEpsilon = fz > 0.008856452f;
        float x = cubeExceedsEpsilon ? fz : ((fy * 116.0f) - 16.0f) / 903.2963f;
        float z = cubeExceedsEpsilon ? fz : ((fy * 116.0f) - 16.0f) / 903.2963f;
        return ColorUtils.XYZToColor(x * whitePoint[0], y * whitePoint[1], z * whitePoint[2]);
    }

    static float argbToLstar(int argb) {
        return yToLstar(argbToY(argb));
    }

    static float yToLstar(float y) {
        float yNormalized = y / 100.0f;
        // Below the threshold L* is linear in Y; above it L* uses a cube root. For example, y 100
        // gives cbrt(1)·116 − 16 = 100.
        if (yNormalized <= 0.008856452f) {
            return yNormalized * 903.2963f;
        }
        return ((float) Math.cbrt(yNormalized)) * 116.0f - 16.0f;
    }

    static float channelToLinear(int component) {
        // Normalized values at or below 0.04045 take the linear segment, and others take the power
        // curve. The result is scaled to 0 to 100, so 255 gives 100.
        float normalized = component / 255.0f;
        return (normalized <= 0.04045f ? normalized / 12.92f : (float) Math.pow((0.055f + normalized) / 1.055f, 2.4000000953674316d)) * 100.0f;
    }

    static float[] argbToXyz(int argb) {
        float redL = channelToLinear(Color.red(argb));
        float greenL = channelToLinear(Color.green(argb));
        float blueL = channelToLinear(Color.blue(argb));
        return new float[]{(srgbToXyz[0][0] * redL) + (srgbToXyz[0][1] * greenL) + (srgbToXyz[0][2] * blueL), (srgbToXyz[1][0] * redL) + (srgbToXyz[1][1] * greenL) + (srgbToXyz[1][2] * blueL), (srgbToXyz[2][0] * redL) + (srgbToXyz[2][1] * greenL) + (srgbToXyz[2][2] * blueL)};
    }

    /**
     * Computes only the middle row of srgbToXyz, which is the Y that argbToXyz would return.
     */
    static float argbToY(int argb) {
        float redL = channelToLinear(Color.red(argb));
        float greenL = channelToLinear(Color.green(argb));
        return (srgbToXyz[1][0] * redL) + (srgbToXyz[1][1] * greenL) + (srgbToXyz[1][2] * channelToLinear(Color.blue(argb)));
    }

    static float lstarToY(float lstar) {
        // Inverse of yToLstar. For example, L* 100 gives (116/116)^3·100 = 100.
        return (lstar > 8.0f ? (float) Math.pow((lstar + 16.0d) / 116.0d, 3.0d) : lstar / 903.2963f) * 100.0f;
    }

    /**
     * An amount of 0 gives start and 1 gives stop; amounts outside 0 to 1 extrapolate.
     */
    static float lerp(float start, float stop, float amount) {
        return start + ((stop - start) * amount);
    }
}
