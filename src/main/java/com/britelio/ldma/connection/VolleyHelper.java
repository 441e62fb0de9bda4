package com.britelio.ldma.connection;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one request queue of the app.
 */
public class VolleyHelper {

    private static VolleyHelper instance;
    private RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null)
            instance = new VolleyHelper(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
