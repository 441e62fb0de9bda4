/*
 * Lists events and opens a detail screen for the tapped one. Events are downloaded from the events
 * URL when this list's stored version is outdated or the local table is empty, and are read from
 * the local EventsDataSource otherwise. A successful download replaces the table, records the new
 * loaded version and fills the list; a failure shows an error dialog. Tapping an event passes its
 * header and text to EventsDetailFragment. The Arabic header is used when the saved language is
 * "ar" and one exists, and the chosen header is also saved to preferences.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.EventsListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.EventsDataSource;
import com.britelio.ldma.models.Events;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.Utility;

import java.util.Arrays;
import java.util.List;

public class EventsFragment extends Fragment {

    LinearLayout mEventsFragment;
    EventsDataSource eventsDataSource;
    String lang;
    public EventsFragment() {
        // Required empty public constructor
    }

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section5));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mEventsFragment = (LinearLayout) inflater.inflate(R.layout.fragment_events, container, false);

        final ListView eventsListView = (ListView) mEventsFragment.findViewById(R.id.events_list);


        // The language is read once per view creation and kept for the click handler, so a
        // language change applies only after the view is rebuilt.
        lang = DataController.getValue(getActivity(), "lang");

        // The dialog is shown only on the download path; the local path just calls hide on it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());


        eventsDataSource = new EventsDataSource(getActivity().getApplicationContext());

        // Constants.ITEMS[5] names this list's version entry; either an outdated version or an
        // empty table forces a download.
        if(DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[5]) || eventsDataSource.isEmpty()) {

            Dialogs.showProgressDialog(progressDialog);

            ServiceController.executeRequest(getActivity(), new Constants().EVENTS_URL, null, Events[].class, new GsonResponse<Events[]>() {
                @Override
                public void callbackSuccess(Events[] eventses) {
                    // The response can arrive after the fragment has left its activity, when
                    // getActivity() returns null, so the callback stops before touching the
                    // activity.
                    if (!isAdded())
                        return;

                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[5]);
                    // Clearing before inserting leaves the table holding exactly the downloaded
                    // events, with no stale or duplicate rows.
                    eventsDataSource.clear();
                    for (int i = 0; i < eventses.length; i++) {

                        eventsDataSource.insert(eventses[i]);
                    }

                    // The list shows the downloaded array directly rather than reading it back
                    // from the table.
                    eventsListView.setAdapter(new EventsListAdapter(EventsFragment.this.getActivity(), Arrays.asList(eventses)));
                    Dialogs.hideProgressDialog(progressDialog);
                }

                @Override
                public void callbackFail(VolleyError volleyError) {
                    if (!isAdded())
                        return;
                    Dialogs.hideProgressDialog(progressDialog);
                    // The error dialog is anchored to the R.id.events_activity view, looked up in
                    // the activity's view hierarchy.
                    ErrorDialog.show(getActivity(), getActivity().findViewById(R.id.events_activity));
                }
            });
        }
        else{

            List<Events> eventsList = eventsDataSource.getAllItems();

            eventsListView.setAdapter(new EventsListAdapter(EventsFragment.this.getActivity(), eventsList));

            Dialogs.hideProgressDialog(progressDialog);
        }


        eventsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The event comes from the list's current adapter, so this works whether the rows
                // were downloaded or loaded locally.
                Events events = (Events) eventsListView.getAdapter().getItem(i);

                Bundle params = new Bundle();

                // Any other case uses the default header; for example, lang "ar" with a null
                // ARheader still shows header.
                if(lang.equals("ar") && events.ARheader != null ){

                    // The header goes both into preferences and into the arguments of the detail
                    // screen.
                    DataController.saveValue(getActivity().getApplicationContext(), "EVENTS_HEADER_NAME", events.ARheader);

                    params.putString("EVENTS_HEADER_NAME", events.ARheader);

                }
                else {

                    DataController.saveValue(getActivity().getApplicationContext(), "EVENTS_HEADER_NAME", events.header);

                    params.putString("EVENTS_HEADER_NAME", events.header);
                }



                // The detail text always comes from the text field; there is no Arabic variant of
                // it.
                params.putString("EVENTS_DETAIL", events.text);

                // The detail screen is started by its class name, with the header and text bundled
                // as its parameters.
                Utility.StartPage(EventsDetailFragment.class.getCanonicalName(), params);

            }
        });


        return mEventsFragment;
    }

}
