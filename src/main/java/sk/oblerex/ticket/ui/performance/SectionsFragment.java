/*
 * Lists the performance's sections in a vertical RecyclerView. The adapter is built in
 * onCreateView and filled in onDataReady from the event name, performance and sections held by the
 * base fragment, and row clicks are passed to the inherited onSectionClick.
 */
package sk.oblerex.ticket.ui.performance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sk.ticketmedia.app.android.R;

public class SectionsFragment extends BaseSectionFragment {

    private SectionAdapter adapter;

    @Override
    protected void onDataReady() {
        // Returns early while no view exists, because the adapter is only created in onCreateView.
        if (adapter == null) {
            return;
        }

        adapter.setData(getEventName(), getPerformance(), getSections());
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sections, container, false);

        RecyclerView listView = v.findViewById(R.id.recyclerView_sections);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SectionAdapter(getContext());
        adapter.setSectionClickListener(this::onSectionClick);
        listView.setAdapter(adapter);
        listView.invalidate();

        return v;
    }
}
