/*
 * Fetches the vital-sign readings of one registration and lists them. The caller must supply an
 * arguments bundle with VITAL_DATE, which becomes the action bar title, and VITAL_REG_ID.
 * onCreateView sends the id with the authentication parameters to the service and shows a progress
 * dialog until the reply comes back. On success the result array becomes the list's adapter, and
 * on failure only the dialog is hidden, so the list stays empty.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.VitalSignDetailListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.VitalSigns;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;

public class VitalSignFragment extends BaseFragment {

    /**
     * Receives its adapter only inside the success callback, so it shows no rows until a reply
     * arrives.
     */
    ListView lvVitalSignDetailList;

    /**
     * Shown just before the request and hidden in the callbacks.
     */
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vital_sign, container, false);

        // getArguments() returns null when no bundle was set, and this line would then throw, so
        // the fragment must be started with arguments.
        String title = getArguments().getString("VITAL_DATE");
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
        lvVitalSignDetailList = (ListView) view.findViewById(R.id.vital_sign_detail_list);

        // -1 is used when the key is absent, and it is then sent as the string "-1".
        int regId = getArguments().getInt("VITAL_REG_ID",-1);

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("RegId", Integer.toString(regId));
        // The authentication fields go into the same map as RegId, so they are posted together in
        // one request.
        CommonApi.addAuthenticationParams(getActivity(), postParams);
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can parse
        // ResultList as VitalSigns elements.
        Type type = new TypeToken<APIResult<VitalSigns>>() {}.getType();

        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(), new Constants().GET_VITAL_SIGN_BY_REG_ID_URL,
                postParams, type, new GsonResponse<APIResult<VitalSigns>>() {
                    @Override
                    public void callbackSuccess(APIResult<VitalSigns> response) {
                        // The reply can arrive after the fragment has been detached, when
                        // getActivity() would be null, so the callback stops before it touches the
                        // activity or the list.
                        if (!isAdded())
                            return;
                        Dialogs.hideProgressDialog(pd);
                        // Arrays.asList wraps the result array as a fixed-size list that keeps the
                        // reply's order.
                        VitalSignDetailListAdapter adapter = new VitalSignDetailListAdapter(getActivity().getApplicationContext(),
                                Arrays.asList(response.ResultList));
                        lvVitalSignDetailList.setAdapter(adapter);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });

        return view;
    }
}
