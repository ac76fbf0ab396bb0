/*
 * Discounts that reduce a price either by a fraction or by a fixed amount, chosen by the type
 * string through DiscountType. A discount may carry child discounts, a voucher type, and an
 * application rule whose required and discounted counts and ids are compared by value, including
 * the discounted id array.
 */
package app.ticket;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import response.ApiResponse;

public class Discount extends ApiResponse {
    private DiscountRule applicationRule;
	private long id;
	private Double percentage;
	private Double price;
	private List<Discount> children;
    private String type;
    private String name;
    private String voucherType;

	public Discount() {
	}

	/**
	 * Subtracts either priceWithVat times the percentage or the fixed price. With 100 and
	 * PERCENTAGE at 0.2 the result is 80; with PRICE at 15 it is 85. The matching field must be
	 * set, as it is unboxed to a double.
	 */
	public double applyTo(double priceWithVat) {
		return priceWithVat - (getType() == DiscountType.PERCENTAGE ? priceWithVat * getPercentage() : getPrice());
	}

    public DiscountRule getApplicationRule() {
        return applicationRule;
    }

    public List<Discount> getChildren() {
		return children;
	}

	public DiscountType getType() {
        // Only the exact string "percentage" gives PERCENTAGE; any other value, null included, is
        // treated as PRICE.
        return !DiscountType.PERCENTAGE.getValue().equals(type) ? DiscountType.PRICE : DiscountType.PERCENTAGE;
	}

	public long getId() {
		return id;
	}

    public String getName() {
        return name;
    }

	public double getPercentage() {
		return percentage;
	}

	public double getPrice() {
		return price;
	}

    public String getVoucherType() {
		return voucherType;
	}

    /**
     * Rule with minimum and maximum counts for required and discounted items, plus the ids
     * involved.
     */
    public static class DiscountRule {
        private int minRequired;
        private int maxRequired;
        private int minDiscounted;
        private int maxDiscounted;
        private String idRequired;
        private String idDiscounted;
        private long requiredDiscountId;
        private long[] discountedIds;

        public long[] getDiscountedIds() {
            return discountedIds;
        }

        public String getIdDiscounted() {
            return idDiscounted;
        }

        public String getIdRequired() {
            return idRequired;
        }

        public int getMaxDiscounted() {
            return maxDiscounted;
        }

        public int getMaxRequired() {
            return maxRequired;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DiscountRule that = (DiscountRule) o;
            return minRequired == that.minRequired &&
                    maxRequired == that.maxRequired &&
                    minDiscounted == that.minDiscounted &&
                    maxDiscounted == that.maxDiscounted &&
                    requiredDiscountId == that.requiredDiscountId &&
                    idRequired.equals(that.idRequired) &&
                    idDiscounted.equals(that.idDiscounted) &&
                    Arrays.equals(discountedIds, that.discountedIds);
        }

        public int getMinDiscounted() {
            return minDiscounted;
        }

        public int getMinRequired() {
            return minRequired;
        }

        public long getRequiredDiscountId() {
            return requiredDiscountId;
        }

        @Override
        public int hashCode() {
            int result = Objects.hash(minRequired, maxRequired, minDiscounted, maxDiscounted, idRequired, idDiscounted, requiredDiscountId);
            // Mixes in the array's content hash, so rules with equal discountedIds arrays hash
            // alike, matching the Arrays.equals check in equals.
            result = 31 * result + Arrays.hashCode(discountedIds);
            return result;
        }
    }
}
