package com.britelio.ldma.connection;

import com.android.volley.VolleyError;

/**
 * Receives the parsed answer of a ServiceController request.
 */
public interface GsonResponse<T> {

    void callbackSuccess(T result);

    void callbackFail(VolleyError error);
}
