package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.SimpleListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.branchesDataSource;
import com.britelio.ldma.models.Country;
import com.britelio.ldma.models.branches;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the countries that have branches. Tapping one opens CountryGovsFragment with its
 * "COUNTRY_ID". The branches come from the cached branch table, or from the server when the
 * version for Constants.ITEMS[9] has changed or the table is empty, as in CountryGovsFragment.
 */
public class CountriesFragment extends BaseFragment {

    ListView lvCountries;
    ProgressDialog pd;

    public static CountriesFragment newInstance() {
        return new CountriesFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_countries, container, false);
        lvCountries = (ListView) view.findViewById(R.id.countries_list);

        pd = new ProgressDialog(getActivity());

        final branchesDataSource dataSource = new branchesDataSource(Utility.getApplicationContext());

        if (!DataController.isItemVersionUpdated(Utility.getApplicationContext(), Constants.ITEMS[9]) &&
                !dataSource.isEmpty()) {
            setCountriesAdapter(dataSource.getAllCountries());
        } else {
            HashMap<String, String> params = new HashMap<>();
            // No position is needed for the country list, so (0, 0) is sent, as CountryGovsFragment
            // does without a fix.
            params.put("XPoint", Double.toString(0));
            params.put("YPoint", Double.toString(0));
            Dialogs.showProgressDialog(pd);
            ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().LOAD_ALL_LABS_URL, params, branches[].class, new GsonResponse<branches[]>() {
                @Override
                public void callbackSuccess(branches[] response) {
                    // The response replaces the cache, which CountryGovsFragment then reads.
                    dataSource.clear();
                    DataController.updateCurrentLoadedVersion(Utility.getApplicationContext(), Constants.ITEMS[9]);
                    for (int i = 0; i < response.length; i++) {
                        dataSource.insert(response[i]);
                    }
                    Dialogs.hideProgressDialog(pd);

                    setCountriesAdapter(dataSource.getAllCountries());
                }

                @Override
                public void callbackFail(VolleyError error) {
                    // On failure the list stays empty.
                    Dialogs.hideProgressDialog(pd);
                }
            });
        }

        lvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = (Country) lvCountries.getItemAtPosition(position);

                Bundle params = new Bundle();
                params.putInt("COUNTRY_ID", country.id);
                Utility.StartPage(CountryGovsFragment.class.getCanonicalName(), params);
            }
        });

        return view;
    }

    /**
     * getAllCountries gives one branch row per country, holding only its country id and name.
     */
    private void setCountriesAdapter(List<branches> list) {
        List<Country> countries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Country country = new Country();
            country.id = list.get(i).countryId;
            country.name = list.get(i).countryName;
            countries.add(country);
        }
        lvCountries.setAdapter(new SimpleListColorAdapter<Country>(getActivity(), countries));
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_countries);
    }
}
