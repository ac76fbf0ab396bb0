/*
 * Performance that appears in lists as a ListItem and falls back to its event for picture and
 * position. It checks user-entered extra field values against per-field patterns, reads minimum
 * and maximum available prices from a price map, and checks section locks. Nested types hold
 * required discounts per price category name, extra field definitions and extra-ticket details.
 */
package app.ticket;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import response.ApiResponse;
import entity.Venue;
import listing.ListItem;

public class Performance extends ApiResponse implements ListItem {
	private String dateFrom;
	private String dateTo;
	private String description;
	private long id;
	private String info;
	private String infoSecond;
	private String state;
	private int maxTickets;
	private String picture;
	private String ticketType;
	private int positionNo;
	private boolean visible;
	private Map<String, Double> prices;
	private List<ExtraField> extraFieldsDefinition;
	private long seatingArrangementId; //Number of seating arrangement
	private SeatingArrangement seatingArrangement;
	private Event event;
	private Venue venue;
	private int eventId;
	private List<PerformanceRequiredDiscount> requiredDiscounts;
	private ExtraTicketInfo miscFields;
	private boolean printableTicket;
    private int[] options;
    private List<SectionSelection> sectionLocks;
    private String salesFrom;
    private String salesTo;
    private boolean isActiveOnSellChannel;

    public boolean isPrintableTicket() {
		return printableTicket;
	}

	/**
	 * Passes when no fields are defined. Otherwise every defined field needs a non-null value
	 * whose whole text matches its pattern; a definition with pattern "[0-9]+" rejects "12a" and a
	 * missing key. Extra keys in values are ignored.
	 */
	public boolean matchesExtraFields(Map<String, String> values) {
		if (!hasExtraFields()) {
			return true;
		}
		if (values == null) {
			return false;
		}
		for (Performance.ExtraField extraField : getExtraFieldsDefinition()) {
			String value = values.get(extraField.getName());
			if (value == null || !extraField.getCompiledPattern().matcher(value).matches()) {
				return false;
			}
		}

		return true;
	}

	public Performance() {
	}

	@Override
	public String getImageUrl() {
		// Prefers the performance's own picture, then the event's, else null.
		if (picture != null) {
			return picture;
		} else {
			return getEvent() == null ? null : getEvent().getPicture();
		}
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getPosition() {
		// Visible performances use their own positionNo; hidden ones take the event's position, or
		// 0 without an event.
		return visible ? positionNo : getEvent() == null ? 0 : getEvent().getPositionNo();
	}

	@Override
	public String getTitle() {
		return getInfo();
	}

	public Event getEvent() {
		return event;
	}

	public long getEventId() {
		return eventId;
	}

	public List<ExtraField> getExtraFieldsDefinition() {
		return extraFieldsDefinition;
	}

	public String getInfo() {
		return info;
	}

	public String getInfoSecond() {
		return infoSecond;
	}

	/**
	 * Null when the price map or the key is missing.
	 */
	public Double getMaxAvailablePrice() {
		if (prices != null && prices.containsKey("maxAvailable")) {
			return prices.get("maxAvailable");
		}

		return null;
	}

	public int getMaxTickets() {
		return maxTickets;
	}

	public Double getMinAvailablePrice() {
		if (prices != null && prices.containsKey("minAvailable")) {
			return prices.get("minAvailable");
		}

		return null;
	}

	public ExtraTicketInfo getMiscFields() {
		return miscFields;
	}

	public String getPicture() {
		return picture;
	}

	public List<PerformanceRequiredDiscount> getRequiredDiscounts() {
		return requiredDiscounts;
	}

	public SeatingArrangement getSeatingArrangement() {
		return seatingArrangement;
	}

	public long getSeatingArrangementId() {
		return seatingArrangementId;
	}

	public String getState() {
		return state;
	}

	public String getTicketType() {
		return ticketType;
	}

	public Venue getVenue() {
		return venue;
	}

    /**
     * True when any active lock lists this section id; false without locks.
     */
    public final boolean hasSectionLock(long sectionId) {
        return this.sectionLocks != null && this.sectionLocks.stream().anyMatch(lock -> matchesSectionLock(sectionId, lock));
    }

    public boolean hasExtraFields() {
		return this.extraFieldsDefinition != null && this.extraFieldsDefinition.size() > 0;
	}

	public boolean isActiveOnSellChannel() {
		return this.isActiveOnSellChannel;
	}

    /**
     * Discounts that belong to one price category name, matched by Ticket against its effective
     * price category.
     */
    public static class PerformanceRequiredDiscount {
        private List<Discount> discounts;
        private long priceCategoryNameId;

        public List<Discount> getDiscounts() {
            return discounts;
        }

        public long getPriceCategoryNameId() {
            return priceCategoryNameId;
        }
    }

	/**
	 * Definition of one extra input field; flags is a bitmask read through hasFlag.
	 */
	public static class ExtraField implements Serializable {
		private String name;
		private String label;
		private int flags;
		private String pattern;
		private String defaultValue;
		private String placeholder;

		public ExtraField() {
		}

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

		// Accepts plain patterns and JavaScript-style /pattern/flags literals
		public Pattern getCompiledPattern() {
			// A new Pattern is compiled on every call. For "/^[a-z]+$/gi" the last slash is at 9,
			// the flag text is "gi", the regex becomes "^[a-z]+$" and CASE_INSENSITIVE is set; "g"
			// survives the filter but adds nothing. Text without a leading slash, or with no
			// closing slash, is compiled as written.
			String regex = pattern;
			// This local shadows the field of the same name; only regex flags are built here.
			int flags = 0;
			int posRemovePart = pattern.startsWith("/") ? pattern.lastIndexOf('/') : 0;
			if (posRemovePart != 0 && posRemovePart != -1) {
				// Characters other than g, i and m after the closing slash are dropped.
				String flagString = pattern.substring(posRemovePart + 1).replaceAll("[^gim]", "");
				regex = pattern.substring(1, posRemovePart);
				if (flagString.contains("i")) {
					flags |= Pattern.CASE_INSENSITIVE;
				}
				if (flagString.contains("m")) {
					flags |= Pattern.MULTILINE;
				}
			}
			return Pattern.compile(regex, flags);
		}

		public String getPlaceholder() {
			return placeholder;
		}

		/**
		 * True when flag shares any bit with the field; with flags 5, hasFlag(4) is true and
		 * hasFlag(2) is false.
		 */
		public boolean hasFlag(int flag) {
			return (flag & flags) != 0;
		}
	}

    /**
     * Extra-ticket details; Purchase sorts tickets whose performance is marked extra after the
     * others.
     */
    public static class ExtraTicketInfo {
        private Long extraTicketPerformanceId;
        private boolean isExtraTicket;
        private String terms;

        public Long getExtraTicketPerformanceId() {
            return extraTicketPerformanceId;
        }

        public String getTerms() {
            return terms;
        }

        public boolean isExtraTicket() {
            return isExtraTicket;
        }
    }

    /**
     * Inactive locks never match, whatever ids they list.
     */
    private static boolean matchesSectionLock(long sectionOrGroupId, SectionSelection lock) {
        return lock.isActive() && lock.getSectionIds().contains(sectionOrGroupId);
    }

}
