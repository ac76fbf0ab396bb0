/*
 * Ticket within a purchase, linking a performance, section, seat text, price category, gate,
 * voucher and optional package tickets. getDiscountedPrice prefers a child discount and skips
 * voucher discounts until a voucher code is present. Required discounts listed on the performance
 * for the ticket's price category name decide whether choosing a discount is optional and which
 * discounts are offered, falling back to the price category name's own list. Tickets are equal
 * when their ids match.
 */
package app.ticket;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import response.ApiResponse;

public class Ticket extends ApiResponse {
	private Double priceWithVat;
	private long sectionId;
	private String reservationCode;
	private Long seasonTicketId;
	private Double vatPercentage;
	private String seat;
	private Double price;
	private String status;
	private String statusTime;
    private String expired;
	private String qr;
	private Purchase purchase;
	private Long purchaseId;
	private LinkedHashMap<String, String> extraFieldsData;

	private PriceCategory effectivePriceCategory;
	private Performance performance;
	private Section section;
	private Discount discount;
	private Discount childDiscount;
    private String selectedRuleIdentifier;
	private Gate gate;
	private Voucher voucher;
	private List<Ticket> packageTickets;
	private long id;

	public Ticket() {
	}

	public String[] getSeats() {
		// Null without seat text; "A1,A2" gives two entries.
		return seat == null ? null : seat.split(",");
	}

	public Section getSection() {
		return section ;
	}

	public long getSectionId() {
		return sectionId ;
	}

	public String getSectionName() {
		return section != null ? section.getName() : null;
	}

    public String getSelectedRuleIdentifier() {
        return selectedRuleIdentifier;
    }

    public String getStatus() {
        return status;
    }

	public Double getVatPercentage() {
		return vatPercentage;
	}

    public Voucher getVoucher() {
		return voucher;
	}

	public boolean hasExtraFields() {
		return extraFieldsData != null && extraFieldsData.size() > 0;
	}

	public boolean hasMultipleSeats() {
		// Needs at least two commas: "A1,A2,A3" gives true, while "A1,A2" has one comma, so
		// indexOf equals lastIndexOf and the result is false.
		return seat != null && seat.indexOf(',') != seat.lastIndexOf(',');
	}

	public void setChildDiscount(Discount discount) {
		this.childDiscount = discount;
	}

	public void setDiscount(Discount discount) {
		this.discount = discount;
	}

	public void putExtraField(String key, String value) {
		// Created on first use as a LinkedHashMap, so joinExtraFields sees fields in insertion
		// order.
		if (extraFieldsData == null) {
			extraFieldsData = new LinkedHashMap<>();
		}
		extraFieldsData.put(key, value);
	}

	public void setPerformance(Performance performance) {
		this.performance = performance;
	}

	public void setSection(Section section) {
		this.section = section;
	}

    public void setSelectedRuleIdentifier(String selectedRuleIdentifier) {
        this.selectedRuleIdentifier = selectedRuleIdentifier;
    }

