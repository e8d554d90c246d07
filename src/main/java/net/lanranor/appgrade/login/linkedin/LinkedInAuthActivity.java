/*
 * Signs a user in with LinkedIn OAuth 2 inside a WebView and saves the returned profile in shared
 * preferences. onCreate loads the authorization page and intercepts navigation to the configured
 * redirect URL. There it checks the state value, takes the authorization code and starts
 * PostRequestAsyncTask, which trades the code for an access token. On success that task starts
 * GetRequestAsyncTask, which reads mAccessToken, fetches the profile, writes its fields into the
 * current event's preferences and finishes with RESULT_OK. Failures go through showLinkedInError,
 * which finishes the activity and shows a toast.
 */
package net.lanranor.appgrade.login.linkedin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.SecureRandom;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.get.jsonresponse.LinkedInJson;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInAuthActivity extends AppCompatActivity {
    private static final String CLIENT_ID_PARAM = "client_id";
    private static final String STATE_PARAM = "state";
    private static final String REDIRECT_URI_PARAM = "redirect_uri";
    private static final String RESPONSE_TYPE_PARAM = "response_type";
    private static final String RESPONSE_TYPE_VALUE = "code";
    private static final String GRANT_TYPE_PARAM = "grant_type";
    private static final String GRANT_TYPE = "authorization_code";
    private static final String SECRET_KEY_PARAM = "client_secret";
    private static final String AUTHORIZATION_URL = "https://www.linkedin.com/uas/oauth2/authorization";
    private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/uas/oauth2/accessToken";
    /**
     * Field selector appended to PERSON_GET_URL. It asks for the profile fields that
     * GetRequestAsyncTask stores, and format=json makes the body parseable by Gson into
     * LinkedInJson.
     */
    private static final String PERSON_PARAMS =
            "~:(first-name,last-name,email-address,headline,positions,picture-url,summary,public-profile-url)?format=json";
    private static final String PERSON_GET_URL = "https://api.linkedin.com/v1/people/";
    // Unguessable value echoed back by the OAuth redirect to reject forged callbacks
    private static final String STATE = "linkedin" + Long.toHexString(new SecureRandom().nextLong());
    /**
     * These three strings are loaded from resources in onCreate and must be set before either URL
     * builder runs.
     */
    private String redirectUrl;
    private String secretKey;
    private String apiKey;
    private WebView webView;
    /**
     * Starts empty. PostRequestAsyncTask writes it from its background thread and
     * GetRequestAsyncTask reads it, so the profile request must only start after the token
     * exchange succeeds.
     */
    private String mAccessToken = "";
    /**
     * The field is replaced when the redirect is intercepted, so onPageFinished acts on whichever
     * dialog is current.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_auth_linkedin);

        apiKey = ResourceManager.getString(R.string.linkedin_api_key);
        secretKey = ResourceManager.getString(R.string.linkedin_secret_key);
        redirectUrl = ResourceManager.getString(R.string.linkedin_redirect_url);

        bindViews();

        webView.requestFocus(View.FOCUS_DOWN);

        // Shown until the first page of the authorization flow finishes loading.
        mProgressDialog = ProgressDialog.show(
                LinkedInAuthActivity.this, "",
                ResourceManager.getString(R.string.loading_message),
                true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismissal is skipped once the activity is finishing or when no dialog is
                // showing.
                if (mProgressDialog != null && mProgressDialog.isShowing() &&
                        !isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL starting with redirectUrl, whatever its query, is handled here and never
                // loaded. Returning false for other URLs lets the WebView load them normally.
                if (url.startsWith(redirectUrl)) {
                    Uri uri = Uri.parse(url);
                    String returnedState = uri.getQueryParameter(STATE_PARAM);

                    // A missing or different state ends the flow with a toast and never starts the
                    // token exchange.
                    if (returnedState == null || !returnedState.equals(STATE)) {
                        Toast.makeText(
                                LinkedInAuthActivity.this,
                                ResourceManager.getString(R.string.linkedin_auth_error),
                                1
                        ).show();
                        finish();
                        return true;
                    }

                    String authorizationCode = uri.getQueryParameter("code");

                    // When the redirect has no code parameter, the activity closes with no toast
                    // and no result set.
                    if (authorizationCode == null) {
                        finish();
                        return true;
                    }

                    String accessTokenUrl = getAccessTokenUrl(authorizationCode);

                    // The exchange runs off the UI thread, and a new progress dialog covers it.
                    new PostRequestAsyncTask().execute(accessTokenUrl);

                    mProgressDialog = ProgressDialog.show(
                            LinkedInAuthActivity.this, "",
                            ResourceManager.getString(R.string.loading_message),
                            true);

                    return true;
                }

                return false;
            }
        });

        String authorizationUrl = getAuthorizationUrl();

        webView.loadUrl(authorizationUrl);
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.linkedin_webview);
    }

    private String getAccessTokenUrl(String code) {
        // Every parameter is sent in the query string of the POST, and the values are appended as
        // they are, so they must not need URL encoding. For the code abc the URL continues
        // ?grant_type=authorization_code&code=abc&client_id=…
        return RestManager.serverUrl(ACCESS_TOKEN_URL) +
                '?' +
                GRANT_TYPE_PARAM + '=' + GRANT_TYPE +
                "&code=" + code +
                '&' + CLIENT_ID_PARAM + '=' + apiKey +
                '&' + REDIRECT_URI_PARAM + '=' + redirectUrl +
                '&' + SECRET_KEY_PARAM + '=' + secretKey;
    }

    /**
     * The state is included so LinkedIn echoes it on the redirect for the check in
     * shouldOverrideUrlLoading.
     */
    private String getAuthorizationUrl() {
        return RestManager.serverUrl(AUTHORIZATION_URL) +
                '?' + RESPONSE_TYPE_PARAM + '=' + RESPONSE_TYPE_VALUE +
                '&' + CLIENT_ID_PARAM + '=' + apiKey +
                '&' + STATE_PARAM + '=' + STATE +
                '&' + REDIRECT_URI_PARAM + '=' + redirectUrl;
    }

    private class PostRequestAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // With no URL the task returns false without a toast, and onPostExecute then does
            // nothing.
            if (params.length > 0) {
                String url = params[0];

                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(url);

                try {
                    HttpResponse response = httpclient.execute(httpPost);
                    if (response != null) {
                        // Only a 200 body is parsed; any other status falls through to
                        // showLinkedInError.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String result = EntityUtils.toString(response.getEntity());
                            JSONObject jsonObject = new JSONObject(result);
                            int expiresIn;
                            if (jsonObject.has("expires_in")) {
                                expiresIn = jsonObject.getInt("expires_in");
                            }
                            else {
                                expiresIn = 0;
                            }

                            String accessToken;
                            if (jsonObject.has("access_token")) {
                                accessToken = jsonObject.getString("access_token");
                            }
                            else {
                                accessToken = null;
                            }

                            // A token is accepted only when access_token is present and expires_in
                            // is positive. For example, {"access_token":"t","expires_in":0} is
                            // rejected. The expiry itself is not kept.
                            if (expiresIn > 0 && accessToken != null) {
                                mAccessToken = accessToken;
                                return true;
                            }
                        }
                    }
                    // Reached for a null response, a non-200 status or a rejected token body.
                    showLinkedInError();
                }
                catch (IOException e) {
                    showLinkedInError();
                }
                catch (ParseException e) {
                    showLinkedInError();
                }
                catch (JSONException e) {
                    showLinkedInError();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean hasAccessToken) {
            // On failure the activity has already been finished by showLinkedInError.
            if (hasAccessToken) {
                new GetRequestAsyncTask().execute(RestManager.serverUrl(PERSON_GET_URL) + PERSON_PARAMS);
            }
        }
    }

    private class GetRequestAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            if (params.length > 0) {
                String url = params[0];

                HttpClient httpclient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(url);

                // The header uses the token stored by PostRequestAsyncTask.
                httpGet.addHeader("Authorization", "Bearer " + mAccessToken);

                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    if (response != null) {
                        if (response.getStatusLine().getStatusCode() == 200) {

                            String result = EntityUtils.toString(response.getEntity());
                            Gson gson = new Gson();
                            LinkedInJson json = gson.fromJson(result, LinkedInJson.class);

                            // The preference file name comes from ResourceManager for the current
                            // event slug, so each event keeps its own LinkedIn data.
                            String prefName = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
                            SharedPreferences.Editor userData = AppgradeApplication.getContext()
                                    .getSharedPreferences(prefName, Context.MODE_PRIVATE)
                                    .edit();
                            userData.putString("login_linkedin_name", json.firstName + " " + json.lastName);
                            // The summary is stored when non-empty; otherwise the headline is
                            // stored.
                            userData.putString("login_linkedin_info", (!TextUtils.isEmpty(json.summary))
                                    ? json.summary : json.headline);
                            userData.putString("login_linkedin_email", json.emailAddress);
                            userData.putString("login_linkedin_profileurl", json.publicProfileUrl);

                            // Only the first position is used. When there are none, the job title
                            // and company keys keep whatever they held before. The company key is
                            // also left unchanged when that position has no company.
                            if (json.positions._total > 0) {
                                LinkedInJson.Values values = json.positions.values.get(0);

                                userData.putString("login_linkedin_job_title", values.title);
                                if (values.company != null) {
                                    userData.putString("login_linkedin_company", values.company.name);
                                }
                            }

                            // commit writes synchronously, so the data is saved before RESULT_OK
                            // reaches the caller.
                            userData.commit();
                            return true;
                        }

                        // A non-200 status ends the flow with the error toast.
                        showLinkedInError();
                    }
                }
                catch (IOException e) {
                    showLinkedInError();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The intent that started this activity is returned as the result.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * This is called from background threads, so the toast is posted to the UI thread. It uses the
     * application context, so it can still show after finish.
     */
    private void showLinkedInError() {
        finish();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        getApplicationContext(),
                        ResourceManager.getString(R.string.linkedin_auth_error),
                        1
                ).show();
            }
        });
    }
}
