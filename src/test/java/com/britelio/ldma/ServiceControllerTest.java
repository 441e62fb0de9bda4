/*
 * Exercises both ServiceController.executeRequest overloads against a real HTTP server on a free
 * loopback port, checking which callback each reply reaches and what the request's query carries.
 * startServer opens the server and gives Utility the application and a running LanguageActivity.
 * Each test then goes through call, which sets the body the handler will serve, clears the
 * recorded outcome, sends the request and drives the main looper until a callback fires. The
 * handler and the callbacks write the shared fields reply, query, success and fail, and the
 * assertions read them afterwards.
 */
package com.britelio.ldma;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.britelio.ldma.activities.LanguageActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.connection.VolleyErrorWithSearchKey;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.Utility;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** Issue "Build, CI, README, manifest and the shared classes": ServiceController against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceControllerTest {

    /**
     * Bound to port 0, so the system picks a free port, which call reads back through getAddress.
     */
    private HttpServer server;
    /**
     * Body served for the next request; call sets it before sending, since the handler reads it on
     * the server's own thread.
     */
    private String reply;
    private String query;
    /**
     * Outcome of the latest call: both null means no callback has run yet, which is the condition
     * the polling loop in call waits on.
     */
    private Object success;
    private VolleyError fail;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port and a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at the root catches every path, including /service.svc/USER_PROFILE,
        // and records the raw, still percent-encoded query.
        server.createContext("/", ex -> {
            query = ex.getRequestURI().getRawQuery();
            // The length is taken from the UTF-8 bytes, not the characters, so Content-Length
            // stays right for non-ASCII replies.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The HTTP status is 200 for every reply, so success or failure depends only on the
            // JSON's own status fields.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Utility.setApplicationContext(RuntimeEnvironment.getApplication());
        // A fully set-up LanguageActivity is registered as the current activity before any
        // request; the 400 case later expects an AlertDialog on screen.
        Utility.setCurrentActiveActivity(Robolectric.buildActivity(LanguageActivity.class).setup().get());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private void call(String json, Type type) throws InterruptedException {
        call(json, type, false);
    }

    // asClass: through the overload that takes a model's Class, as the login does
    private void call(String json, Type type, boolean asClass) throws InterruptedException {
        // Both outcomes are cleared first, so a result left over from an earlier call cannot end
        // the wait loop at once.
        reply = json;
        success = null;
        fail = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("userTypeId", "2");
        // Mixes a space, '&', '=' and a non-ASCII letter, each of which would split or corrupt the
        // query if sent unencoded.
        params.put("patientName", "Mona & Adel = é");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/service.svc/USER_PROFILE";
        GsonResponse<Object> response = new GsonResponse<Object>() {
            @Override
            public void callbackSuccess(Object response) {
                success = response;
            }

            @Override
            public void callbackFail(VolleyError error) {
                fail = error;
            }
        };
        // The cast picks the Class overload; it only works for plain classes such as
        // APIResult.class or array classes, never for the parameterized INTS.
        if (asClass)
            ServiceController.executeRequest(RuntimeEnvironment.getApplication(), url, params, (Class<?>) type, response);
        else
            ServiceController.executeRequest(RuntimeEnvironment.getApplication(), url, params, type, response);
        // Waits at most 500 rounds of 10 ms, about 5 seconds; Robolectric runs posted main-looper
        // work only when idled, and the sleep gives the network thread time. If nothing arrives,
        // the loop ends quietly and the test's assertions fail on null.
        for (int i = 0; i < 500 && success == null && fail == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson knows ResultList holds
     * Integers.
     */
    private static final Type INTS = new TypeToken<APIResult<Integer>>() {
    }.getType();

    @Test
    public void jsonAnswerReachesSuccess() throws Exception {
        call("{\"Status\":\"200\",\"ResultList\":[7,8]}", INTS);
        assertNull(fail);
        // ResultList comes back as an array, so [7,8] is compared element by element with
        // Integer[]{7, 8}.
        assertArrayEquals(new Integer[]{7, 8}, ((APIResult<?>) success).ResultList);
        // the call's own and the common parameters go in the query
        assertTrue(query, query.contains("userTypeId=2"));
        // applicationOwnerId, applicationVersion and authCode are not in the test's params, so
        // ServiceController must add them itself.
        assertTrue(query, query.contains("applicationOwnerId=1"));
        assertTrue(query, query.contains("applicationVersion=1.1"));
        assertTrue(query, query.contains("authCode="));
        // a value with spaces, reserved and non-ASCII characters arrives whole
        assertTrue(query, Arrays.asList(query.split("&")).contains("patientName=" + URLEncoder.encode("Mona & Adel = é", "UTF-8").replace("+", "%20")));
    }

    @Test
    public void otherStatusGoesToFailWithTheErrorShownFor400() throws Exception {
        // Status arrives as the string "400", and SearchKey must be carried into the error.
        call("{\"Status\":\"400\",\"ErrorEn\":\"Invalid patient number\",\"SearchKey\":\"k1\",\"ResultList\":[]}", INTS);
        assertNull(success);
        VolleyErrorWithSearchKey error = (VolleyErrorWithSearchKey) fail;
        assertEquals(400, error.getStatusCode());
        assertEquals("Invalid patient number", error.getMessage());
        assertEquals("k1", error.getmSearchKey());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Invalid patient number", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        // another status fails without a dialog
        call("{\"Status\":\"404\",\"ErrorEn\":\"Not found\",\"ResultList\":[]}", INTS);
        assertEquals(404, ((VolleyErrorWithSearchKey) fail).getStatusCode());
        // The latest dialog is still the 400 one dismissed above, so not showing means no newer
        // dialog appeared for 404.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // an empty list fails as a 400, a list of rows succeeds
        call("[]", Object[].class);
        // A bare array carries no status field; empty, it is reported as a 400.
        assertEquals(400, ((VolleyErrorWithSearchKey) fail).getStatusCode());
        call("[{\"a\":1}]", Object[].class);
        assertEquals(1, ((Object[]) success).length);
    }

    /** Rows that carry no status, and an error given only as ResponseStatusCode, reach the fail callback (both overloads). */
    @Test
    public void missingOrOtherStatusFieldsStillReachTheFailCallback() throws Exception {
        for (boolean asClass : new boolean[]{false, true}) {
            // Rows with no status field fail with 404 through both overloads, unlike the Object
            // rows above, which succeed.
            call("[{\"FullName\":\"Mona\"}]", userLoginInfo[].class, asClass);
            assertEquals(404, ((VolleyErrorWithSearchKey) fail).getStatusCode());
            // The Class overload cannot take INTS, so the raw APIResult.class stands in when
            // asClass is true.
            call("{\"ResponseStatusCode\":\"401\",\"ErrorEn\":\"Expired\",\"ResultList\":[]}", asClass ? APIResult.class : INTS, asClass);
            assertEquals(401, ((VolleyErrorWithSearchKey) fail).getStatusCode());
            assertEquals("Expired", fail.getMessage());
        }
    }
}
