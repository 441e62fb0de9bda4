/*
 * Shows the latest notifications of the signed-in user, or acts on one notification passed to the
 * host activity as the NOTIFICATION_DATA extra. onResume closes the activity when no user is
 * logged in; otherwise it handles a pending notification once or loads the list. Tapping a row
 * posts its id to the status endpoint, then by NotificationAction opens a result, a doctor reply,
 * an external URL or an in-app page. In-app pages are opened through Utility.StartPage with a
 * canonical class name, resolved from a page name by getFullClassName, and an optional bundle.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.NotificationListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.GroupedResultList;
import com.britelio.ldma.models.NotificationObject;
import com.britelio.ldma.models.Notifications;
import com.britelio.ldma.models.result_list_items;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.FileHandler;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NotificationsFragment extends BaseFragment {

    public static NotificationsFragment newInstance() {

        return new NotificationsFragment();
    }

    LinearLayout mNotificationFragment;
    NotificationObject notification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mNotificationFragment = (LinearLayout) inflater.inflate(R.layout.fragment_notifications, container, false);

        // Read on each view creation, so the field holds the extra again, or null when the intent
        // has none.
        notification = (NotificationObject) getActivity().getIntent().getSerializableExtra("NOTIFICATION_DATA");
        LanguageUtil.setBackArrow(Utility.getApplicationContext(), ((BaseAppCompatActivity) getActivity()).getSupportActionBar());

        return mNotificationFragment;
    }

    private void performNotificationAction(NotificationObject notification) {
        // Cleared before dispatching so the next onResume loads the list instead of repeating this
        // action.
        this.notification = null;
        // SendTypeId 0 opens a single result PDF by id, 1 opens the doctor reply for the sent id,
        // and 2 treats the sent id as a page name; other non-null values do nothing, and a null
        // type falls back to the list.
        if (notification.getSendTypeId() != null) {
            switch (notification.getSendTypeId()) {
                case 0: {
                    getUserResult(notification.getSentId());
                }
                break;
                case 1: {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ASK_DOCTOR_ID", notification.getSentId());

                    Utility.StartPage(AskDoctorRepliedFragment.class.getCanonicalName(), bundle);

                }
                break;
                case 2: {
                    // getFullClassName returns null for "Reservations" and for unmatched names,
                    // and that value is passed on unchanged.
                    Utility.StartPage(getFullClassName(notification.getSentId()), null);
                }
                break;
            }
        } else {
            loadNotificationsList();
        }
    }

    ProgressDialog pd;

    private void loadNotificationsList() {

        // Looks the list up in the root inflated by onCreateView, so this must run only after the
        // view exists, as it does from onResume.
        final DynamicListView notificationListView = (DynamicListView) mNotificationFragment.findViewById(R.id.dynamic_lv_notification);

        Type type = new TypeToken<APIResult<Notifications>>() {
        }.getType();

        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);

        HashMap<String, String> params = new HashMap<>();
        CommonApi.addAuthenticationParams(Utility.getApplicationContext(), params);

        ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().GetUserLatestNotificatons_URL, params, type, new GsonResponse<APIResult<Notifications>>() {
            @Override
            public void callbackSuccess(APIResult<Notifications> notifications) {
                Dialogs.hideProgressDialog(pd);
                // A null ResultList leaves the list as it was, with whatever adapter it already
                // had or none.
                if (notifications.ResultList == null) {
                    return;
                }
                final NotificationListAdapter tempAdapter = new NotificationListAdapter(Utility.getApplicationContext(), Arrays.asList(notifications.ResultList));
                notificationListView.setAdapter(tempAdapter);
            }

            @Override
            public void callbackFail(VolleyError volleyError) {
                Dialogs.hideProgressDialog(pd);
            }
        });

        // The listener is set on every load and replaces the previous one.
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

                Notifications selected_notification = (Notifications) notificationListView.getItemAtPosition(position);


                Type type = new TypeToken<APIResult<Boolean>>() {
                }.getType();

                HashMap<String, String> params_message = new HashMap<>();
                CommonApi.addAuthenticationParams(Utility.getApplicationContext(), params_message);
                params_message.put("id", selected_notification.id + "");
                // The status update runs alongside the navigation below without being awaited; a
                // failure is ignored and a success only logs the first result.
                ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().UpdateUserNotficationStatus_URL, params_message, type, new GsonResponse<APIResult<Boolean>>() {
                    @Override
                    public void callbackSuccess(APIResult<Boolean> response) {

                        Log.d("Great", response.ResultList[0].toString());
                    }

                    @Override
                    public void callbackFail(VolleyError volleyError) {


                    }
                });
                // Action 0 follows SendTypeId much like performNotificationAction, except that
                // type 0 looks the result up by accession number and shows a pager of URLs, and
                // type 2 is not handled here.
                switch (selected_notification.NotificationAction) {

                    case 0: {
                        if (selected_notification.SendTypeId != null) {
                            switch (selected_notification.SendTypeId) {
                                case 0: {
                                    getUserResultByAccession(selected_notification.SentId);
                                }
                                break;
                                case 1: {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("ASK_DOCTOR_ID", selected_notification.SentId);
                                    Utility.StartPage(AskDoctorRepliedFragment.class.getCanonicalName(), bundle);

                                }
                                break;
                            }
                        }
                    }
                    break;
                    case 1: {

                        String url = selected_notification.URL;
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;


                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                    break;
                    case 2: {
                        Utility.StartPage(getFullClassName(selected_notification.PageName), null);
                    }
                    break;
                }

            }
        });

    }

    /**
     * Sends ResultId with the common and authentication params, expects an array and opens the
     * first element's PDF with the "result_" prefix. It passes the shared pd field, which is
     * assigned only in loadNotificationsList; a failed request is ignored.
     */
    public void getUserResult(String resultId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("ResultId", resultId);
        CommonApi.addCommonParams(params);
        CommonApi.addAuthenticationParams(Utility.getApplicationContext(), params);

        ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().GetUserResult_URL, params, result_list_items[].class, new GsonResponse<result_list_items[]>() {
            @Override
            public void callbackSuccess(result_list_items[] result) {

                FileHandler.openPDF("result_", result[0].getURL(), getActivity(), null, result[0].getId(), pd);

            }

            @Override
            public void callbackFail(VolleyError volleyError) {

            }
        });
    }

    /**
     * Sends the accession number, copies the returned resultsUrls into an ArrayList under "urls",
     * and opens WebViewPagerFragment with it; failures are ignored.
     */
    public void getUserResultByAccession(String accNumber) {

        HashMap<String, String> params = new HashMap<>();
        params.put("AccNum", accNumber);
        CommonApi.addCommonParams(params);
        CommonApi.addAuthenticationParams(Utility.getApplicationContext(), params);

        ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().GetUserResultByAccession_URL, params, GroupedResultList.class, new GsonResponse<GroupedResultList>() {
            @Override
            public void callbackSuccess(GroupedResultList result) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("urls", new ArrayList<String>(Arrays.asList(result.resultsUrls)));
                Utility.StartPage(WebViewPagerFragment.class.getCanonicalName(), bundle);
            }

            @Override
            public void callbackFail(VolleyError volleyError) {

            }
        });

    }


    /**
     * pageName must not be null, since switching on a null String throws NullPointerException.
     * "Events" and "Expansions" both lead to NewsEventsFragment.
     */
    private String getFullClassName(String pageName) {
        switch (pageName) {
            case "Surveys":
                return SurveyFragment.class.getCanonicalName();
            case "Promotions":
                return PromotionsFragment.class.getCanonicalName();
            case "Events":
                return NewsEventsFragment.class.getCanonicalName();
            case "Expansions":
                return NewsEventsFragment.class.getCanonicalName();
            case "My_Health":
                return HealthTipsFragment.class.getCanonicalName();
            case "Publications":
                return PublicationsFragment.class.getCanonicalName();
            case "Reservations":
                return null;
            case "Test_List":
                // A test setting of 0 picks TestListDetailFragment; any other value picks
                // WebResultTestListFragment.
                if (DataController.getTestSettings(Utility.getApplicationContext()) == 0)
                    return TestListDetailFragment.class.getCanonicalName();
                else {
                    return WebResultTestListFragment.class.getCanonicalName();
                }

            case "Feedback":
                return FeedbackFragment.class.getCanonicalName();
            case "Contact_Us":
                return ContactUsFragment.class.getCanonicalName();
            case "Branch_Locator":
                return BranchesFragment.class.getCanonicalName();
            case "Home_Visits":
                return HomeVisitFragment.class.getCanonicalName();
            case "Ask_Doctor":
                return AskDoctorFragment.class.getCanonicalName();

        }
        return null;

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_activity_notification));
        // Checked first, so nothing is loaded or opened once the user is logged out.
        if (CommonApi.getCurrentLoggedInUser(Utility.getApplicationContext()) == null) {
            getActivity().finish();
            return;
        }
        // This runs on every resume, so the list is fetched again each time the fragment returns
        // to the front.
        if (notification != null) {
            performNotificationAction(notification);
        } else {
            loadNotificationsList();
        }
    }


}
