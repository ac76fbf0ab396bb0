/*
 * Converts between packed ARGB colors and CAM16-style appearance values. fromIntIn runs the
 * forward model (ARGB to XYZ to cone responses to hue, chroma and lightness), and toIntIn runs the
 * inverse. solveToIntIn finds a displayable color for a requested hue, chroma and L* with two
 * nested binary searches: the outer one over chroma, and the inner one (solve) over lightness,
 * which checks each result's L* through ColorMath. The no-argument variants use
 * ViewingConditions.DEFAULT. Instances are immutable.
 */
package color;

import androidx.core.graphics.ColorUtils;

/** Color appearance values (hue, chroma, lightness and derived coordinates) of a color. */
class ColorAppearance {
    /**
     * jStar, aStar and bStar form the space that distance() measures in. jStar comes from
     * lightness, and aStar and bStar split the log-compressed colorfulness by the cosine and sine
     * of the hue.
     */
    private final float aStar;
    private final float bStar;
    private final float brightness;
    private final float chroma;
    private final float colorfulness;
    private final float hue;
    private final float jStar;
    private final float lightness;
    private final float saturation;

    ColorAppearance(float hue, float chroma, float lightness, float brightness, float colorfulness, float saturation, float jStar, float aStar, float bStar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.colorfulness = colorfulness;
        this.saturation = saturation;
        this.jStar = jStar;
        this.aStar = aStar;
        this.bStar = bStar;
    }

    // Binary search over lightness for a color of the given hue and chroma whose L* is close to the target.
    private static ColorAppearance solve(float hue, float chroma, float lstar) {
        // 1000 acts as an unset marker above any delta or distance accepted below, so the early
        // exit cannot fire before a candidate is stored.
        float smallestDelta = 1000.0f;
        ColorAppearance smallestDeltaAppearance = null;
        float closestDelta = 1000.0f;
        float low = 0.0f;
        float high = 100.0f;
        // Halves the 0 to 100 lightness interval until it is narrower than 0.01, which takes 14
        // passes (100/2^14 ≈ 0.006).
        while (Math.abs(low - high) > 0.01f) {
            float midLstar = ((high - low) / 2.0f) + low;
            // Measures the L* of the packed ARGB color actually produced, not of the requested
            // midpoint.
            int answerArgb = fromJch(midLstar, chroma, hue).toInt();
            float answerLstar = ColorMath.argbToLstar(answerArgb);
            float delta = Math.abs(lstar - answerLstar);
            // A candidate is kept only if it is within 0.2 L* of the target and is within distance
            // 1.0 of its own lightness and chroma rebuilt at the requested hue. Each accepted
            // candidate replaces the previous one.
            if (delta < 0.2f) {
                ColorAppearance answerAppearance = fromInt(answerArgb);
                float distance = answerAppearance.distance(fromJch(answerAppearance.getLightness(), answerAppearance.getChroma(), hue));
                if (distance <= 1.0f) {
                    smallestDelta = delta;
                    closestDelta = distance;
                    smallestDeltaAppearance = answerAppearance;
                }
            }
            // Stops early only on an exact match. Otherwise, when the produced L* is below the
            // target, low rises so the next midpoint is lighter.
            if (smallestDelta == 0.0f && closestDelta == 0.0f) {
                break;
            } else if (answerLstar < lstar) {
                low = midLstar;
            } else {
                high = midLstar;
            }
        }
        // Null when no midpoint passed both checks; solveToIntIn reads this as the chroma being
        // unreachable.
        return smallestDeltaAppearance;
    }

    static ColorAppearance fromInt(int argb) {
        return fromIntIn(argb, ViewingConditions.DEFAULT);
    }

