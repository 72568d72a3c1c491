/*
 * Shows share and sign-in options and reports each service's status. onCreate takes the singleton
 * helpers for the Facebook session, Instagram and Gmail, and sends clicks on the social rows to
 * onClick. Clicking Facebook creates a CallbackManager and registers this activity as the login
 * callback. Activity results are forwarded to that manager, which reports back through onSuccess,
 * onError or onCancel. onResume refreshes the status text every time the screen returns.
 */
package com.cyritro.countdown.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyritro.countdown.R;
import com.cyritro.countdown.social.FacebookSession;
import com.cyritro.countdown.social.GmailShare;
import com.cyritro.countdown.social.InstagramShare;

public class SocialLogins extends AppCompatActivity implements View.OnClickListener, FacebookCallback<LoginResult> {

    private InstagramShare instagramHelper;

    private FacebookSession facebookSession;

    private GmailShare gmailHelper;

    /**
     * Created only when the Facebook row is clicked; onActivityResult forwards a result only
     * once it exists.
     */
    private CallbackManager callbackManager;

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        // The dialog shows the login error's localized message; its single neutral button only
        // dismisses it.
        new AlertDialog.Builder(this)
            .setTitle(R.string.facebook_login_error)
            .setMessage(error.getLocalizedMessage())
            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            })
            .show();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The session keeps the result, and onResume later checks isLoggedIn to show the green
        // signed-in text.
        facebookSession.setLoginResult(loginResult);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded after super, which is how the login result reaches
        // this activity's callbacks; before a Facebook click there is no manager to forward to.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.socialFacebook:
                LoginManager.getInstance().b();
                this.loginWithFacebook();
                break;
            case R.id.socialInstagramm:
                if (instagramHelper.isInstalled(this)) {
                    instagramHelper.share(this);
                }
                break;
            case R.id.socialEmail:
                if (gmailHelper.isInstalled()) {
                    gmailHelper.share();
                }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_social_logings);

        this.facebookSession = FacebookSession.getInstance();
        this.instagramHelper = InstagramShare.getInstance();
        this.gmailHelper = GmailShare.getInstance();
        // The Gmail helper is given this activity, and it is the only helper bound to the activity
        // at creation.
        gmailHelper.setActivity(this);

        setupClickListeners();
    }

    private void setupClickListeners() {
        findViewById(R.id.socialFacebook).setOnClickListener(this);
        findViewById(R.id.socialTwitter).setOnClickListener(this);
        findViewById(R.id.socialGoogle).setOnClickListener(this);
        findViewById(R.id.socialInstagramm).setOnClickListener(this);
        findViewById(R.id.socialEmail).setOnClickListener(this);
        // The email row is wired but then hidden, so its click is unreachable while it stays
        // hidden.
        findViewById(R.id.socialEmail).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The text changes only when a session exists; otherwise the layout's default description
        // stays.
        if (facebookSession.isLoggedIn()) {
            ((TextView) findViewById(R.id.socialFacebookDesc)).setTextColor(getResources().getColor(R.color.tadGreen));
            ((TextView) findViewById(R.id.socialFacebookDesc)).setText(R.string.share_facebook_des_logged);
        }

        // Instagram and Gmail rows switch between installed and not-installed texts, and only the
        // installed state turns green.
        if (instagramHelper.isInstalled(this)) {
            ((TextView) findViewById(R.id.socialInstagrammDesc)).setText(R.string.share_instagram_desc_installed);
            ((TextView) findViewById(R.id.socialInstagrammDesc)).setTextColor(getResources().getColor(R.color.tadGreen));
        } else {
            ((TextView) findViewById(R.id.socialInstagrammDesc)).setText(R.string.share_instagram_desc_not_installed);
        }

        if (gmailHelper.isInstalled()) {
            ((TextView) findViewById(R.id.socialEmailDescription)).setText(R.string.share_gmail_installed);
            ((TextView) findViewById(R.id.socialEmailDescription)).setTextColor(getResources().getColor(R.color.tadGreen));
        } else {
            ((TextView) findViewById(R.id.socialEmailDescription)).setText(R.string.share_gmail_not_installed);
        }
    }

    private void loginWithFacebook() {
        // A fresh manager is created on every click, replacing any earlier one. This activity is
        // registered both with LoginManager and as the session's callback.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance()
            .registerCallback(callbackManager, this);

        facebookSession.setCallback(this);
    }


}
