/*
 * Shows the privacy policy page bundled in the app's raw resources in a WebView, inside the shared
 * navigation layout inherited from NavigationViewActivity. Errors while loading appear as short
 * toasts, and every link opens in the same WebView. The timer and volume controls inherited from
 * the parent open the parent's dialogs. Back starts MainActivity instead of returning to the
 * previous screen.
 */
package com.rensafen.indiafmradio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.utils.AppUtils;

public class PrivacyPolicyActivity extends NavigationViewActivity implements View.OnClickListener {

    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empties the parent's content slot before inflating, so this layout replaces what the
        // parent put there instead of being added after it.
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.activity_privacy_policy, contentView);

        // Captured so the anonymous WebViewClient below can pass the activity as the Toast
        // context, because inside the client "this" refers to the client.
        final Activity activity = this;
        mWebview  = findViewById(R.id.webview);
        mWebview .getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The newer error callback forwards to this one, so whichever callback the
                // platform calls, the user sees the description text.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the URL in the same view and returns true, so the WebView handles the
                // navigation itself and does not pass the link to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // The android_res URL scheme reads the page from the app's own resources, so no network
        // access is needed.
        mWebview.loadUrl("file:///android_res/raw/privacy_policy.html");

        // timer and volume belong to the parent activity, and their clicks are routed to onClick
        // below.
        timer.setOnClickListener(this);
        volume.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() has already finished this screen at this point. CLEAR_TOP brings
        // forward an existing MainActivity in the task and removes the activities above it.
        Intent intent = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        AppUtils.animateTransition(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.timer:
                timerDialog();
                break;

            case R.id.volume:
                showVolumeControl();
                break;

        }
    }
}
