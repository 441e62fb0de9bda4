/*
 * Lists the user's questions to a doctor and reloads them from the server every time the screen
 * resumes. Tapping a row opens either the add/edit page or the replied-question page, depending on
 * the question's status. A long press asks for confirmation, then posts a delete request for that
 * row's question id and removes the row only when the server reports success. The progress dialog
 * pd is created in onCreateView and shared by the load and delete callbacks, so onCreateView must
 * run before onResume shows it.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.AskDoctorListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.AskDoctors;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class AskDoctorFragment extends Fragment {
    LinearLayout mAskDoctorLayout;
    ListView askDoctorList;
    /**
     * Shared progress dialog; each request callback hides it whether the call succeeds or fails.
     */
    ProgressDialog pd;

    public static AskDoctorFragment newInstance() {
        return new AskDoctorFragment();
    }

    public AskDoctorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root is kept as a field and returned at the end of onCreateView.
        mAskDoctorLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_ask_doctor, container, false);
        // Without this call the fragment would not receive onCreateOptionsMenu, and the
        // add-question item would never appear.
        setHasOptionsMenu(true);
        // Built here rather than in onResume because onResume shows it right away, and
        // onCreateView always runs first.
        pd = new ProgressDialog(getActivity());
        askDoctorList = (ListView) mAskDoctorLayout.findViewById(R.id.ask_doctor_list);
        askDoctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returns the adapter's AskDoctors object for the tapped row.
                AskDoctors question = (AskDoctors) adapterView.getItemAtPosition(i);
                Bundle b = new Bundle();
                // The numeric id is sent as a string, for example 42 becomes "42".
                // AskDoctorRepliedFragment reads it back with getString("ASK_DOCTOR_ID").
                b.putString("ASK_DOCTOR_ID",""+question.id);
                // A status label below 3 opens the editable page and anything else opens the
                // read-only reply page. For example, 2 opens add/edit and 3 opens replied.
                if (question.questionStatusLabel<3)
                    Utility.StartPage(AskDoctorAddEditFragment.class.getCanonicalName(), b);
                else
                    Utility.StartPage(AskDoctorRepliedFragment.class.getCanonicalName(), b);
            }
        });
        askDoctorList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.ask_doctor_delete_title))
                        .setMessage(getString(R.string.ask_doctor_delete_msg))
                        .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), params);
                                // The captured position is used to re-read the item from the
                                // adapter when OK is pressed, not when the long press happens.
                                params.put("questionId", String.valueOf(((AskDoctors)askDoctorList.getAdapter().getItem(position)).id));
                                // The anonymous TypeToken subclass keeps the generic type, so Gson
                                // can build APIResult<AskDoctors> rather than a raw type.
                                Type typeOfObjectsList = new TypeToken<APIResult<AskDoctors>>() {
                                }.getType();

                                ServiceController.executeRequest(getActivity(),
                                        new Constants().DELETE_QUESTION_URL, params, typeOfObjectsList,
                                        new GsonResponse<APIResult<AskDoctors>>() {
                                            @Override
                                            public void callbackSuccess(APIResult<AskDoctors> response) {
                                                // The row is removed locally only after the server
                                                // confirms. notifyDataSetChanged then redraws the
                                                // list without that entry.
                                                Dialogs.hideProgressDialog(pd);
                                                ((AskDoctorListAdapter)askDoctorList.getAdapter()).deleteItem(position);
                                                ((AskDoctorListAdapter)askDoctorList.getAdapter()).notifyDataSetChanged();
                                            }

                                            @Override
                                            public void callbackFail(VolleyError error) {
                                                // On failure the list stays as it was, so the
                                                // question remains visible.
                                                Dialogs.hideProgressDialog(pd);
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Cancel closes the dialog without sending any request.
                                dialog.cancel();
                            }
                        });
                builder.create();
                builder.show();
                // Returning true consumes the long press, so the regular item click listener does
                // not also fire and open a page.
                return true;
              }
        });
        return mAskDoctorLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_activity_ask_doctor));
        HashMap<String, String> params = new HashMap<String, String>();
        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), params);

        // build your requested entity type
        Type typeOfObjectsList = new TypeToken<APIResult<AskDoctors>>() {
        }.getType();
        // Shown before the request starts; each callback below hides it again.
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(),
                new Constants().ASK_DOCTORS_URL, params, typeOfObjectsList,
                new GsonResponse<APIResult<AskDoctors>>() {
                    @Override
                    public void callbackSuccess(APIResult<AskDoctors> response) {
                        // The response can arrive after the fragment has left its activity, when
                        // getActivity() would be null. In that case the result is dropped.
                        if (!isAdded())
                            return;

                        Dialogs.hideProgressDialog(pd);
                        // A fresh adapter is installed on each resume, so changes made on the
                        // add/edit page show up on return. Copying the array into a LinkedList
                        // gives a resizable list, unlike the fixed-size Arrays.asList view.
                        AskDoctorListAdapter adapter = new AskDoctorListAdapter(
                                getActivity().getApplicationContext(),
                                new LinkedList<AskDoctors>(Arrays.asList(response.ResultList))
                        );
                        askDoctorList.setAdapter(adapter);

                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ask_doctor, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the add-question item is handled here; every item still goes on to super.
        if (id==R.id.action_add_question){
            Bundle b = new Bundle();
            // The empty bundle carries no ASK_DOCTOR_ID, so the page opens for a new question.
            Utility.StartPage(AskDoctorAddEditFragment.class.getCanonicalName(), b);
        }

        return super.onOptionsItemSelected(item);
    }
}