	public void setVoucher(Voucher voucher) {
		this.voucher = voucher;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity is the id alone; other fields are ignored, in line with hashCode.
		return (obj instanceof Ticket) && (((Ticket)obj).getId() == getId());
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getId());
	}

	public long getId() {
		return id;
	}

	// True when no required discounts apply to this ticket's price category
	public boolean isDiscountOptional() {
		// Also true when no performance or no required-discount list is set; the sum counts
		// discounts across every required-discount entry for this ticket's price category.
		return getPerformance() == null
				|| getPerformance().getRequiredDiscounts() == null
				|| getPerformance().getRequiredDiscounts().stream()
                .filter(requiredDiscount -> matchesPriceCategory(requiredDiscount))
                .mapToLong(requiredDiscount -> countDiscounts(requiredDiscount))
                .sum() == 0;
	}

	/**
	 * Null without extra fields; joins at most maxCount values in insertion order. With a to x, b
	 * to y and c to z, a limit of 2 and ", " it gives "x, y"; a limit of 0 gives an empty string.
	 * Null values appear as the text null.
	 */
	public String joinExtraFields(int maxCount, String delimiter) {
		if (!hasExtraFields()) {
			return null;
		}

		StringBuilder joined = new StringBuilder();
		int count = 0;
		for (String key : extraFieldsData.keySet()) {
			if (count >= maxCount) {
				break;
			}
			// Checks the builder length rather than count, so leading empty values add no delimiter.
			if (joined.length() > 0) {
				joined.append(delimiter);
			}
			joined.append(extraFieldsData.get(key));
			count++;
		}

		return joined.toString();
	}

    /**
     * Needs a performance and an effective price category. Required discounts whose price category
     * name id equals the ticket's are flattened in order; if none match or the list is absent, the
     * price category name's discounts are returned, possibly null.
     */
    public List<Discount> getApplicableDiscounts() {
        if (getPerformance().getRequiredDiscounts() != null) {
            List<Discount> discountsFound = getPerformance()
                    .getRequiredDiscounts().stream()
                    .filter(requiredDiscount -> inPriceCategory(requiredDiscount))
                    .flatMap(requiredDiscount -> discountStream(requiredDiscount))
                    .collect(Collectors.toList());
            if (discountsFound.size() > 0) {
                return discountsFound;
            }
        }

        return getEffectivePriceCategory().getPriceCategoryName().getDiscounts();
    }

    public Discount getChildDiscount() {
        return childDiscount;
    }

	public Discount getDiscount() {
		return discount;
	}

	public Double getDiscountedPrice() {
        // A child discount overrides the main one.
        Discount appliedDiscount = childDiscount != null ? childDiscount : discount;
        if (appliedDiscount == null) {
            // Without a discount the stored price is returned as is, even when null.
            return priceWithVat;
        } else {
            double discountedPrice;
            // A voucher-type discount leaves the price unchanged until a voucher with a code is
            // attached. Otherwise, with priceWithVat 50 and a PERCENTAGE discount of 0.1, the
            // result is 45; priceWithVat must then be non-null, since applyTo takes a primitive.
            if (appliedDiscount.getVoucherType() != null &&
                    (voucher == null || voucher.getCode() == null)) {
                discountedPrice = priceWithVat;
            } else {
                discountedPrice = appliedDiscount.applyTo(priceWithVat);
            }
            return discountedPrice;
        }
	}

	public PriceCategory getEffectivePriceCategory() {
		return effectivePriceCategory;
	}

	public Event getEvent() {
		// Null unless both the performance and its event are set.
		return performance != null && performance.getEvent() != null ? performance.getEvent() : null;
	}

	public String getEventTitle() {
		return getEvent() != null ? getEvent().getName() : null;
	}

	public String getExpired() {
		return expired;
	}

	public LinkedHashMap<String, String> getExtraFieldsData() {
		return extraFieldsData;
	}

	public Gate getGate() {
		return gate;
	}

	public List<Ticket> getPackageTickets() {
		return packageTickets;
	}

	public Performance getPerformance() {
		return performance;
	}

	public Double getPriceWithVat() {
		return priceWithVat;
	}

	public String getQr() {
		return qr;
	}

	public String getReservationCode() {
		return reservationCode;
	}

	public Long getSeasonTicketId() {
		return seasonTicketId;
	}

	public String getSeat() {
		return seat;
	}

    /**
     * Dereferences the effective price category, so callers filtering required discounts need it
     * set.
     */
    private boolean matchesPriceCategory(Performance.PerformanceRequiredDiscount perfRequiredDiscount) {
        return perfRequiredDiscount.getPriceCategoryNameId() == getEffectivePriceCategory().getPriceCategoryNameId();
    }

    /**
     * Assumes a non-null discounts list; the count feeds the sum in isDiscountOptional.
     */
    private static long countDiscounts(Performance.PerformanceRequiredDiscount perfRequiredDiscount) {
        return perfRequiredDiscount.getDiscounts().size();
    }

    private boolean inPriceCategory(Performance.PerformanceRequiredDiscount requiredDiscount) {
        return requiredDiscount.getPriceCategoryNameId() == getEffectivePriceCategory().getPriceCategoryNameId();
    }

    private static Stream<Discount> discountStream(Performance.PerformanceRequiredDiscount requiredDiscount) {
        return requiredDiscount.getDiscounts().stream();
    }
}