    static ColorAppearance fromIntIn(int argb, ViewingConditions viewingConditions) {
        // channelToLinear scales XYZ to 0 to 100. The cat16 rows then turn XYZ into three
        // cone-like responses.
        float[] xyz = ColorMath.argbToXyz(argb);
        float r = ((ColorMath.cat16[0][0] * xyz[0]) + (ColorMath.cat16[0][1] * xyz[1])) + (ColorMath.cat16[0][2] * xyz[2]);
        float g = ((ColorMath.cat16[1][0] * xyz[0]) + (ColorMath.cat16[1][1] * xyz[1])) + (ColorMath.cat16[1][2] * xyz[2]);
        float b = ((ColorMath.cat16[2][0] * xyz[0]) + (ColorMath.cat16[2][1] * xyz[1])) + (ColorMath.cat16[2][2] * xyz[2]);
        float rD = viewingConditions.getRgbD()[0] * r;
        float gD = viewingConditions.getRgbD()[1] * g;
        float bD = viewingConditions.getRgbD()[2] * b;
        // Compresses the magnitude of each discounted response with a 0.42 power. The next step
        // restores the sign through signum, so negative responses stay negative.
        float rAF = (float) Math.pow((viewingConditions.getFl() * Math.abs(rD)) / 100.0d, 0.42d);
        float gAF = (float) Math.pow((viewingConditions.getFl() * Math.abs(gD)) / 100.0d, 0.42d);
        float bAF = (float) Math.pow((viewingConditions.getFl() * Math.abs(bD)) / 100.0d, 0.42d);
        float rA = ((Math.signum(rD) * 400.0f) * rAF) / (rAF + 27.13f);
        float gA = ((Math.signum(gD) * 400.0f) * gAF) / (gAF + 27.13f);
        float bA = ((Math.signum(bD) * 400.0f) * bAF) / (bAF + 27.13f);
        // Redness and yellowness are the opponent axes that give hue through atan2. p2 and p5 are
        // weighted sums that feed chroma and the achromatic response.
        float redness = (float) ((rA * 11.0d) + (gA * -12.0d) + bA) / 11.0f;
        float yellowness = (float) ((rA + gA) - (bA * 2.0d)) / 9.0f;
        float p2 = ((20.0f * rA) + (20.0f * gA) + (21.0f * bA)) / 20.0f;
        float p5 = ((40.0f * rA) + (20.0f * gA) + bA) / 20.0f;
        // atan2 yields −180 to 180 degrees, and the adjustments move the result into 0 to 360. For
        // example, −90 becomes 270.
        float hue = (((float) Math.atan2(yellowness, redness)) * 180.0f) / (float) Math.PI;
        if (hue < 0.0f) {
            hue += 360.0f;
        } else if (hue >= 360.0f) {
            hue -= 360.0f;
        }
        float hueRadians = ((float) Math.PI * hue) / 180.0f;
        float ac = p5 * viewingConditions.getNbb();
        // J = 100·(A/Aw)^(c·z), where A is the achromatic response; a response equal to white's Aw
        // gives lightness 100.
        float lightness = 100.0f * ((float) Math.pow(ac / viewingConditions.getAw(), viewingConditions.getC() * viewingConditions.getZ()));
        float brightness = viewingConditions.getFlRoot() * ((4.0f / viewingConditions.getC()) * ((float) Math.sqrt(lightness / 100.0f)) * (viewingConditions.getAw() + 4.0f));
        float huePrime = hue < 20.14d ? hue + 360.0f : hue;
        float eHue = (float) (Math.cos(huePrime * Math.PI / 180.0d + 2.0d) + 3.8d) * 0.25f;
        // t grows with the opponent magnitude sqrt(a²+b²) and shrinks as p2 rises. Chroma is then
        // alpha·sqrt(J/100).
        float t = eHue * 3846.1538f * viewingConditions.getNc() * viewingConditions.getNcb() * ((float) Math.sqrt((redness * redness) + (yellowness * yellowness))) / (p2 + 0.305f);
        float alpha = ((float) Math.pow(t, 0.9d)) * ((float) Math.pow(1.64d - Math.pow(0.29d, viewingConditions.getN()), 0.73d));
        float chroma = alpha * ((float) Math.sqrt(lightness / 100.0d));
        float colorfulness = chroma * viewingConditions.getFlRoot();
        float saturation = ((float) Math.sqrt((alpha * viewingConditions.getC()) / (viewingConditions.getAw() + 4.0f))) * 50.0f;
        float jstar = (lightness * 1.7f) / (1.0f + (0.007f * lightness));
        float mstar = ((float) Math.log((0.0228f * colorfulness) + 1.0f)) * 43.85965f;
        return new ColorAppearance(hue, chroma, lightness, brightness, colorfulness, saturation, jstar, mstar * ((float) Math.cos(hueRadians)), mstar * ((float) Math.sin(hueRadians)));
    }

