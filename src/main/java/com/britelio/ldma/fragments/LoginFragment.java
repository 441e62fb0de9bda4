/*
 * Shows a login form where the user picks an account type from a row of icons, types a name and
 * password, and posts them to the login endpoint through ServiceController. onCreateView wires
 * every click listener and hides some type rows. The select_ methods keep the field user_type and
 * the icon highlight in step, and login_clk reads that shared user_type when it builds the
 * request. On a "200" reply the profile and user name are saved through DataController, and any
 * stored push token is sent on with sendRegistrationToServer. The host activity then either
 * returns RESULT_OK to its caller or opens MainActivity.
 */
package com.britelio.ldma.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.util.HashMap;

public class LoginFragment extends Fragment{

    /**
     * Log tag used by the token upload's success callback.
     */
    private static final String TAG = "LoginActivity";
    /**
     * Set from the host activity in onCreate and used afterwards to build alert dialogs and
     * resolve colors; it stays null until onCreate runs.
     */
    Context context=null;
    EditText user_name_txt,passowrd_txt;
    ImageView paient_img,doctor_img,payer_img,location_img;
    TextView paient_text,doctor_text,payer_text,location_text,tvRegister;
    /**
     * Account type code sent as "userType": 1 payer, 2 patient, 3 doctor, 5 center, 6 location, as
     * set by the select_ methods; onCreateView starts it at 2.
     */
    int user_type;
    Button btnRegister;
    /**
     * Created in onCreateView, shown when a login request starts and hidden again by the response
     * callbacks.
     */
    ProgressDialog pd;
   LinearLayout mLoginLayout=null;
    LinearLayout login_layout;
    /**
     * Codes of the type rows to hide; they use the same numbers as user_type, so "5" hides the
     * center row, whose select method sets type 5.
     */
    String[] loginHiddenItems;
    /**
     * Rebuilt for every alert: the empty-field warning and both login error cases.
     */
    AlertDialog.Builder alertDialogBuilder;
    ImageView center_img;
    TextView center_text;

    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caching the activity here gives every later handler a non-null context, tied to the
        // activity this instance was created in.
        context=getActivity();
    }

    @Override
    public void onResume() {
        // The cast assumes the host activity extends BaseAppCompatActivity; the title is set on
        // each resume so it returns after another page has changed it.
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section13));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoginLayout=null;
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mLoginLayout = (LinearLayout)inflater.inflate(R.layout.fragment_login_another, container, false);
        TextView tvForgotUserName=(TextView)mLoginLayout.findViewById(R.id.tvForgotUserName);

        tvForgotUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both forgot links open their pages by class name with no arguments; the links
                // are set INVISIBLE near the end of this method, which also stops them taking
                // taps.
                Utility.StartPage(ForgetUserName1Fragment.class.getCanonicalName(),null);
            }
        });
        TextView tvForgotPassword=(TextView)mLoginLayout.findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.StartPage(ForgetPassword1Fragment.class.getCanonicalName(),null);
            }
        });
         tvRegister=(TextView) mLoginLayout.findViewById(R.id.tvRegister);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistration();
            }
        });
        // Icon and label views are kept as fields because reset_options and the select_ methods
        // restyle them on each choice.
        paient_img=(ImageView)mLoginLayout.findViewById(R.id.paient_image);
        doctor_img=(ImageView) mLoginLayout.findViewById(R.id.doctor_image);
        payer_img=(ImageView)mLoginLayout.findViewById(R.id.payer_image);
        location_img=(ImageView)mLoginLayout.findViewById(R.id.location_image);
        paient_text=(TextView)mLoginLayout.findViewById(R.id.paient_text);
        doctor_text=(TextView)mLoginLayout.findViewById(R.id.doctor_text);
        payer_text=(TextView)mLoginLayout.findViewById(R.id.payer_text);
        location_text=(TextView)mLoginLayout.findViewById(R.id.location_text);
        // Each type row forwards its tap to the matching select_ method, which changes user_type.
        final LinearLayout paient=(LinearLayout) mLoginLayout.findViewById(R.id.patient);
        paient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_paient(view);
            }
        });

        final LinearLayout doctor=(LinearLayout) mLoginLayout.findViewById(R.id.doctor);
        doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_doctor(view);
            }
        });

        final LinearLayout payer=(LinearLayout) mLoginLayout.findViewById(R.id.payer);
        payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_payer(view);
            }
        });

        final LinearLayout location=(LinearLayout) mLoginLayout.findViewById(R.id.location);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_location(view);
            }
        });

        center_img=(ImageView)mLoginLayout.findViewById(R.id.center_image);
        center_text=(TextView)mLoginLayout.findViewById(R.id.center_text);
        final LinearLayout center=(LinearLayout) mLoginLayout.findViewById(R.id.center);
        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_center(view);
            }
        });



        // The list is fixed, so the switch below always hides center (5) and location (6); codes 1
        // to 3 would hide payer, patient and doctor, other codes match no case, and
        // Integer.parseInt throws on a non-numeric entry.
        loginHiddenItems = "5,6".split(",");

        // Walks from the last entry: with "5,6" it hides location first, then center; the order
        // has no effect because each code hides only its own row.
        for(int i = loginHiddenItems.length - 1;i>=0;i--) {

            switch (Integer.parseInt(loginHiddenItems[i])) {
                case 1:
                    payer.setVisibility(View.GONE);
                    break;
                case 2:
                    paient.setVisibility(View.GONE);
                    break;
                case 3:
                    doctor.setVisibility(View.GONE);
                    break;
                case 5:
                    center.setVisibility(View.GONE);
                    break;
                case 6:
                    location.setVisibility(View.GONE);
                    break;
            }


        }


        // Tapping the form background closes the soft keyboard.
        login_layout=(LinearLayout)mLoginLayout.findViewById(R.id.login_layout);
        login_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        pd = new ProgressDialog(getActivity());
        // The name and password fields are the inner EditText of each compound view, reached
        // through its etEdittext field.
        user_name_txt = ((EditTextWithLeftdrawableCenter) mLoginLayout.findViewById(R.id.user_name_et)).etEdittext;
        passowrd_txt = ((EditTextWithLeftdrawableCenter) mLoginLayout.findViewById(R.id.password_et)).etEdittext;
        // Patient (2) is the type until a row is tapped; no icon is highlighted for it here
        // because select_paient is not called.
        user_type=2;

        Button login_but=(Button)mLoginLayout.findViewById(R.id.btnlogin);
        // Clearing the transformation method shows the button label as written rather than, for
        // example, in a theme's all-caps form.
        login_but.setTransformationMethod(null);
        login_but.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                login_clk(v);
            }

        });

        // INVISIBLE keeps the links' space in the layout, unlike the GONE used for the type rows.
        tvForgotUserName.setVisibility(View.INVISIBLE);
        tvForgotPassword.setVisibility(View.INVISIBLE);

        View llRegister=mLoginLayout.findViewById(R.id.llRegister);

        // The register row may be absent from this layout, so findViewById can return null.
        if(llRegister!=null) {
            llRegister.setVisibility(View.INVISIBLE);
        }

        if(btnRegister!=null) {
            btnRegister.setVisibility(View.INVISIBLE);
        }






        return mLoginLayout;

    }



    /**
     * Checks both fields, then posts userName, userPassword and userType to LOGIN_URL and parses
     * the reply as an array of userLoginInfo. If either field is empty it shows a warning and
     * sends no request; whitespace-only text counts as filled because nothing is trimmed here.
     */
    public void  login_clk(View v){
        String user_name=user_name_txt.getText().toString();
        String user_password=passowrd_txt.getText().toString();
        if(user_name.equals("") || user_password.equals("")){
            alertDialogBuilder=new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.login_warning))
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog=alertDialogBuilder.create();
            alertDialog.show();

        }else {
            // Shown before the request; each callback branch is responsible for hiding it.
            Dialogs.showProgressDialog(pd);
            HashMap<String,String> param=new HashMap<String,String>();
            param.put("userName", user_name);
            param.put("userPassword",user_password);
            param.put("userType", Integer.toString(user_type));

            final Constants api_data=new Constants();
            ServiceController.executeRequest(
                    getActivity(),
                    api_data.LOGIN_URL,
                    param,
                    userLoginInfo[].class,
                    new GsonResponse<userLoginInfo[]>(){


                        @Override
                        public void callbackSuccess(userLoginInfo[] response)
                        {
                            // The reply can arrive after the fragment has left its activity, when
                            // getActivity returns null, so it is dropped.
                            if (!isAdded())
                                return;
                            // Reset to "false" on every reply handled here, whatever the status
                            // code.
                            DataController.saveValue(getActivity().getApplicationContext(), "USER_PROFILE_CHANGED","false");
                            // Only the first array element is read, and the status comes as a
                            // string in the body, such as "200" or "400".
                            if (response[0].ResponseStatusCode.equals("200"))
                            {
                                // The profile is saved as JSON; the user name is saved trimmed,
                                // although the untrimmed text was sent in the request.
                                DataController.saveValue(getActivity().getApplicationContext(), "User_Profile", userLoginInfo.fromObjectToJson(response[0]));
                                DataController.saveValue(Utility.getApplicationContext(),"MOBILE_USER_NAME", user_name_txt.getText().toString().trim());

                                // A token saved earlier under this key is uploaded now that the
                                // profile is stored; with no saved token the upload is skipped.
                                String refreshedToken = DataController.getValue(getActivity(),"USER_TOKEN_PREFS_KEY");
                                if(refreshedToken!=null)
                                {
                                    sendRegistrationToServer(refreshedToken);
                                }


                                Dialogs.hideProgressDialog(pd);

                                // getCallingActivity is non-null only when the host was started
                                // for a result, so a caller that needed a login gets RESULT_OK and
                                // the host closes. Otherwise MainActivity opens, with CLEAR_TOP
                                // closing any activities above an existing instance of it.
                                if (getActivity().getCallingActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();


                                } else {

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                            }
                            else if (response[0].ResponseStatusCode.equals("400"))
                            {
                                // A "400" reply leaves the progress dialog up until OK is tapped
                                // in this alert.
                                alertDialogBuilder=new AlertDialog.Builder(context);
                                alertDialogBuilder.setTitle("Error");
                                alertDialogBuilder
                                        .setMessage(getResources().getString(R.string.login_error))
                                        .setCancelable(false)
                                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {

                                                Dialogs.hideProgressDialog(pd);
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alertDialog=alertDialogBuilder.create();
                                alertDialog.show();

                            }

                        }
                        @Override
                        public void callbackFail(VolleyError error) {
                            if (!isAdded())
                                return;

                            // Request failures reported by Volley arrive here; the progress dialog
                            // is hidden before the alert is shown.
                            Dialogs.hideProgressDialog(pd);
                            alertDialogBuilder=new AlertDialog.Builder(context);
                            alertDialogBuilder.setTitle("Error");
                            alertDialogBuilder
                                    .setMessage(getResources().getString(R.string.login_error))
                                    .setCancelable(false)
                                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {

                                            Dialogs.hideProgressDialog(pd);
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alertDialog=alertDialogBuilder.create();
                            alertDialog.show();

                        }
                    });
        }
    }



    /**
     * This Method is Used for push Notification( Sending Token to the Server)
     */
    private void sendRegistrationToServer(final String token)
    {
        // Sends the device token with deviceType "1", plus whatever authentication parameters
        // CommonApi adds; it is called only from the login success path, after the profile has
        // been saved.
        HashMap<String,String> param=new HashMap<>();
        param.put("tokenId", token);
        param.put("deviceType", Integer.toString(1));

        CommonApi.addAuthenticationParams(getActivity(),param);


        final Constants api_data=new Constants();
        ServiceController.executeStringRequest(
                getActivity(),
                api_data.SAVE_USER_TOKEN_URL,
                param,
                new GsonResponse<String>() {

                    @Override
                    public void callbackSuccess(String response)
                    {
                        Log.e(TAG,"True");
                        // The server's reply text is stored as the flag. The failure path stores
                        // "false" instead while the login page is still open.
                        DataController.saveValue(getActivity(), "sentTokenToServer", response);

                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        // The login page has usually closed by now.
                        if (!isAdded())
                            return;

                        DataController.saveValue(getActivity(), "sentTokenToServer",Boolean.toString(false));
                        // The toast shows only the fixed text "error", and the upload is not
                        // retried.
                        Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Each select_ method first returns every icon to its normal drawable through reset_options,
     * then highlights its own icon and label and stores its type code.
     */
    public void  select_paient(View v){
        reset_options();
        paient_img.setImageResource(R.drawable.ic_login_paient_presed);
        paient_text.setTextColor(ContextCompat.getColor(context, R.color.login_user_type_txt_color));
        user_type=2;
    }
    public void  select_doctor(View v){
        reset_options();
        doctor_img.setImageResource(R.drawable.ic_login_doctor_presed);
        doctor_text.setTextColor(ContextCompat.getColor(context, R.color.login_user_type_txt_color));
        user_type = 3;
    }

    public void  select_payer(View v){
        reset_options();
        payer_img.setImageResource(R.drawable.ic_login_payer_presed);
        payer_text.setTextColor(ContextCompat.getColor(context, R.color.login_user_type_txt_color));
        user_type = 1;
    }

    public void  select_center(View v){
        reset_options();
        // The center row uses the payer drawables for both its normal and pressed look.
        center_img.setImageResource(R.drawable.ic_login_payer_presed);
        center_text.setTextColor(ContextCompat.getColor(context, R.color.login_user_type_txt_color));
        user_type = 5;
    }

    public void  select_location(View v){
        reset_options();
        location_img.setImageResource(R.drawable.ic_login_location_presed);
        location_text.setTextColor(ContextCompat.getColor(context, R.color.login_user_type_txt_color));
        user_type = 6;
    }

    /**
     * Covers all five rows, including hidden ones, so which rows are visible makes no difference
     * here.
     */
    public void  reset_options(){
        paient_img.setImageResource(R.drawable.ic_login_paient_normal);
        doctor_img.setImageResource(R.drawable.ic_login_doctor_normal);
        payer_img.setImageResource(R.drawable.ic_login_payer_normal);
        location_img.setImageResource(R.drawable.ic_login_location_normal);
        center_img.setImageResource(R.drawable.ic_login_payer_normal);
    }
    private void hideSoftKeyboard() {
        // Hides the keyboard only when the focused view is an EditText; with no focus, or another
        // view focused, it does nothing.
        if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
            InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Reached from the tvRegister link and opens the patient registration page with no arguments.
     */
    public void openRegistration() {
        Utility.StartPage(PatientRegistrationFragment.class.getCanonicalName(), null);
    }
}
