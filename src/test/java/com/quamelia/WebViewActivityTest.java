/*
 * Checks the in-app web screen under Robolectric. It covers title and zoom setup, routing of mail,
 * phone, office-document and plain links, and the toasts shown when no app handles a link. It also
 * covers handing a picked image back to the page's file input and back navigation through history.
 * Static helpers build the screen from an intent and expose its WebView's shadow, and SignInTest
 * reuses them.
 */
package com.quamelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the first page load has
     * already been issued when it returns.
     */
    static WebViewActivity start(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Opens a page titled Contracts without the protected extra.
     */
    static WebViewActivity open(String url) {
        return start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Contracts").putExtra("url", url));
    }

    /**
     * The shadow records loaded addresses, history and back calls for the assertions.
     */
    static ShadowWebView webview(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void opensPageWithTitleAndDocumentViewers() {
        WebViewActivity activity = open("http://union.example/news.cfm");
        assertEquals("Contracts", activity.getSupportActionBar().getTitle());
        assertEquals("http://union.example/news.cfm", webview(activity).getLastLoadedUrl());
        assertTrue(((WebView) activity.findViewById(R.id.webview)).getSettings().getBuiltInZoomControls());

        // Document links are expected inside an online viewer address with the original
        // form-encoded: colons and slashes escaped, the space as a plus. The extension match
        // ignores case, so .Pdf goes to the PDF viewer and .Docx to the embedded viewer.
        assertEquals("https://drive.google.com/viewerng/viewer?url=http%3A%2F%2Funion.example%2Fa+b.Pdf",
                webview(open("http://union.example/a b.Pdf")).getLastLoadedUrl());
        assertEquals("https://docs.google.com/viewer?embedded=true&url=http%3A%2F%2Funion.example%2Fc.Docx",
                webview(open("http://union.example/c.Docx")).getLastLoadedUrl());
    }

    @Test
    public void routesLinksFromThePage() {
        WebViewActivity activity = open("http://union.example/");
        WebView view = activity.findViewById(R.id.webview);
        WebViewClient client = webview(activity).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // Mail links are claimed by returning true and passed on as a send intent with the same
        // data.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:rep@union.example"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:rep@union.example", mail.getDataString());

        // Phone links start a call intent carrying the same number.
        client.shouldOverrideUrlLoading(view, "tel:5551234");
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        // Spreadsheet links go to the embedded viewer, PDF links to the PDF viewer, and any other
        // link loads as given.
        client.shouldOverrideUrlLoading(view, "http://union.example/dues.XLS");
        assertEquals("https://docs.google.com/viewer?embedded=true&url=http%3A%2F%2Funion.example%2Fdues.XLS",
                webview(activity).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "http://union.example/report.pdf");
        assertEquals("https://drive.google.com/viewerng/viewer?url=http%3A%2F%2Funion.example%2Freport.pdf",
                webview(activity).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "http://union.example/events");
        assertEquals("http://union.example/events", webview(activity).getLastLoadedUrl());

        // Finish is fired before start to check both directions: finishing hides the progress bar,
        // and starting shows it again.
        View progress = activity.findViewById(R.id.pBar);
        client.onPageFinished(view, "http://union.example/events");
        assertEquals(View.GONE, progress.getVisibility());
        client.onPageStarted(view, "http://union.example/events", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void linksWithNoAppToHandleThemShowAToast() {
        WebViewActivity activity = open("http://union.example/");
        // Makes starting an activity with no matching handler throw, so the screen's fallback
        // toasts are exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewClient client = webview(activity).getWebViewClient();

        client.shouldOverrideUrlLoading(activity.findViewById(R.id.webview), "mailto:rep@union.example");
        assertEquals("Sorry, no email client found", ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(activity.findViewById(R.id.webview), "tel:5551234");
        assertEquals("Sorry, no dialer application found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadsAPickedFileToThePage() {
        WebViewActivity activity = open("http://union.example/grievance");
        WebView view = activity.findViewById(R.id.webview);
        // A one-cell array lets the lambda record what the page receives, null included.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;

        // Returning true claims the file request, and the screen then starts a chooser for result
        // around an image picker.
        assertTrue(webview(activity).getWebChromeClient().onShowFileChooser(view, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.INPUT_FILE_REQUEST_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", content.getType());

        Uri picked = Uri.parse("content://media/external/images/7");
        // A successful pick arrives as a one-element array holding the chosen address.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        // The second round reuses the first chooser intent to report a cancel, and the callback
        // must then get null rather than the earlier array.
        webview(activity).getWebChromeClient().onShowFileChooser(view, callback, null);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void backGoesBackInHistoryElseCloses() {
        // The on-screen back button first steps back in history and closes the screen only when
        // there is nothing left to go back to.
        WebViewActivity activity = openWithHistory();
        activity.findViewById(R.id.back).performClick();
        assertEquals(1, webview(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());

        WebViewActivity other = openWithHistory();
        // The hardware back key must behave the same way.
        pressBack(other);
        assertEquals(1, webview(other).getGoBackInvocations());
        assertFalse(other.isFinishing());
        pressBack(other);
        assertTrue(other.isFinishing());
    }

    /**
     * Two history entries allow exactly one step back, so the second press has to close the
     * screen.
     */
    private static WebViewActivity openWithHistory() {
        WebViewActivity activity = open("http://union.example/");
        webview(activity).pushEntryToHistory("http://union.example/");
        webview(activity).pushEntryToHistory("http://union.example/events");
        return activity;
    }

    /**
     * Sends both the down and the up event of one key press.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
