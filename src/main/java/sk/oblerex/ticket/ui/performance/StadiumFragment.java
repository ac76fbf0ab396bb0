/*
 * Draws the performance's sections on a stadium view rather than a list. onCreateView finds the
 * StadiumView and registers this fragment as its section click listener. onDataReady then passes
 * in the sections and the stages, photo and bounds read from the performance's seating
 * arrangement.
 */
package sk.oblerex.ticket.ui.performance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.views.StadiumView;

public class StadiumFragment extends BaseSectionFragment {

    private StadiumView stadiumView;

    @Override
    protected void onDataReady() {
        // Skipped until onCreateView has found the view.
        if (stadiumView == null) {
            return;
        }

        stadiumView.setContent(
                getSections(),
                getPerformance().getSeatingArrangement().getSeatingDefinition().getStages(),
                getPerformance().getSeatingArrangement().getPhoto(),
                getPerformance().getSeatingArrangement().getSeatingDefinition().getBounds()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stadium, container, false);

        stadiumView = v.findViewById(R.id.stadiumView);
        stadiumView.setOnSectionClickListener(this);

        return v;
    }
}
