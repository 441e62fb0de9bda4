/*
 * Builds a Volley request that sends its params map as a UTF-8 JSON body and decodes the response
 * body with Gson. Decoding uses either a Class or a reflective Type, whichever constructor set.
 * The parsed object goes to the success listener, and charset or JSON syntax failures go to the
 * error listener as ParseError.
 */
package com.britelio.ldma.connection;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Make an HTTP request and return a parsed JSON object
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private Class<T> mClass;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> listener;
    private final Map<String, Object> mParams;
    /**
     * Used only when mClass is null, which holds for the Type constructors and allows generic
     * targets such as lists.
     */
    private Type mType;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener, int method, Map<String, Object> params) {
        super(method, url, errorListener);
        this.mClass = clazz;
        // Null headers are replaced by an empty map, so getHeaders then sends no extra headers.
        this.mHeaders = headers == null ? addHeaders() : headers;
        this.listener = listener;
        mParams = params;
        // Each attempt times out after 240 seconds, with one retry and a backoff multiplier of 1.
        this.setRetryPolicy(new DefaultRetryPolicy(240000, 1, 1.0f));
    }

    public GsonRequest(String url, Type type, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener, int method, Map<String, Object> params) {
        super(method, url, errorListener);
        this.mType = type;
        this.mHeaders = headers == null ? addHeaders() : headers;
        this.listener = listener;
        mParams = params;
        this.setRetryPolicy(new DefaultRetryPolicy(240000, 1, 1.0f));
    }

    /**
     * GET shortcut with no params, so getBody serialises an empty parameter map.
     */
    public GsonRequest(String url,  Type type, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(url, type, headers, listener, errorListener, Request.Method.GET, null);
    }

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(url, clazz, headers, listener, errorListener, Request.Method.GET, null);
    }


    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // Each params entry becomes a JSON field; the body content type declares UTF-8 to
            // match these bytes.
            return new JSONObject(mParams).toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    private Map<String, String> addHeaders() {
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes into mClass when it was given and otherwise into mType; both paths decode
            // the text with the charset from the response headers.
            if(mClass!=null) {
                String json = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                return Response.success(
                        gson.fromJson(json, mClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
            else{
                String json = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                return Response.success(
                        gson.fromJson(json, mType),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            // Returned as an error response rather than thrown, so Volley passes it to the error
            // listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

}
