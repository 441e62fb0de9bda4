/*
 * Shows a short menu of profile entries and opens another page for the row the user taps, through
 * Utility.StartPage. onCreateView builds the row labels and the click listener turns a row
 * position back into a destination, so the order of the labels and the position tests must stay in
 * step. The first row is always the profile entry, and a vital-signs row is added only when the
 * user-type check passes. onResume sets the action bar title.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.SimpleListColorAdapter;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends Fragment {

    public static UserProfileFragment newInstance() {
        return new UserProfileFragment();
    }

    public UserProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_user_profile, container, false);

        ListView categoriesListView = (ListView) rootView.findViewById(R.id.user_profile_list);

        // Row order fixes what each position means in onItemClick: index 0 is the profile entry
        // and index 1 is the vital-signs entry, which exists only when it was added below.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.my_profile));
        // user type "2" is a patient
        if (CommonApi.getCurrentUserType(getActivity()) == "2")
            items.add(getString(R.string.vital_signs));

        SimpleListColorAdapter adapter = new SimpleListColorAdapter<String>(getActivity(),
                items);
        categoriesListView.setAdapter(adapter);

        categoriesListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> categories,
                                            View category, int position, long itemPosition) {

                        // Position 0 opens a profile page chosen by user type, and nothing opens
                        // when none of the three tests matches. Position 1 can be tapped only when
                        // the second row was added.
                        if (position == 0) {
                            // "3" doctor, "1" payer, "2" patient
                            if (CommonApi.getCurrentUserType(getActivity()) == "3") {
                                Utility.StartPage(DoctorProfileFragment.class.getCanonicalName(), null);
                            } else if (CommonApi.getCurrentUserType(getActivity()) == "1") {
                                Utility.StartPage(PayerProfileFragment.class.getCanonicalName(), null);
                            } else if (CommonApi.getCurrentUserType(getActivity()) == "2") {
                                Utility.StartPage(PatientProfileFragment.class.getCanonicalName(), null);
                            }
                        } else if (position == 1) {
                            // No bundle is passed, so the vital-signs page gets no arguments from
                            // here.
                            Utility.StartPage(VitalSignsFragment.class.getCanonicalName(), null);
                        }
                    }

                });

        return rootView;
    }

    @Override
    public void onResume() {
        // The title is set in onResume rather than in onCreateView, so it is set again each time
        // the fragment resumes, for example after coming back from a page started above.
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getString(R.string.title_activity_user_profile));
    }
}
