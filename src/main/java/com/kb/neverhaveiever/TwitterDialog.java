/*
 * Runs Twitter's OAuth sign-in inside a dialog. onCreate fills it with a web view, fetches a
 * request token on a background thread, and loads the authorization page back on the UI thread.
 * When a page redirects to the callback URL, the dialog closes and passes the oauth_verifier to
 * the listener. The client and the request token are kept in static fields, where they outlive the
 * dialog.
 */
package com.kb.neverhaveiever;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class TwitterDialog extends Dialog {

	// Placeholders: the app's own consumer key and secret are not in the project
	static final String CONSUMER_KEY = "consumer_key";
	static final String CONSUMER_SECRET = "consumer_secret";
	/**
	 * Any URL starting with this prefix is caught below instead of being loaded.
	 */
	static final String CALLBACK_URL = "nhie://twitter-callback";

	/**
	 * Replaced on every onCreate; requestToken is assigned only after a successful fetch.
	 */
	static Twitter twitter;
	static RequestToken requestToken;

	public interface OnVerifyListener {
		void onVerify(String verifier);
	}

	private final ProgressDialog progressDialog;
	private OnVerifyListener listener;

	/**
	 * The given progress dialog is dismissed here once the token fetch ends, whether it succeeded
	 * or not.
	 */
	public TwitterDialog(Context context, ProgressDialog progressDialog) {
		super(context);
		this.progressDialog = progressDialog;
	}

	public void setVerifierListener(OnVerifyListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView web = new WebView(getContext());
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load ordinary pages itself.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				// A callback without oauth_verifier, or with no listener set, still closes the
				// dialog but reports nothing.
				dismiss();
				String verifier = Uri.parse(url).getQueryParameter(
						"oauth_verifier");
				if (verifier != null && listener != null)
					listener.onVerify(verifier);
				return true;
			}
		});
		setContentView(web);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		// Created on the UI thread, so the posted runnable touches the web view and dialogs there.
		final Handler handler = new Handler();
		// The token request goes over the network, which Android refuses on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				try {
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					url = requestToken.getAuthorizationURL();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				final String page = url;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// If fetching the token failed, the dialog just closes; the exception is
						// only printed.
						if (page != null)
							web.loadUrl(page);
						else
							dismiss();
					}
				});
			}
		}).start();
	}
}
