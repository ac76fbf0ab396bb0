/*
 * Checks ColorAppearance in both directions. fromInt gives known hue, chroma and lightness for one
 * colour, and toInt restores six ARGB values exactly. solveToInt reaches the requested hue and
 * chroma, and returns a grey when the chroma is too small.
 */
package color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorAppearanceTest {
    @Test
    public void argbToAppearanceAndBack() {
        // CAM16 of sRGB red under the default viewing conditions
        ColorAppearance red = ColorAppearance.fromInt(0xFFFF0000);
        assertEquals(27.408f, red.getHue(), 0.01f);
        assertEquals(113.357f, red.getChroma(), 0.01f);
        assertEquals(46.445f, red.getLightness(), 0.01f);
        for (int argb : new int[]{0xFFFF0000, 0xFF3366CC, 0xFF2E7D32, 0xFFFFEB3B, 0xFF7F7F7F, 0xFFFFFFFF}) {
            // The ints must be exactly equal, with the hex string as the failure message, so even
            // a one-step rounding drift fails.
            assertEquals(Integer.toHexString(argb), argb, ColorAppearance.fromInt(argb).toInt());
        }
    }

    @Test
    public void solveToIntKeepsHueAndFallsBackToGreyForLowChroma() {
        int argb = ColorAppearance.solveToInt(27.0f, 40.0f, 50.0f);
        ColorAppearance solved = ColorAppearance.fromInt(argb);
        assertEquals(27.0f, solved.getHue(), 1.0f);
        assertEquals(40.0f, solved.getChroma(), 1.0f);
        // Lightness is checked as L* through ColorMath, not through getLightness.
        assertEquals(50.0f, ColorMath.argbToLstar(argb), 0.5f);

        int grey = ColorAppearance.solveToInt(27.0f, 0.5f, 50.0f);
        assertEquals(ColorMath.lstarToArgb(50.0f), grey);
        // Bits 16 to 23 hold red and the low byte holds blue, so a spread of at most 1 shows the
        // result is a neutral grey.
        assertTrue(Math.abs(((grey >> 16) & 0xFF) - (grey & 0xFF)) <= 1);
        assertEquals(50.0f, ColorMath.argbToLstar(grey), 0.5f);
    }
}
