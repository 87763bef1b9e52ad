/*
 * Checks the Play screen's share controls against local substitutes: a TwitterStub HTTP server
 * that twitter4j is pointed at through system properties, the stub Facebook classes, and a content
 * provider in place of the media store. The Twitter tests run the OAuth exchange over loopback, so
 * they wait in real time while idling the main looper. Each test gets a new activity, and its
 * first tap fetches the Play screen and question.
 */
package com.kb.neverhaveiever;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitterstub.TwitterStub;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Shared by all tests. A test that stops the server replaces it with a new one on the same
	 * port.
	 */
	static TwitterStub twitter;

	MainActivity activity = Robolectric.buildActivity(MainActivity.class)
			.setup().get();
	View play;
	String question;

	@BeforeClass
	public static void startTwitter() throws Exception {
		twitter = new TwitterStub(0);
		String url = twitter.url();
		System.setProperty("twitter4j.restBaseURL", url + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", url + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", url + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", url + "oauth/access_token");
	}

	// Taps a control of the Play screen
	void tap(int id) {
		// The first tap opens the Play tab and records its view and question. Later taps reuse
		// them, so every tap in a test acts on the same question.
		if (play == null) {
			tap(activity.play);
			play = activity.getSupportFragmentManager()
					.findFragmentByTag("play").getView();
			question = ((TextView) play.findViewById(R.id.tv_question))
					.getText().toString();
		}
		tap(play.findViewById(id));
	}

	static void tap(View v) {
		v.performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Polls up to 400 times, 25 ms apart, which is about ten seconds. On timeout it returns
	 * quietly and leaves the next assertion to fail.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
	}

	// Taps Tweet, plays the sign-in page and hands its redirect to the dialog
	void tweet(boolean twitterGone) throws Exception {
		// Tweet opens a TwitterDialog, whose web view is the first child of the dialog's content
		// frame.
		tap(R.id.tv_tweet);
		WebView web = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof TwitterDialog)
				web = (WebView) ((ViewGroup) d
						.findViewById(android.R.id.content)).getChildAt(0);
		final WebView page = web;
		// Waits for the background token fetch to load the authorization URL.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The test fetches that page itself without following redirects, so the Location header is
		// the callback URL carrying oauth_verifier.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web)
				.getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String redirect = c.getHeaderField("Location");
		// The port is kept so the server can be restarted on it, which keeps the twitter4j
		// properties valid for later tests.
		int port = twitter.server.getAddress().getPort();
		// Stopping the server before the redirect is handled makes the network calls that follow
		// fail.
		if (twitterGone)
			twitter.server.stop(0);
		// Does what the web view would do with the redirect: the dialog closes and passes the
		// verifier on.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		// Both success and failure end with a toast, which is what this waits for.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		if (twitterGone)
			twitter = new TwitterStub(port);
	}

	@Test
	public void tweetPostsTheQuestionWithThePicture() throws Exception {
		tweet(false);
		assertEquals("Shared successfully.", ShadowToast.getTextOfLatestToast());
		// The server keeps the posted status, which must read handle, hashtag, question and
		// #imguilty in that order.
		assertEquals("@examplegamepage #NHIE " + question + " #imguilty",
				twitter.status);
		assertTrue(twitter.media.length > 0);
	}

	@Test
	public void tweetFailsWhenTwitterIsGone() throws Exception {
		tweet(true);
		assertEquals("Sharing failed. Please try again.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkSharingOnlyAlerts() {
		// With no active network, each share tap must add exactly one alert dialog and start no
		// activity.
		shadowOf((ConnectivityManager) activity.getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int[] shares = { R.id.tv_tweet, R.id.tv_share };
		for (int i = 0; i < shares.length; i++) {
			tap(shares[i]);
			assertEquals(i + 1, ShadowDialog.getShownDialogs().size());
			assertEquals("Internet connection not available !", shadowOf(
					ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Share starts the stub sign-in for result; the test answers that intent with the given result
	 * code, then idles so the callback runs.
	 */
	void signInToFacebook(int result) {
		tap(R.id.tv_share);
		shadowOf(activity).receiveResult(shadowOf(activity)
				.getNextStartedActivityForResult().intent, result, null);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void facebookShareSignsInThenPostsTheQuestion() {
		// A successful sign-in must open the feed dialog, whose text includes the name, and that
		// name must quote NHIE and the question.
		signInToFacebook(Activity.RESULT_OK);
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog);
		ViewGroup post = (ViewGroup) ((ViewGroup) feed
				.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) post.getChildAt(0)).getText().toString()
				.contains("\"NHIE " + question + "\""));
		// Child 1 is the Share button.
		tap(post.getChildAt(1));
		assertEquals("Shared successfully.", ShadowToast.getTextOfLatestToast());
		// A cancelled sign-in must open no new dialog, so the latest one is still the feed.
		signInToFacebook(Activity.RESULT_CANCELED);
		assertSame(feed, ShadowDialog.getLatestDialog());
	}

	// The device's media store: the host's part
	public static class MediaStore extends ContentProvider {
		/**
		 * Set on every openFile so the test can check the bytes written into it.
		 */
		static File image;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every insert returns row 1, so the image URI always ends in /1.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode)
				throws java.io.FileNotFoundException {
			// Every open goes to the same cache file, whatever the URI.
			image = new File(getContext().getCacheDir(), "media");
			return ParcelFileDescriptor.open(image,
					ParcelFileDescriptor.parseMode(mode));
		}

		/**
		 * Nothing is stored. Updates report one row, deletes none, and queries and types return
		 * null.
		 */
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 1;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}
	}

	/**
	 * Native graphics draws the screen into a real bitmap, so the image written to the media store
	 * is not empty.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void instagramShareSendsTheScreenOrOpensTheStore() {
		// With no Instagram installed, the tap must open the app's store page instead.
		tap(R.id.tv_instagram_share);
		assertEquals("market://details?id=com.instagram.android",
				shadowOf(activity).getNextStartedActivity().getDataString());

		ResolveInfo instagram = new ResolveInfo();
		instagram.activityInfo = new ActivityInfo();
		instagram.activityInfo.packageName = "com.instagram.android";
		instagram.activityInfo.name = "Main";
		// A launcher activity for the Instagram package makes it count as installed.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(
						Intent.CATEGORY_LAUNCHER).setPackage(
						"com.instagram.android"), instagram);
		Robolectric.setupContentProvider(MediaStore.class, "media");
		tap(R.id.tv_instagram_share);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.instagram.android", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(question));
		// The stream must be row 1 from MediaStore.insert, and the screenshot must have been
		// written into its file.
		assertEquals("content://media/external/images/media/1", String
				.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
		assertTrue(MediaStore.image.length() > 0);
	}
}