    private static ColorAppearance fromJch(float lightness, float chroma, float hue) {
        return fromJchIn(lightness, chroma, hue, ViewingConditions.DEFAULT);
    }

    /**
     * Builds an appearance directly from lightness, chroma and hue without going through a color.
     * It computes the same derived values as fromIntIn, so distance() can compare the two kinds of
     * result.
     */
    private static ColorAppearance fromJchIn(float lightness, float chroma, float hue, ViewingConditions viewingConditions) {
        double lightnessRatio = lightness / 100.0d;
        float brightness = (4.0f / viewingConditions.getC()) * ((float) Math.sqrt(lightnessRatio)) * (viewingConditions.getAw() + 4.0f) * viewingConditions.getFlRoot();
        float colorfulness = chroma * viewingConditions.getFlRoot();
        float saturation = ((float) Math.sqrt(chroma / ((float) Math.sqrt(lightnessRatio)) * viewingConditions.getC() / (viewingConditions.getAw() + 4.0f))) * 50.0f;
        float jstar = (lightness * 1.7f) / (1.0f + (0.007f * lightness));
        float mstar = ((float) Math.log((colorfulness * 0.0228d) + 1.0d)) * 43.85965f;
        float hueRadians = ((float) Math.PI * hue) / 180.0f;
        return new ColorAppearance(hue, chroma, lightness, brightness, colorfulness, saturation, jstar, mstar * ((float) Math.cos(hueRadians)), mstar * ((float) Math.sin(hueRadians)));
    }

    static int solveToInt(float hueDegrees, float chroma, float lstar) {
        return solveToIntIn(hueDegrees, chroma, lstar, ViewingConditions.DEFAULT);
    }

    static int solveToIntIn(float hueDegrees, float chroma, float lstar, ViewingConditions viewingConditions) {
        float hue;
        // Very low chroma, or an L* that rounds to 0 or 100, skips the search and returns a gray.
        // For example, lstar 99.6 rounds to 100 and returns white through lstarToArgb.
        if (chroma < 1.0f || Math.round(lstar) <= 0.0f || Math.round(lstar) >= 100.0f) {
            return ColorMath.lstarToArgb(lstar);
        }
        // Hue is clamped, not wrapped: −10 becomes 0 and 400 becomes 360.
        if (hueDegrees < 0.0f) {
            hue = 0.0f;
        } else {
            hue = Math.min(360.0f, hueDegrees);
        }
        // Searches chroma between 0 and the requested value. mid starts at the requested chroma,
        // so the first pass tries it exactly.
        float high = chroma;
        float low = 0.0f;
        float mid = chroma;
        ColorAppearance possibleAnswer = null;
        boolean isFirstLoop = true;
        // Binary search over chroma for the most saturated color that can be represented
        while (Math.abs(low - high) >= 0.4f) {
            ColorAppearance candidate = solve(hue, mid, lstar);
            // A reachable requested chroma returns at once. After that, a null candidate lowers
            // high, and a found one raises low and is remembered as the best so far.
            if (isFirstLoop) {
                if (candidate != null) {
                    return candidate.toIntIn(viewingConditions);
                }
                isFirstLoop = false;
            } else if (candidate == null) {
                high = mid;
            } else {
                low = mid;
                possibleAnswer = candidate;
            }
            mid = low + ((high - low) / 2.0f);
        }
        // Falls back to the gray of the requested L* when no chroma tried produced a candidate.
        return possibleAnswer == null ? ColorMath.lstarToArgb(lstar) : possibleAnswer.toIntIn(viewingConditions);
    }

    /**
     * Takes the Euclidean distance in J*a*b* and compresses it as 1.41·d^0.63, so equal
     * appearances give 0 and d = 1 gives 1.41.
     */
    float distance(ColorAppearance other) {
        float dJ = getJStar() - other.getJStar();
        float dA = getAStar() - other.getAStar();
        float dB = getBStar() - other.getBStar();
        return (float) (Math.pow(Math.sqrt((dJ * dJ) + (dA * dA) + (dB * dB)), 0.63d) * 1.41d);
    }

    float getAStar() {
        return this.aStar;
    }

    float getBStar() {
        return this.bStar;
    }

