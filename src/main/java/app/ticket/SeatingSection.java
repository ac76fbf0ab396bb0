/*
 * Named seating section holding seats with position, radius, optional price category name id and
 * an attached ticket; seats are identified by their x and y coordinates alone.
 */
package app.ticket;

import java.util.List;

public class SeatingSection {
    private String name;
    private List<SectionSeat> seats;

    public SeatingSection() {
    }

    public String getName() {
        return name;
    }

    public List<SectionSeat> getSeats() {
        return seats;
    }

    public static class SectionSeat {
        private Long priceCategoryNameId;
        private String name;
        private int x;
        private int y;
        private int r;
        private Ticket ticket;

        public SectionSeat() {
        }

        public SectionSeat(int x, int y, int r) {
            this.x = x;
            this.y = y;
            this.r = r;
        }

        public String getName() {
            return name;
        }

        public Long getPriceCategoryNameId() {
            return priceCategoryNameId;
        }

        public int getRadius() {
            return r;
        }

        public Ticket getTicket() {
            return ticket;
        }

        public int getX() {
            return x;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SectionSeat)) {
                return false;
            }
            // Name, radius, price category and ticket are ignored, so two seats at the same
            // coordinates are equal.
            return this.getX() == ((SectionSeat)o).getX()
                    && this.getY() == ((SectionSeat)o).getY();
        }

        @Override
        public int hashCode() {
            // Uses the same two coordinates as equals; x 2 and y 3 give 65.
            return 31 * getX() + getY();
        }

        public int getY() {
            return y;
        }

        public void setTicket(Ticket ticket) {
            this.ticket = ticket;
        }

        /**
         * Changing x or y changes equals and hashCode, so a seat must not be moved while it is
         * held in a hash-based set or used as a map key.
         */
        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
