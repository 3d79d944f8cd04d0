/*
 * Wraps real-name verification in two operations. requestState passes the proxy's access key, id
 * and game id to a service call. showPanel opens a full-screen dialog that loads a web page with
 * those same three values appended as query parameters. The compat proxy supplies all three values
 * and can be replaced before either call. The dialog is kept in a field so that closePanel can
 * dismiss it, and every dismissal, whether by back button, cancel or closePanel, reaches the panel
 * listener's onClose.
 */
package com.syvitia.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.service.IGGRealNameVerificationService;

/**
 * {@link IGGRealNameVerification} support function for: <br>
 * 1. Check user's Real-Name Verification status <br>
 * 2. Pop up Real Name Verification panel <br>
 */
public class IGGRealNameVerification {
    private static final String TAG = "RealNameVerification";
    /**
     * Used until setRealNameVerificationCompatProxy replaces it; both requestState and showPanel
     * read their values from whichever proxy is set at call time.
     */
    private IGGRealNameVerificationCompatProxy compatProxy = new DefaultRealNameVerificationCompatProxy();
    /**
     * Holds the dialog from the latest showPanel call, so closePanel only affects that one.
     */
    private RealNameVerificationDialog verificationDialog;

    /**
     * Set the IGGRealNameVerificationCompatProxy
     *
     * @param compatProxy IGGRealNameVerificationCompatProxy
     */
    public void setRealNameVerificationCompatProxy(IGGRealNameVerificationCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * Check user's Real-Name Verification status.
     *
     * @param verificationStateListener
     */
    public void requestState(final IGGVerificationStateListener verificationStateListener) {
        IGGRealNameVerificationService service = new IGGRealNameVerificationService();
        service.requestState(compatProxy.getAccessKey(),
                compatProxy.getIGGId(),
                compatProxy.getGameId(),
                verificationStateListener);
    }

    /**
     * Pop up the RealNameVerification panel.
     *
     * @param activity
     * @param panelListener
     */
    public void showPanel(Context activity, final IGGVerificationPanelListener panelListener) {
        verificationDialog = new RealNameVerificationDialog(activity);
        // This must come before loadPanel, because show triggers onCreate and its setContentView,
        // after which a window feature can no longer be requested.
        verificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verificationDialog.setCancelable(true);
        verificationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (panelListener != null) {
                    panelListener.onClose();
                }
            }
        });
        // The three values are stored before show is called, because onCreate, which runs during
        // the first show, builds the page address from them.
        verificationDialog.loadPanel(compatProxy.getAccessKey(),
                compatProxy.getIGGId(),
                compatProxy.getGameId());
    }

    /**
     * Close the RealNameVerification panel.
     */
    public void closePanel() {
        if (verificationDialog != null && verificationDialog.isShowing()) {
            verificationDialog.dismiss();
        }
    }


    private static final class RealNameVerificationDialog extends Dialog implements View.OnClickListener {
        private ProgressBar progressBar;
        private WebView webView;
        private RelativeLayout backButton;
        private String accessKey, iggId, gameId;

        public RealNameVerificationDialog(Context context) {
            // The plain platform Theme makes the panel full screen. The cast requires an Activity
            // context, so showPanel must be given an Activity.
            super(context, android.R.style.Theme);
            setOwnerActivity((Activity) context);
        }

        protected RealNameVerificationDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.real_name_verification_panel);

            backButton = findViewById(R.id.rl_back);
            progressBar = findViewById(R.id.pb_web_content_load_progress);
            webView = findViewById(R.id.wv_auth_content);

            backButton.setOnClickListener(this);

            webView.getSettings().setJavaScriptEnabled(true);
            // Every link is loaded in the same WebView and true is returned, so navigation stays
            // inside the panel instead of opening another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden. Any lower value makes it visible again and updates
                    // it, so a new page load shows progress again.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

            // The three stored values are concatenated into the query as they are.
            webView.loadUrl("https://verify.sdk-service.example/cn/user?"
                    + "signed_key=" + accessKey
                    + "&m_id=" + iggId
                    + "&g_id=" + gameId);
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        public void loadPanel(String accessKey, String iggId, String gameId) {
            this.accessKey = accessKey;
            this.iggId = iggId;
            this.gameId = gameId;
            show();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Dismissing here fires the listener set in showPanel, so the back button also ends in
            // onClose.
            if (id == R.id.rl_back) {
                this.dismiss();
            }
        }
    }
}
