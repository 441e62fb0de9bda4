/*
 * Sends HTTP requests through Volley as GsonRequest objects on VolleyHelper's queue and reports
 * each outcome to a GsonResponse through callbackSuccess or callbackFail. The String-parameter
 * overloads add common parameters, copy them into an Object-valued map and delegate to the
 * matching six-argument overload as GET. Those overloads build the URL, check connectivity, and
 * then either queue a request or show a blocking offline dialog. Their listeners turn the parsed
 * body into a status code: "200" is passed to callbackSuccess, and anything else becomes a
 * VolleyErrorWithSearchKey. String and image requests skip both the connectivity check and the
 * status mapping. The static context and dialog builder are shared by all calls.
 */
package com.britelio.ldma.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.britelio.ldma.connection.GsonRequest;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.connection.VolleyErrorWithSearchKey;
import com.britelio.ldma.connection.VolleyHelper;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.parsers.BaseJSONParser;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ServiceController {
    /**
     * Read by isConnected. The Type overload sets it to the caller's context and the Class
     * overload sets it to the application context, each before checking connectivity.
     */
    private static Context Mcontext;
    private static final String TAG = "ServiceController";
    /**
     * Replaced each time the offline dialog is built.
     */
    private static AlertDialog.Builder alertDialogBuilder;

    /**
     * Null params become an empty map before common parameters are added. Values are copied into
     * an Object map because the six-argument overload takes that type, and the method is always
     * GET.
     */
    public static <T> void executeRequest(Context context, String url, HashMap<String, String> params, Type type, final GsonResponse gsonResponse) {

        if(params==null)
        {
            params=new HashMap<>();
        }

        CommonApi.addCommonParams(params);
        HashMap<String,Object> objectParams=new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet())
            objectParams.put(entry.getKey(),entry.getValue());

        executeRequest(context,url,objectParams,type,gsonResponse,Request.Method.GET);

    }
    public static <T> void executeRequest(final Context context, String url, final HashMap<String, Object> params, Type type, final GsonResponse gsonResponse,int method) {

        Mcontext = context;
        // The query string is built as "?&" followed by each entry's URL-encoded "key=value" plus
        // "&". For example, "list" with {a=1 2} becomes "list?&a=1%202&". The order follows HashMap
        // iteration. For other methods only "?&" is appended, and params go to the request body instead.
        url = url + "?&";
        if(method==Request.Method.GET) {
            for (Map.Entry<String, Object> entry : params.entrySet())
                url += Uri.encode(entry.getKey()) + "=" + Uri.encode(String.valueOf(entry.getValue())) + "&";
        }

        Log.d(TAG, url);
        // When offline, no request is queued and the caller hears back only after the dialog's OK
        // button is pressed.
        if (isConnected()) {
            // Parameters are sent as the request body only for non-GET methods, since GET already
            // carries them in the URL. No extra headers are passed.
            GsonRequest<T> myReq = new GsonRequest<>(url,
                    type, null,
                    new Response.Listener<T>() {
                        @Override
                        public void onResponse(T object) {
                            if (object != null) {
                                String status = "200";
                                // A single parser object takes ResponseStatusCode first, then
                                // Status, then "404". For example, a null ResponseStatusCode with
                                // a Status of "400" gives "400". Objects of any other non-array
                                // type keep "200".
                                if(object instanceof BaseJSONParser){
                                    BaseJSONParser instance=(BaseJSONParser)object;
                                    status= instance.ResponseStatusCode ==null ? instance.Status : instance.ResponseStatusCode;
                                    if(status==null)
                                        status="404";
                                    Log.e("TAG",status);
                                }
                                else if (object instanceof BaseJSONParser[] && ((BaseJSONParser[]) object).length > 0) {
                                    // For a non-empty parser array only the first element's
                                    // ResponseStatusCode is used, with no Status fallback. An
                                    // empty parser array falls through to the Object[] branch
                                    // below.
                                    BaseJSONParser[] instanceArr = (BaseJSONParser[]) object;
                                    status = instanceArr[0].ResponseStatusCode;
                                    if (status == null)
                                        status = "404";
                            } else if (object instanceof Object[]) {
                                    // An empty array of any element type maps to "400", and a
                                    // non-empty one maps to "200".
                                    Object[] instanceArr = (Object[]) object;
                                    if(instanceArr.length==0)
                                        status="400";
                                    else
                                        status="200";
                                }
                                // Success requires exactly the text "200".
                                if (status.equals("200")) {
                                    gsonResponse.callbackSuccess(object);
                                } else {
                                    // The status must be numeric text here, because
                                    // Integer.parseInt throws a NumberFormatException on anything
                                    // else, for example "OK".
                                    VolleyErrorWithSearchKey error=new VolleyErrorWithSearchKey("","",Integer.parseInt(status));// default values for unhandle error codes
                                    if(object instanceof APIResult) {
                                        APIResult instance = (APIResult)object;
                                        // An APIResult replaces the default error with its own
                                        // message and search key. A dialog is shown
                                        // only for status "400" with a non-empty message.
                                        error = new VolleyErrorWithSearchKey(instance.ErrorEn, instance.SearchKey,Integer.parseInt(status));
                                        if(status.equals("400") && error.getMessage()!=null && error.getMessage().length()>0)
                                        {
                                            Dialogs.showErrorDialog(Utility.getCurrentAcitveActivity(),error.getMessage());
                                        }
                                    }
                                    gsonResponse.callbackFail(error);
                                }
                            } else {
                                // A null parsed body is reported as success with a null value, so
                                // callbacks must handle null.
                                gsonResponse.callbackSuccess(object);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley transport and parse errors reach the callback unchanged,
                            // without a status mapping.
                            gsonResponse.callbackFail(error);
                        }

                    },method,method==Request.Method.GET?null:params);

            // The queue comes from VolleyHelper for the given context, and the listeners run when
            // Volley delivers the response.
            VolleyHelper.getInstance(context).addToRequestQueue(myReq);

        } else {
            // The dialog is attached to the current activity and cannot be cancelled, so the only
            // way out is the OK button.
            alertDialogBuilder = new AlertDialog.Builder(Utility.getCurrentAcitveActivity());
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder
                    .setMessage("No internet connection. check your internet connection!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            // With no version data stored the process exits. Otherwise the caller
                            // receives callbackFail with an empty VolleyError.
                            if(!DataController.isDataExists(context))
                                System.exit(0);
                            else
                            {
                                VolleyError error=new VolleyError();
                                gsonResponse.callbackFail(error);
                            }
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }
    /**
     * Same preparation as the Type-based overload, but the response class is passed on as a Class
     * and resolves to the Class-based six-argument overload.
     */
    public static <T> void executeRequest(Context context, String url, HashMap<String, String> params, Class<T> tClass, final GsonResponse gsonResponse) {

        if(params==null)
        {
            params=new HashMap<>();
        }

        CommonApi.addCommonParams(params);
        HashMap<String,Object> objectParams=new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet())
            objectParams.put(entry.getKey(),entry.getValue());

        executeRequest(context,url,objectParams,tClass,gsonResponse,Request.Method.GET);

    }
    /**
     * Matches the Type-based overload, except that it stores the application context for
     * isConnected and builds the request through getGsonRequest.
     */
    public static <T> void executeRequest(final Context context, String url, final HashMap<String, Object> params, final Class<T> tClass, final GsonResponse gsonResponse,int method) {

        Mcontext = Utility.getApplicationContext();
        // Builds the same "?&key=value&" query string as the Type-based overload, appending
        // parameters only for GET.
        url = url + "?&";
        if(method==Request.Method.GET) {
            for (Map.Entry<String, Object> entry : params.entrySet())
                url += Uri.encode(entry.getKey()) + "=" + Uri.encode(String.valueOf(entry.getValue())) + "&";
        }

        Log.d(TAG, url);
        if (isConnected()) {
            // The listeners inside map statuses the same way as the Type-based overload, including
            // the dialog for "400" replies that carry an APIResult message.
            GsonRequest<T> myReq=getGsonRequest(params, tClass, gsonResponse, method, url);
            VolleyHelper.getInstance(context).addToRequestQueue(myReq);

        } else {
            alertDialogBuilder = new AlertDialog.Builder(Utility.getCurrentAcitveActivity());
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder
                    .setMessage("No internet connection. check your internet connection!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            // Takes the same offline exit-or-fail choice as the other overload,
                            // checked against the caller's context.
                            if(!DataController.isDataExists(context))
                                System.exit(0);
                            else
                            {
                                VolleyError error=new VolleyError();
                                gsonResponse.callbackFail(error);
                            }
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }
    @NonNull
    private static <T> GsonRequest<T> getGsonRequest(final HashMap<String, Object> params, Class<T> tClass, final GsonResponse gsonResponse, int method, String url) {
        return new GsonRequest<>(url,
                    tClass, null,
                    new Response.Listener<T>() {
                        @Override
                        public void onResponse(T object) {
                            if (object != null) {
                                String status="200";
                                if(object instanceof BaseJSONParser){
                                    BaseJSONParser instance=(BaseJSONParser)object;
                                    status= instance.ResponseStatusCode ==null ? instance.Status : instance.ResponseStatusCode;
                                    if(status==null)
                                        status="404";
                                    Log.e("TAG",status);
                                }
                                else if (object instanceof BaseJSONParser[] && ((BaseJSONParser[]) object).length > 0) {
                                    BaseJSONParser[] instanceArr = (BaseJSONParser[]) object;
                                    status = instanceArr[0].ResponseStatusCode;
                                    if (status == null)
                                        status = "404";
                             }
                                else if (object instanceof Object[]) {
                                    Object[] instanceArr = (Object[]) object;
                                    if(instanceArr.length==0)
                                        status="400";
                                    else
                                        status="200";
                                }
                                if (status.equals("200")) {
                                    gsonResponse.callbackSuccess(object);
                                } else {
                                    VolleyErrorWithSearchKey error=new VolleyErrorWithSearchKey("","",Integer.parseInt(status));// default values for unhandle error codes
                                    if(object instanceof APIResult) {
                                        APIResult instance = (APIResult)object;
                                        error = new VolleyErrorWithSearchKey(instance.ErrorEn, instance.SearchKey,Integer.parseInt(status));
                                        if(status.equals("400") && error.getMessage()!=null && error.getMessage().length()>0)
                                        {
                                            Dialogs.showErrorDialog(Utility.getCurrentAcitveActivity(),error.getMessage());
                                        }
                                    }
                                    gsonResponse.callbackFail(error);
                                }
                            } else {
                                gsonResponse.callbackSuccess(object);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            gsonResponse.callbackFail(error);
                        }

                    },method,method==Request.Method.GET?null:params);
    }

    // to response String
    public static void executeStringRequest(Context context, String url, HashMap<String, String> params, final GsonResponse gsonResponse) {

        // Every parameter, common ones included, always goes into the URL. No connectivity check
        // is made, the stored context is left as is, and the body is passed to callbackSuccess
        // without a status mapping.
        if(params==null)
        {
            params=new HashMap<>();
        }

        CommonApi.addCommonParams(params);
        url = url + "?&";
        for (Map.Entry<String, String> entry : params.entrySet())
            url += Uri.encode(entry.getKey()) + "=" + Uri.encode(String.valueOf(entry.getValue())) + "&";

        Log.d(TAG, url);
        HashMap<String,String> headers=new HashMap<>();

        // These headers apply to this string request only; the other requests pass no headers.
        headers.put("enctype","multipart/form-data");
        headers.put("Content-Type","application/text; charset=utf-8");

        GsonRequest<String> myReq = new GsonRequest<>(url,
                String.class, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {

                        gsonResponse.callbackSuccess(object);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        gsonResponse.callbackFail(error);
                    }

                });

        VolleyHelper.getInstance(context).addToRequestQueue(myReq);
    }

    // to response Bitmap image
    public static void executeImageRequest(Context context, String url, final GsonResponse gsonResponse) {

        // The URL is used as given, without common parameters, a query string or a connectivity
        // check.
        GsonRequest<Bitmap> myReq = new GsonRequest<>(url,
                Bitmap.class, null,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap object) {

                        gsonResponse.callbackSuccess(object);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        gsonResponse.callbackFail(error);
                    }

                });

        VolleyHelper.getInstance(context).addToRequestQueue(myReq);
    }

    public static boolean isConnected() {
        // Requires the stored context to have been set by an earlier six-argument executeRequest
        // call.
        ConnectivityManager connMgr = (ConnectivityManager) Mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case gives
        // false.
        return (networkInfo != null && networkInfo.isConnected());// return true if connected to network
    }
}
