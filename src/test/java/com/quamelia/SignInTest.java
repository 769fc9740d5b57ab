/*
 * Drives the members-only web screen against a local HTTP server to check sign-in. A saved name
 * and password add sign-in parameters to the address, and the dialog comes back after a rejected
 * or unanswered attempt. A second rejection opens password recovery, and scraping stores the
 * emergency number. Each test gets a fresh server on a free port, and helpers type into the latest
 * dialog and pump the main looper until the request ends.
 */
package com.quamelia;

import static com.quamelia.WebViewActivityTest.start;
import static com.quamelia.WebViewActivityTest.webview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quamelia.entity.Screen;
import com.quamelia.storage.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Markup the server returns for any query lacking the expected password value; the screen must
     * treat it as a rejection.
     */
    private static final String WRONG_ANSWER = "<p class=\"errortext\"><b>Incorrect username or password</b></p>";
    /**
     * The server accepts only this value in the password parameter; tests that save or type pass12
     * expect it in the loaded address.
     */
    private static final String PASS12_MD5 = "0bd0fe6372c64e09c4ae81e056a9dbda";

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String portal;
    private String signedIn;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so no fixed port is needed.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // A query without the expected value gets the rejection markup. With it, an emergency
            // request gets two headings whose first holds the number after Tel:, and anything else
            // gets a welcome page.
            String body = !query.contains("password=" + PASS12_MD5) ? WRONG_ANSWER
                    : query.contains("page=emergency") ? "<h1>Tel:631-555-0100</h1><h1>Fax:1</h1>" : "<p>Welcome</p>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Built from the port bound at start; signedIn is the address the screen should load for
        // user member with the accepted password value.
        portal = "http://127.0.0.1:" + server.getAddress().getPort() + "/index_app.cfm?zone=portal";
        signedIn = portal + "&action=applogin&username=member&password=" + PASS12_MD5;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The protected extra is what makes the screen apply saved credentials or ask for them.
     */
    private Intent membersOnly(String url) {
        return new Intent(context, WebViewActivity.class)
                .putExtra("title", "Members").putExtra("url", url).putExtra("protected", true);
    }

    /**
     * Opens the same file AppPreferences uses, to write regId and read the emergency number, which
     * that class has no setter or getter for.
     */
    private SharedPreferences storage() {
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round so
     * work posted from the background runs; fails if the condition never holds.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Fills and confirms the most recent dialog, then waits for the progress bar to hide, which
     * marks the end of the sign-in request.
     */
    private static AlertDialog signIn(Activity activity, String password) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etUsername)).setText("member ");
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View progress = activity.findViewById(R.id.pBar);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        return dialog;
    }

    @Test
    public void savedSignInOpensTheAuthenticatedAddress() {
        new AppPreferences(context).updateUsernamePassword("member", "pass12");
        assertEquals(signedIn, webview(start(membersOnly(portal))).getLastLoadedUrl());

        // A stored registration id is appended as deviceID after the sign-in parameters.
        storage().edit().putString("regId", "device-7").commit();
        assertEquals(signedIn + "&deviceID=device-7", webview(start(membersOnly(portal))).getLastLoadedUrl());
        // An address with no query takes the parameters after a question mark.
        assertEquals("http://127.0.0.1/grievtrac/main.cfm?action=applogin&username=member&password="
                        + PASS12_MD5 + "&deviceID=device-7",
                webview(start(membersOnly("http://127.0.0.1/grievtrac/main.cfm"))).getLastLoadedUrl());
    }

    @Test
    public void signInDialogRetriesThenSavesTheSignIn() throws Exception {
        Activity activity = start(membersOnly(portal));
        // The server rejects this password, so a toast appears and a new dialog replaces the
        // first.
        AlertDialog first = signIn(activity, "wrong");
        assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        signIn(activity, "pass12");
        AppPreferences saved = new AppPreferences(context);
        // The name is stored as typed, trailing space included, while the loaded address carries
        // member.
        assertEquals("member ", saved.getUsername());
        assertEquals("pass12", saved.getPassword());
        assertEquals(signedIn, webview(activity).getLastLoadedUrl());
    }

    @Test
    public void secondWrongSignInOpensForgotPassword() throws Exception {
        Activity activity = start(membersOnly(portal));
        signIn(activity, "wrong");
        // Two rejections in a row send the screen to the password recovery page.
        signIn(activity, "wrong again");
        assertEquals(Screen.getForgotPasswordUrl(), webview(activity).getLastLoadedUrl());
    }

    @Test
    public void noAnswerAsksAgainAndCancelCloses() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening, so the request
        // fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Activity activity = start(membersOnly("http://127.0.0.1:" + closedPort + "/portal.cfm?zone=portal"));
        AlertDialog first = signIn(activity, "pass12");
        // A failed connection shows a different message from a rejection.
        assertEquals("Could not authenticate. Please try again.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);

        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrapSavesTheEmergencyNumberAndCloses() throws Exception {
        new AppPreferences(context).updateUsernamePassword("member", "pass12");
        // With saved credentials, the scrap extra makes the screen fetch the emergency page, store
        // the number after Tel: and finish with RESULT_OK.
        Activity activity = start(membersOnly(portal.replace("zone=portal", "page=emergency")).putExtra("scrap", true));
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("631-555-0100", storage().getString("emergencyContactNumber", null));
    }
}