    float getChroma() {
        return this.chroma;
    }

    float getHue() {
        return this.hue;
    }

    float getLightness() {
        return this.lightness;
    }

    float getJStar() {
        return this.jStar;
    }

    int toInt() {
        return toIntIn(ViewingConditions.DEFAULT);
    }

    int toIntIn(ViewingConditions viewingConditions) {
        // alpha = chroma/sqrt(J/100). It is forced to 0 when chroma or lightness is 0, which
        // avoids dividing by zero.
        float alpha = (getChroma() == 0.0f || getLightness() == 0.0f) ? 0.0f : getChroma() / ((float) Math.sqrt(getLightness() / 100.0d));
        // Inverts alpha = t^0.9·k from fromIntIn to recover t; the exponent is 1/0.9.
        float t = (float) Math.pow(alpha / Math.pow(1.64d - Math.pow(0.29d, viewingConditions.getN()), 0.73d), 1.1111111111111112d);
        float hRad = (getHue() * (float) Math.PI) / 180.0f;
        float eHue = ((float) (Math.cos(2.0d + hRad) + 3.8d)) * 0.25f;
        float p1 = eHue * 3846.1538f * viewingConditions.getNc() * viewingConditions.getNcb();
        // Recovers the achromatic response from lightness by inverting J = 100·(A/Aw)^(c·z), then
        // divides by Nbb.
        float p2 = (viewingConditions.getAw() * ((float) Math.pow(getLightness() / 100.0d, 1.0d / viewingConditions.getC() / viewingConditions.getZ()))) / viewingConditions.getNbb();
        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);
        // gamma scales the hue's cosine and sine into the opponent values a and b. The three
        // responses are then solved linearly from p2, a and b.
        float gamma = (23.0f * (p2 + 0.305f) * t) / (((23.0f * p1) + ((11.0f * t) * hCos)) + ((108.0f * t) * hSin));
        float a = hCos * gamma;
        float b = gamma * hSin;
        float rA = (((451.0f * a) + (460.0f * p2)) + (288.0f * b)) / 1403.0f;
        float gA = (((p2 * 460.0f) - (891.0f * a)) - (261.0f * b)) / 1403.0f;
        float bA = (((p2 * 460.0f) - (a * 220.0f)) - (6300.0f * b)) / 1403.0f;
        // Undoes the 0.42-power compression. The base is clamped at 0, raised to 1/0.42, and given
        // back the response's sign.
        float rCBase = (float) Math.max(0.0d, (27.13d * Math.abs(rA)) / (400.0d - Math.abs(rA)));
        float rCScaled = Math.signum(rA) * (100.0f / viewingConditions.getFl()) * ((float) Math.pow(rCBase, 2.380952380952381d));
        float gCBase = (float) Math.max(0.0d, (27.13d * Math.abs(gA)) / (400.0d - Math.abs(gA)));
        float gCScaled = Math.signum(gA) * (100.0f / viewingConditions.getFl()) * ((float) Math.pow(gCBase, 2.380952380952381d));
        float bCScaled = Math.signum(bA) * (100.0f / viewingConditions.getFl()) * ((float) Math.pow((float) Math.max(0.0d, (27.13d * Math.abs(bA)) / (400.0d - Math.abs(bA))), 2.380952380952381d));
        // Dividing by rgbD reverses the discounting. inverseCat16 then returns XYZ, which
        // ColorUtils packs into an ARGB int.
        float rF = rCScaled / viewingConditions.getRgbD()[0];
        float gF = gCScaled / viewingConditions.getRgbD()[1];
        float bF = bCScaled / viewingConditions.getRgbD()[2];
        float x = ((ColorMath.inverseCat16[0][0] * rF) + (ColorMath.inverseCat16[0][1] * gF)) + (ColorMath.inverseCat16[0][2] * bF);
        float y = ((ColorMath.inverseCat16[1][0] * rF) + (ColorMath.inverseCat16[1][1] * gF)) + (ColorMath.inverseCat16[1][2] * bF);
        float z = ((ColorMath.inverseCat16[2][0] * rF) + (ColorMath.inverseCat16[2][1] * gF)) + (ColorMath.inverseCat16[2][2] * bF);
        return ColorUtils.XYZToColor(x, y, z);
    }
}
