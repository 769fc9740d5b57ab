/*
 * Shows a web page in a WebView, optionally behind a login, and routes in-page links by type: mail
 * and phone links go to other apps, and document links are wrapped in an online document viewer.
 * onCreate reads title, url, protected and scrap from the launching Intent, then loads the page
 * directly, appends stored credentials as query parameters, or shows a credentials dialog when
 * none are stored. Dialog logins are checked on a worker thread with an HTTP GET, and results
 * return to the main thread as Handler message codes that pick the next step: reload, re-prompt or
 * the forgot-password page. With the scrap extra, the page is parsed with Jsoup instead of shown,
 * its first heading is saved as an emergency number, and the activity finishes. File inputs on the
 * page open an image chooser whose pick is handed back through onActivityResult.
 */
package com.quamelia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.quamelia.entity.Screen;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.ConversionUtils;
import com.quamelia.utils.StringUtils;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebViewActivity extends BasicActivity {

    @InjectView(R.id.webview)
    WebView webview;
    @InjectView(R.id.pBar)
    ProgressBar pBar;


    /**
     * Target of the WebView; onCreate may append login query parameters to it, and
     * authenticationFailed replaces it with the forgot-password address, so later logins build on
     * whatever value it holds then.
     */
    private String url;
    /**
     * Set in onCreate when the Intent carries a scrap key, whatever its value; makes the login
     * paths fetch and parse the page instead of displaying it.
     */
    private boolean shouldScrapForPhone;
    /**
     * Counts wrong-credential replies in this activity instance; authenticationFailed uses it to
     * choose between re-prompting and the forgot-password page.
     */
    private int nbrAttempts;
    /**
     * Created during field initialization, so it is bound to the looper of the thread building the
     * activity, which lets worker threads hand results to the UI by code: 1 login accepted, 2
     * wrong credentials, 3 request failed, 100 phone number saved, 200 scraping failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code marks the end of background work, so the spinner is hidden first; an
            // unlisted code does nothing more.
            pBar.setVisibility(View.GONE);
            if (msg.what == 3)
                couldNotAuthenticate();
            else if (msg.what == 2)
                authenticationFailed();
            else if (msg.what == 1)
                authenticationOK();
            else if (msg.what == 100)
                phoneNumberScraped();
            else if (msg.what == 200)
                finish();
        }
    };

    @Override
    protected boolean hasData() {
        return true;
    }

    @Override
    protected void setupData(String resource) {

    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    /**
     * Pending WebView file-chooser callback; set in onShowFileChooser, then consumed and cleared
     * in onActivityResult so each request is answered at most once.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;

    /**
     * Ties the chooser started in onShowFileChooser to its result in onActivityResult.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final String TAG = WebViewActivity.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.inject(this);

        // getExtras is dereferenced directly, so the launching Intent must carry extras; the title
        // is also needed later by the login code.
        String title = getIntent().getExtras().getString("title");
        url = getIntent().getExtras().getString("url");
        Button btnBack = findViewById(R.id.back);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Places the back button 160 pixels left of the display's right edge; on a 1080-pixel-wide
        // screen it lands at x = 920.
        btnBack.setX(width - 160);

        boolean isProtected = getIntent().getExtras().getBoolean("protected");
        if (getIntent().getExtras().containsKey("scrap"))
            shouldScrapForPhone = true;

        getSupportActionBar().setTitle(title);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new RegistrationWebChromeClient());
        webview.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                pBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The tests run in order, so a mailto link never reaches the document checks;
                // returning true below means the WebView does not load the link itself, either
                // because another app took it or because loadUrl was called here.
                if (url.startsWith("mailto")) {
                    startEmail(url);

                } else if (url.startsWith("tel")) {
                    callPhone(url);

                } else if (url.toLowerCase().endsWith("pdf")) {
                    try {
                        url = "https://drive.google.com/viewerng/viewer?url=" + URLEncoder.encode(url, "UTF-8");
                        view.loadUrl(url);
                    } catch (Exception e) {
                        Crashlytics.log("Error Loading PDF : " + url );
                        // Returning false lets the WebView load the unwrapped link itself.
                        return false;
                    }
                } else if (url.toLowerCase().endsWith("docx") || url.toLowerCase().endsWith("doc")) {
                    try {
                        url = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
                        view.loadUrl(url);
                    } catch (Exception e) {
                        Crashlytics.log("Error Loading DOCX : " + url );
                        return false;
                    }
                } else if (url.toLowerCase().endsWith("xlsx") || url.toLowerCase().endsWith("xls")) {
                    try {
                        url = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
                        view.loadUrl(url);
                    } catch (Exception e) {
                        Crashlytics.log("Error Loading XLSX : " + url );
                        return false;
                    }
                } else {
                    // Any other link stays in this WebView rather than going to a browser.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        if (isProtected) {
            //protected with username & password
            if (isCredentialAvailable()) {
                AppPreferences preferences = new AppPreferences(this);
                // URI-encoded so characters such as & or spaces in the username cannot break the
                // query string.
                String username = Uri.encode(preferences.getUsername());
                if ("longislandarealocal".equalsIgnoreCase("AMFA")) {
                    String password = StringUtils.getMD5(preferences.getPassword());

                    url = url + "?action=applogin&username=" + username + "&password=" + password;
                }

                if ("longislandarealocal".equalsIgnoreCase("aeu")) {

                    // Starts the member-group lookup when the Drive host appears at an index above
                    // 0; its result decides in openDriveForExecutiveBoard whether url is reloaded
                    // or replaced by the member page.
                    if (url.indexOf("drive.google.com") > 0) {
                        getMemberInfo.execute();

                    }

                } else if ("longislandarealocal".equalsIgnoreCase("PIIERS")) {
                    String password;
                    String clientName;
                    // This title gets the raw stored password with client=wscff; any other title
                    // gets its MD5 with client=other.
                    if (title.equals("WSCFF Users")) {
                        clientName = "wscff";
                        password = preferences.getPassword();

                    } else {
                        clientName = "other";
                        password = StringUtils.getMD5(preferences.getPassword());
                    }
                    url = url + "?action=applogin&username=" + username + "&password=" + password + "&client=" + clientName;

                } else if ("longislandarealocal".equalsIgnoreCase("ibew8")) {
                    String password = preferences.getPassword();
                    // Appended with &, so url must already hold a query string; the stored
                    // password is sent as is.
                    url = url + "&action=applogin&username=" + username + "&password=" + password;
                } else {
                    // Default format: MD5 of the stored password, plus the registration ID as
                    // deviceID when one is stored.
                    String deviceID = preferences.getRegId();
                    String password = StringUtils.getMD5(preferences.getPassword());

                    // getRegId must not return null here; an empty ID drops the deviceID
                    // parameter.
                    if (deviceID.length() > 0) {
                        // grievtrac URLs take the login as the first query parameter

                        if (url.indexOf("grievtrac") > 0) {
                            url = url + "?action=applogin&username=" + username + "&password=" + password +
                                    "&deviceID=" + deviceID;

                        } else {
                            // Other addresses are expected to carry a query already, so the login
                            // is added with &.
                            url = url + "&action=applogin&username=" + username + "&password=" + password +
                                    "&deviceID=" + deviceID;
                        }

                    } else {
                        url = url + "&action=applogin&username=" + username + "&password=" + password;
                    }
                }

                // In scrap mode the authenticated page is parsed off-screen and never shown.
                if (shouldScrapForPhone)
                    scrapForPhone(url);
                else
                    webview.loadUrl(url);
            } else {
                promptForCredentials();
            }
        } else {

            // Unlike the link interceptor, these checks are case-sensitive and cover just the
            // listed spellings, so a.pDf or a.DOC load as they are, and Excel links are not
            // wrapped here.
            if (url.endsWith("pdf") || url.endsWith("PDF") || url.endsWith("Pdf")) {
                try {
                    url = "https://drive.google.com/viewerng/viewer?url=" + URLEncoder.encode(url, "UTF-8");

                } catch (Exception e) {
                    Crashlytics.log("Error Loading PDF : " + url );
                    e.printStackTrace();
                }
            }
            // A rewritten .pdf address still ends in its encoded name, which ends in pdf or PDF,
            // not doc, so at most one wrap applies.
            if (url.endsWith("docx") || url.endsWith("Docx") || url.endsWith("doc")) {
                try {
                    url = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");

                } catch (Exception e) {
                    Crashlytics.log("Error Loading PDF : " + url );
                    e.printStackTrace();
                }
            }


            webview.loadUrl(url);

            // Zoom controls are enabled only for unprotected pages.
            webview.getSettings().setBuiltInZoomControls(true);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other requests, or arriving when no chooser callback is pending, go to the
        // superclass.
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        // Stays null on cancel or an empty result, and passing null tells the WebView no file was
        // chosen.
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                // With no returned Intent, falls back to mCameraPhotoPath if it holds a path.
                if (mCameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        // Cleared after use because the WebView expects one answer per chooser request.
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;

    }


    /**
     * setCancelable(false) blocks back and outside taps, so the user must press OK, which starts
     * checkForAuthentication, or Cancel, which closes the activity.
     */
    private void promptForCredentials() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Members Only Area");

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_credentials, null);

        builder.setView(view);

        final EditText etUsername = view.findViewById(R.id.etUsername);
        final EditText etPassword = view.findViewById(R.id.etPassword);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                checkForAuthentication(username, password);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebViewActivity.this.finish();
            }
        });

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Builds the login URL in the same formats as onCreate and loads or scrapes it; called from
     * authenticationOK with the values just stored, and the hashing branches take the MD5 here, so
     * callers pass the plain password.
     */
    private void tryLoadingUrl(String username, String password) {
        String authenticatedUrl;
        if ("longislandarealocal".equalsIgnoreCase("PIIERS")) {

            String clientName;
            if (getIntent().getExtras().getString("title").equals("WSCFF Users")) {
                clientName = "wscff";
            } else {
                clientName = "other";
                password = StringUtils.getMD5(password);
            }
            // Trimmed before encoding, so leading or trailing spaces typed in the dialog are
            // dropped.
            authenticatedUrl = url + "?action=applogin&username=" + Uri.encode(username.trim())
                    + "&password=" + password.trim() + "&client=" + clientName.trim();
        } else if ("longislandarealocal".equalsIgnoreCase("ibew8"))
            authenticatedUrl = url + "&action=applogin&username=" + Uri.encode(username.trim()) + "&password=" + password.trim();
        else {
            password = StringUtils.getMD5(password);
            authenticatedUrl = url + "&action=applogin&username=" + Uri.encode(username.trim()) + "&password=" + password.trim();
        }

        if (shouldScrapForPhone)
            scrapForPhone(authenticatedUrl);
        else
            webview.loadUrl(authenticatedUrl);
    }

    /**
     * Sends the login on a worker thread and reports back only by Handler code, since views must
     * not be touched off the main thread; a reply is a rejection only when it contains both
     * errortext and <b>Incorrect, and any other reply counts as accepted.
     */
    private void checkForAuthentication(final String username, final String password) {
        pBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            public void run() {
                super.run();
                String authenticatedUrl;
                if ("longislandarealocal".equalsIgnoreCase("PIIERS")) {


                    if (getIntent().getExtras().getString("title").equals("WSCFF Users")) {
                        String clientName = "wscff";
                        authenticatedUrl = url + "?action=applogin&username=" + Uri.encode(username.trim())
                                + "&password=" + password.trim() + "&client=" + clientName;
                    } else {
                        String clientName = "other";
                        authenticatedUrl = url + "?action=applogin&username=" + Uri.encode(username.trim())
                                + "&password=" + password.trim() + "&client=" + clientName;
                    }

                } else if ("longislandarealocal".equalsIgnoreCase("ibew8")) {
                    authenticatedUrl = url + "&action=applogin&username=" + Uri.encode(username.trim()) + "&password=" + password.trim();
                } else {
                    String md5password = StringUtils.getMD5(password);
                    authenticatedUrl = url + "&action=applogin&username=" + Uri.encode(username.trim()) + "&password=" + md5password.trim();
                }

                // DefaultHttpClient blocks until the reply arrives, which is why this runs on the
                // worker thread.
                HttpGet getRequest = new HttpGet(authenticatedUrl);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = client.execute(getRequest);
                    String response = ConversionUtils.convertStreamToString(httpResponse.getEntity().getContent());

                    if (response.contains("errortext")
                            && response.contains("<b>Incorrect"))
                        handler.sendEmptyMessage(2);
                    else {
                        // Credentials are stored as typed before code 1 is sent, because
                        // authenticationOK reads them back from preferences to build the final
                        // URL.
                        AppPreferences preferences = new AppPreferences(getApplicationContext());
                        preferences.updateUsernamePassword(username, password);
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or read errors send code 3, which re-prompts without counting a
                    // failed attempt.
                    WebViewActivity.this.handler.sendEmptyMessage(3);
                }

            }

        };
        thread.start();
    }

    /**
     * Sends the email in a first GET, reads the winner field from its JSON reply, calls the second
     * endpoint with it, loads that address in the WebView and saves the winner; a failed second
     * call still continues, while a failed first call or a reply without winner sends code 3.
     */
    private void saveEmail(final String email) {
        pBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            public void run() {
                super.run();
                String authenticatedUrl;

                authenticatedUrl = "http://apps.vendor.example/clients/giveaway/giveaway.php?appid=APP_ID_PLACEHOLDER&email="+email+"&devicetoken=blah&winner=N";

                HttpGet getRequest = new HttpGet(authenticatedUrl);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = client.execute(getRequest);
                    String response = ConversionUtils.convertStreamToString(httpResponse.getEntity().getContent());

                    JSONObject object = new JSONObject(response);
                    String winner = object.getString("winner");

                    final String urlstring = "http://apps.vendor.example/clients/giveaway/giveaway2.php?appid=APP_ID_PLACEHOLDER&winner="+winner;
                    HttpGet getRequest2 = new HttpGet(urlstring);
                    HttpClient client2 = new DefaultHttpClient();
                    try {
                        client2.execute(getRequest2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WebViewActivity.this.handler.sendEmptyMessage(3);
                    }
                    WebViewActivity.this.webview.loadUrl(urlstring);
                    AppPreferences preferences = new AppPreferences(getApplicationContext());
                    preferences.setWinnerValue(winner);
                } catch (Exception e) {
                    e.printStackTrace();
                    WebViewActivity.this.handler.sendEmptyMessage(3);
                }

            }

        };
        thread.start();
    }


    private void authenticationOK() {
        AppPreferences preferences = new AppPreferences(this);
        String username = preferences.getUsername();
        String password = preferences.getPassword();
        tryLoadingUrl(username, password);
    }

    /**
     * First wrong reply: nbrAttempts becomes 1 and the dialog returns; second: it becomes 2,
     * passes the > 1 test, and url is replaced by the forgot-password address and shown, so later
     * logins in this instance build on that address.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        nbrAttempts += 1;
        if (nbrAttempts > 1) {
            url = Screen.getForgotPasswordUrl();
            webview.loadUrl(url);
        } else
            promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    private void startEmail(String url) {
        try {
            // ACTION_SENDTO with the mailto URI opens a mail app; if none exists startActivity
            // throws, and the catch turns that into a toast.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse(url));
            startActivity(mailIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Sorry, no email client found", Toast.LENGTH_LONG).show();
        }
    }

    private void callPhone(String url) {
        try {
            // ACTION_CALL dials directly and needs the CALL_PHONE permission; any exception,
            // including one from a missing grant, ends in the same toast.
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse(url));
            startActivity(phoneIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Sorry, no dialer application found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through WebView history before leaving the activity.
        if (webview.canGoBack()) {
            webview.goBack();
        } else
            super.onBackPressed();
    }

    /**
     * Parses the page with Jsoup on a worker thread and keeps the first h1's inner HTML minus its
     * first four characters, so abcd5550100 stores 5550100; no h1, a heading under four characters
     * or a network error sends 200, which finishes without a result, while success sends 100 so
     * phoneNumberScraped returns RESULT_OK.
     */
    private void scrapForPhone(final String url) {
        Thread thread = new Thread() {
            public void run() {
                super.run();
                try {
                    Document doc = Jsoup.connect(url).get();
                    Elements elements = doc.select("h1");
                    String phoneNumber = elements.get(0).html();
                    AppPreferences preferences = new AppPreferences(WebViewActivity.this);
                    preferences.setEmergencyContactNumber(phoneNumber.substring(4));
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(200);
                }
            }
        };
        thread.start();
    }

    private void phoneNumberScraped() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler; with no history it finishes the activity
     * directly instead of going through onBackPressed.
     */
    public void onBack(View v) {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            this.finish();
        }
    }

    /**
     * An AsyncTask instance runs once, so a second execute on this field would throw
     * IllegalStateException; onCreate starts it at most once per activity.
     */
    private AsyncTask<Void, Void, String> getMemberInfo = new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... params) {

            AppPreferences prefs = new AppPreferences(getApplicationContext());

            HttpClient client = new DefaultHttpClient();
            String url = "https://www.union.example/app/user.cfm?action=applogin&username=%s&password=%s";
            url = String.format(url, Uri.encode(prefs.getUsername()), StringUtils.getMD5(prefs.getPassword()));
            HttpGet get = new HttpGet(url);
            String group = null;
            try {
                HttpResponse response = client.execute(get);
                String contents =
                        ConversionUtils.convertStreamToString(response.getEntity().getContent());

                // The group is the text from the last | to the end, bar included: a reply ending
                // in 12|Executive Board gives |Executive Board; with no |, lastIndexOf returns -1,
                // substring throws and group stays null.
                int pos = contents.lastIndexOf('|');
                group = contents.substring(pos);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log("Unable to fetch member group");
                Crashlytics.logException(e);
            }

            return group;
        }

        @Override
        protected void onPostExecute(String group) {
            super.onPostExecute(group);

            // onPostExecute runs on the main thread, so the WebView may be used here.
            openDriveForExecutiveBoard(group);

        }
    };

    private void openDriveForExecutiveBoard(String group) {

        String searchterm = "executive";

        // A null group maps to -1; a found group begins with |, so executive in it sits at index 1
        // or later, and |executive board gives 1, which passes pos > 0.
        int pos = group == null ? -1 : group.toLowerCase().indexOf(searchterm);

        if (pos > 0) {

            // Members of that group get the original url.
            webview.loadUrl(url);

        } else {

            Toast.makeText(this, "Sorry, Only Members of the Executive Board can access the Google Drive.", Toast.LENGTH_LONG).show();

            AppPreferences prefs = new AppPreferences(getApplicationContext());

            // Everyone else gets a toast and the member portal, logged in with the stored username
            // and the MD5 of the stored password.
            String newUrl = "https://www.union.example/index_app.cfm/zone=/portal/member_main.cfm?action=applogin&username=%s&password=%s";
            newUrl = String.format(newUrl, Uri.encode(prefs.getUsername()),
                    StringUtils.getMD5(prefs.getPassword()));

            webview.loadUrl(newUrl);

        }

    }


    /**
     * Answers page file inputs with a system chooser limited to openable image content; the pick
     * comes back in onActivityResult.
     */
    private class RegistrationWebChromeClient extends WebChromeClient {


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {

            // Double check that we don't have any existing callbacks
            if (mFilePathCallback != null) {
                // An earlier unanswered request gets null before the new one is taken, since the
                // WebView waits for each callback.
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;


            // Empty array: the chooser offers the content picker alone, with no extra initial
            // intents.
            intentArray = new Intent[0];


            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            // True tells the WebView the callback will be invoked later, from onActivityResult.
            return true;
        }
    }

}
