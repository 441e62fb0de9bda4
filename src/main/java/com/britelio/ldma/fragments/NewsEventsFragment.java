/*
 * Shows a two-row list, expansions then events, and opens the matching page through
 * Utility.StartPage when a row is tapped, mapping rows by list position.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.SimpleListColorAdapter;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the news and events fragment with news and events list view and works as a logic controller for all events and news categories
 */
public class NewsEventsFragment extends Fragment {

    public NewsEventsFragment() {
        // Required empty constructor
    }


    /**
     * Declared to return the base Fragment type, so callers need a cast to reach
     * NewsEventsFragment members.
     */
    public static Fragment newInstance() {
        return new NewsEventsFragment();
    }

    @Override
    public void onResume() {
        // The cast assumes the host extends BaseAppCompatActivity; the title is reset on each
        // resume.
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.news_events_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news_events, container, false);
        ListView newsEventsList = (ListView) rootView.findViewById(R.id.news_events_list);

        // Order matters: the click handler maps position 0 to expansions and 1 to events, so
        // reordering or inserting titles here must be matched there.
        List<String> newsEventsListData = new ArrayList<>();
        newsEventsListData.add(getString(R.string.title_activity_expansions));
        newsEventsListData.add(getString(R.string.title_activity_events));

        SimpleListColorAdapter adapter = new SimpleListColorAdapter(getActivity(), newsEventsListData);
        newsEventsList.setAdapter(adapter);

        //MARK: CLICK ON NEWS OR EVENTS CATEGORY
        newsEventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of newsEventsListData: row 0 opens ExpansionsFragment
                // and row 1 opens EventsFragment, each with no arguments.
                if(position==0){
                    //Starting Expansions Fragment
                    Utility.StartPage(ExpansionsFragment.class.getCanonicalName(), null);

                } else if(position==1){
                    //Starting Events Fragment
                    Utility.StartPage(EventsFragment.class.getCanonicalName(), null);

                }else if(position==2){
                    //Starting Publications Fragment
                    Utility.StartPage(PublicationsFragment.class.getCanonicalName(), null);

                }
            }
        });

        return rootView;
    }

}
