/*
 * Supplies the event name, performance and sections that section fragments read from their host.
 */
package sk.oblerex.ticket.ui.performance;

import java.util.List;

import app.ticket.Performance;
import app.ticket.Section;

interface PerformanceSource {

	String getEventName();

	Performance getPerformance();

	List<Section> getSections();

}
