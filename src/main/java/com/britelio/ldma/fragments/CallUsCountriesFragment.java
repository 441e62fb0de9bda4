/*
 * Lists countries fetched from the server each time the view is created, and opens the dialer with
 * a country's customer service number when its row is tapped. Nothing is stored locally. The reply
 * is parsed as APIResult<Country> through a TypeToken, and its ResultList array is wrapped as a
 * list for the adapter.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.SimpleListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.Country;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;

import java.lang.reflect.Type;
import java.util.Arrays;

public class CallUsCountriesFragment  extends BaseFragment {

    ProgressDialog pd;
    /**
     * Filled once the country request succeeds; until then it has no adapter.
     */
    ListView lvCountriesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The title is set again on each resume from getActivityTitle.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_call_us_countries, container, false);
        lvCountriesList = (ListView) view.findViewById(R.id.call_us_list);

        pd = new ProgressDialog(getActivity());

        // A TypeToken subclass keeps the generic type APIResult<Country>, which a plain class
        // literal would lose, so Gson can build the Country elements.
        Type responseType = new TypeToken<APIResult<Country>>() {
        }.getType();
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity().getApplicationContext(), new Constants().GetCountryList_URL, null, responseType, new GsonResponse<APIResult<Country>>() {
            @Override
            public void callbackSuccess(APIResult<Country> items) {
                // Arrays.asList wraps ResultList as a fixed-size list in the server's order.
                lvCountriesList.setAdapter(new SimpleListColorAdapter(getActivity().getApplicationContext(), Arrays.asList(items.ResultList)));
                Dialogs.hideProgressDialog(pd);
            }

            @Override
            public void callbackFail(VolleyError error) {
                // On failure only the dialog is hidden, and the list stays empty.
                Dialogs.hideProgressDialog(pd);

            }
        });

        lvCountriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's items are Country objects, so the row's position gives that
                // country directly.
                Country country = (Country) lvCountriesList.getItemAtPosition(position);

                // A country without a number does nothing on tap. Otherwise ACTION_DIAL puts the
                // number in the dialer without calling.
                if(country.customerServiceNumber != null)
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + country.customerServiceNumber));
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Called from onResume to title the shared action bar.
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_call_us_countries);
    }
}
