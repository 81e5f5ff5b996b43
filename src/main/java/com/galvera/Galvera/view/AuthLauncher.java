/*
 * Runs a browser-based authorize or connect step and reports its outcome once. startForResult
 * stores the listener in a static field and starts the activity. onCreate builds the start URL
 * from the intent extras, and its WebViewClient watches for navigation to redirect_uri. For AUTH,
 * the code from that redirect is traded for a token before the activity ends. Every exit goes
 * through end, which sets the result, finishes the activity and hands the result to the stored
 * listener.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.AppContext;
import com.galvera.Galvera.communication.api.ApiClient;
import com.galvera.Galvera.communication.api.JsonObjectResponseHandler;
import com.galvera.Galvera.config.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the server's sign-in page (AUTH) or connect page (ADD_CONNECTION) in a WebView and ends
 * when the page sends it to redirect_uri. Result codes: 0 canceled, 1 failed, 2 success; on AUTH's
 * success the extras carry "data", the token answer.
 */
public class AuthLauncher extends Activity {
    public enum AuthAction {
        AUTH, ADD_CONNECTION
    }

    /**
     * Only one listener is held, so a second startForResult before the first flow ends replaces
     * it.
     */
    private static ActivityResultListener pending;

    public static Intent createIntent(AuthAction action) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // Context, not from an Activity.
        return new Intent(AppContext.getContext(), AuthLauncher.class).putExtra("action", action.name())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void startForResult(Intent intent, ActivityResultListener listener) {
        pending = listener;
        AppContext.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String redirectUri = intent.getStringExtra("redirect_uri");
        // Any action other than AUTH, including a missing extra, is treated as ADD_CONNECTION.
        final boolean auth = AuthAction.AUTH.name().equals(intent.getStringExtra("action"));
        String url;
        if (auth) {
            url = ApiClient.buildUrl(ServerUrls.getUrl("kGalveraAuthorizeURLKey"), "client_id", intent.getStringExtra("client_id"));
            url = ApiClient.buildUrl(ApiClient.buildUrl(url, "redirect_uri", redirectUri), "response_type", "code");
        } else {
            // The service name becomes a path segment, for example base/connect/facebook, and the
            // next line adds the user's token.
            url = ApiClient.buildUrl(ServerUrls.getUrl("kGalveraConnectURLKey"), intent.getStringExtra("service"));
            url = ApiClient.buildUrl(url, "access_token", AccountManager.getSession().getAccessToken());
            url = ApiClient.buildUrl(url, "redirect_uri", redirectUri);
        }
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages other than the redirect load normally in the WebView. The check is a plain
                // string-prefix match.
                if (!url.startsWith(redirectUri)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                if (!auth) {
                    // For a connection, any error parameter means failure (1) and its absence
                    // means success (2). No data is returned either way.
                    end(uri.getQueryParameter("error") == null ? 2 : 1, null);
                } else if (uri.getQueryParameter("code") == null) {
                    end(1, null);
                } else {
                    exchange(uri.getQueryParameter("code"), intent, redirectUri);
                }
                // Returning true keeps the WebView from loading the redirect URI itself.
                return true;
            }
        });
        setContentView(web);
        web.loadUrl(url);
    }

    /** Trades the sign-in page's code for a token at the access-token URL. */
    private void exchange(String code, Intent intent, String redirectUri) {
        JSONObject json = new JSONObject();
        try {
            json.put("grant_type", "authorization_code").put("code", code).put("redirect_uri", redirectUri)
                    .put("client_id", intent.getStringExtra("client_id"))
                    .put("client_secret", intent.getStringExtra("client_secret"));
        } catch (JSONException e) {
        }
        ApiClient.request(ApiClient.RequestMethod.POST, ServerUrls.getUrl("kGalveraAccessTokenURLKey"), json,
                new JsonObjectResponseHandler() {
                    @Override
                    public void onSuccess(Object response) {
                        // The token answer goes back as JSON text in the "data" extra.
                        end(2, response.toString());
                    }

                    @Override
                    public void onProgress(long bytes) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Network, HTTP and parse errors all end the flow as failed (1).
                        end(1, null);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        end(0, null);
    }

    private void end(int resultCode, String data) {
        Intent result = new Intent();
        if (data != null) {
            result.putExtra("data", data);
        }
        setResult(resultCode, result);
        finish();
        // The listener is cleared before it is called. Each start therefore reports at most one
        // result, and a listener that starts a new flow keeps its new listener.
        ActivityResultListener listener = pending;
        pending = null;
        if (listener != null) {
            listener.onActivityResult(resultCode, result, result.getExtras());
        }
    }
}
