package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;

/**
 * Shows one event: the header and the text that EventsFragment passes under "EVENTS_HEADER_NAME"
 * and "EVENTS_DETAIL".
 */
public class EventsDetailFragment extends BaseFragment {

    TextView tvHeader, tvDetail;

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_detail, container, false);

        tvHeader = (TextView) view.findViewById(R.id.events_header);
        tvDetail = (TextView) view.findViewById(R.id.events_detail);

        // EventsFragment has already picked the Arabic or the default header.
        tvHeader.setText(getArguments().getString("EVENTS_HEADER_NAME"));
        tvDetail.setText(getArguments().getString("EVENTS_DETAIL"));

        return view;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_section5);
    }
}
