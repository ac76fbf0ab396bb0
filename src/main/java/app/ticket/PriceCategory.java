/*
 * Price category data: a price tied to a category name and a sales wave, with an optional
 * following category. The nested name type groups discounts, price categories and a seating
 * arrangement, and keeps transient minimum and maximum prices that only its setters change.
 */
package app.ticket;

import java.util.List;

import response.ApiResponse;

public class PriceCategory extends ApiResponse {
	private long id;
	private long priceCategoryWaveId;
	private long priceCategoryNameId;
	private double price;
    private PriceCategory followingPriceCategory;
    private Long followingId;
	private PriceCategoryName priceCategoryName;
	private PriceCategoryWave priceCategoryWave;
    private Integer estimatedSoldCount;

	public PriceCategory() {
	}

    public PriceCategoryName getPriceCategoryName() {
		return priceCategoryName;
	}

    public long getPriceCategoryNameId() {
        return priceCategoryNameId;
    }

    public long getId() {
		return id;
	}

	/**
	 * Sales wave record with position, date range and maximum count; it has no accessors.
	 */
	public static class PriceCategoryWave extends ApiResponse {
		private long id;
		private long performanceId;
		private int position;
		private String name;
		private String dateFrom;
		private String dateTo;
		private int maxCount;
		private Performance performance;

		public PriceCategoryWave() {
		}
	}

	public static class PriceCategoryName extends ApiResponse {
		private long id;
		private String name;
		private String color;
		private List<Discount> discounts;
		private List<PriceCategory> priceCategories;
		/**
		 * Transient, so Java serialization skips these bounds.
		 */
		private transient double minPrice;
		private transient double maxPrice;
        private SeatingArrangement seatingArrangement;
        private long seatingArrangementId;

		public PriceCategoryName() {
			// Starting values until setMinPrice and setMaxPrice assign real ones; the setters
			// overwrite without comparing, so any min or max folding is left to the caller.
			minPrice = Double.MAX_VALUE;
			maxPrice = Double.MIN_VALUE;
		}

		public String getColor() {
			return color;
		}

		public List<Discount> getDiscounts() {
			return discounts;
		}

		public double getMaxPrice() {
			return maxPrice;
		}

		public double getMinPrice() {
			return minPrice;
		}

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setMaxPrice(double maxPrice) {
			this.maxPrice = maxPrice;
		}

		public void setMinPrice(double minPrice) {
			this.minPrice = minPrice;
		}
	}
}
