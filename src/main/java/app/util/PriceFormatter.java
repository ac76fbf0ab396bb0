/*
 * Turns discount rule ids, event status codes and prices into display strings, using localized
 * text from resources and formatting amounts as euros in the device's default locale. Status text
 * takes two steps: the status string maps to an integer key, and that key maps to a string
 * resource. A price range collapses to a single price when the bounds are equal or one of them is
 * missing.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import java.text.NumberFormat;
import java.util.Currency;

import sk.ticketmedia.app.android.R;

public class PriceFormatter {
    public static String getRuleName(Resources resources, String ruleId) {
        switch (ruleId) {
            case "family_parent":
                return resources.getString(R.string.discount_ruleIdFamilyParent);
            case "family_child":
                return resources.getString(R.string.discount_ruleIdFamilyChild);
            case "handicap":
                return resources.getString(R.string.discount_ruleIdHandicap);
            case "handicap_accompanist":
                return resources.getString(R.string.discount_ruleIdHandicapAccompanist);
            // Unrecognized rule ids are shown as the raw id.
            default:
                return ruleId;
        }
    }
    private static NumberFormat getEuroFormat() {
        // A new instance per call means callers never share one, and NumberFormat is not
        // thread-safe; the default locale sets symbol placement and the decimal separator, while
        // EUR fixes the currency.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance("EUR"));
        return format;
    }

    private static final int EV_STATUS_UNKNOWN = -1;
    private static final int EV_STATUS_NEW = 0;
    private static final int EV_STATUS_LOCKED = 1;
    private static final int EV_STATUS_CANCELLED = 2;
    private static final int EV_STATUS_PREVIEW = 3;
    private static final int EV_STATUS_TEMPORARILYNOTFORSALE = 4;
    private static final int EV_STATUS_SOLDOUT = 5;
    private static final int EV_STATUS_PUBLISHED = 6;

    public static String getEventStatusText(Resources resources, String status) {
        int statusKey;

        switch (status) {
            case "new":
                statusKey = EV_STATUS_NEW;
                break;
            case "locked":
                statusKey = EV_STATUS_LOCKED;
                break;
            case "cancelled":
                statusKey = EV_STATUS_CANCELLED;
                break;
            case "preview":
                statusKey = EV_STATUS_PREVIEW;
                break;
            case "temporarilynotforsale":
                statusKey = EV_STATUS_TEMPORARILYNOTFORSALE;
                break;
            case "soldout":
                statusKey = EV_STATUS_SOLDOUT;
                break;
            case "published":
                statusKey = EV_STATUS_PUBLISHED;
                break;
            default:
                // Any other status string, matched case-sensitively, becomes EV_STATUS_UNKNOWN.
                statusKey = EV_STATUS_UNKNOWN;
                break;
        }

        switch (statusKey) {
            case EV_STATUS_NEW:
                return resources.getString(R.string.event_new);
            case EV_STATUS_LOCKED:
                return resources.getString(R.string.event_locked);
            case EV_STATUS_CANCELLED:
                return resources.getString(R.string.event_canceled);
            case EV_STATUS_PREVIEW:
                return resources.getString(R.string.event_preview);
            case EV_STATUS_TEMPORARILYNOTFORSALE:
                return resources.getString(R.string.event_temp_not_available);
            case EV_STATUS_SOLDOUT:
                return resources.getString(R.string.event_sold_out);
            // EV_STATUS_PUBLISHED and EV_STATUS_UNKNOWN have no case here, so both return null.
            default:
                return null;
        }
    }

    public static String formatPrice(Double price) {
        if (price == null)
            return null;
        // Example: 12.5 becomes the euro amount 12.50, written in the style of the device locale.
        return getEuroFormat().format(price.doubleValue());
    }

    /**
     * Shows both bounds whenever they differ.
     */
    public static String formatPriceRange(Context context, Double lowerInclusive, Double upperInclusive) {
        return formatPriceRangeOpts(context, lowerInclusive, upperInclusive, false);
    }

    public static String formatPriceRangeOpts(Context context, Double lowerInclusive, Double upperInclusive, boolean suggestRange) {
        // Double.equals compares values, so bounds of 5.0 and 5.0 count as one price, not a range.
        if (lowerInclusive != null && upperInclusive != null && !lowerInclusive.equals(upperInclusive)) {
            NumberFormat format = getEuroFormat();
            // With suggestRange, only the lower bound is shown, as an open-ended starting price.
            if (suggestRange)
                return context.getString(R.string.general_from, format.format(lowerInclusive.doubleValue()));
            else
                return context.getString(R.string.general_fromTo, format.format(lowerInclusive.doubleValue()), format.format(upperInclusive.doubleValue()));
        } else {
            // Equal bounds or a missing bound land here: (5.0, 5.0) formats 5.0 once, (null, 8.0)
            // formats 8.0, and (5.0, null) returns null because only the upper bound is used.
            return upperInclusive != null ? getEuroFormat().format(upperInclusive.doubleValue()) : null;
        }
    }
}
