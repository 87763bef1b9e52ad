/*
 * Shows one question from a local SQLite table each time the view is created, and lets the player
 * answer or share it. onCreateView counts the rows, then picks the next question from
 * SharedPreferences state: IDs 1 up to the count in order on the first pass, and after that a
 * shuffled order stored as JSON with a position counter, reshuffled after each full round. Guilty
 * and not-guilty taps hand the question text to a PlayNext fragment. Share taps post the text to
 * Twitter through TwitterDialog's static client, to a Facebook feed dialog through a static
 * session that MainActivity also reads, or send a screenshot to the Instagram app.
 */
package com.kb.neverhaveiever;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class Play extends Fragment implements View.OnClickListener {

	/**
	 * Question numbers are derived from the row count, so KEY_ID values are expected to run from 1
	 * up to that count.
	 */
	public static final String DATABASE_TABLE = "question_table";
	private static final String KEY_ID = "ID";
	public static final String QUESTION = "Question";

	TextView q;
	LinearLayout root;

	SharedPreferences mypref;
	/**
	 * Static so that MainActivity.onActivityResult can pass login results back to it; it is set
	 * again on each Facebook share tap.
	 */
	static Session mFacebookSession;
	FrameLayout guilty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play, container, false);
		root = (LinearLayout) view.findViewById(R.id.ll_parent);
		mypref = getActivity().getSharedPreferences("app_data",
				Context.MODE_PRIVATE);
		FrameLayout not_guilty = (FrameLayout) view
				.findViewById(R.id.fl_not_guilty);
		not_guilty.setOnClickListener(this);
		guilty = (FrameLayout) view.findViewById(R.id.fl_guilty);
		guilty.setOnClickListener(this);
		q = (TextView) view.findViewById(R.id.tv_question);
		TextView fb_share = (TextView) view.findViewById(R.id.tv_share);
		fb_share.setOnClickListener(this);

		TextView tweet = (TextView) view.findViewById(R.id.tv_tweet);
		tweet.setOnClickListener(this);

		TextView instagram_share = (TextView) view.findViewById(R.id.tv_instagram_share);
		instagram_share.setOnClickListener(this);

		// Only the row count is needed here; setQuestion reads the question text itself.
		DatabaseImport help = new DatabaseImport(getActivity());
		SQLiteDatabase my_db = help.getReadableDatabase();
		Cursor c = my_db.query(DATABASE_TABLE, new String[] { QUESTION }, null,
				null, null, null, null);
		int total_q = c.getCount();
		c.close();
		my_db.close();

		// First pass shows questions in order; afterwards a stored shuffled order is used
		int i = mypref.getInt("q_id", 0);
		// q_id counts the questions shown in order. With 3 rows it goes 0→1, 1→2, 2→3, showing IDs
		// 1, 2 and 3; once it equals 3, the shuffled branch is used from then on.
		if (i < total_q) {
			i = i + 1;
			SharedPreferences.Editor edit = mypref.edit();
			edit.putInt("q_id", i);
			edit.commit();
			setQuestion(i);
		} else {
			List<Integer> list;
			// The flag defaults to true. The first time the ordered pass ends, IDs 1 to total_q
			// are shuffled and saved under data, and the flag is cleared so this runs only once.
			if (mypref.getBoolean("need_data_load", true)) {
				list = new LinkedList<Integer>();
				for (int x = 1; x <= total_q; x++) {
					list.add(x);
				}
				Collections.shuffle(list);
				JSONArray ja = new JSONArray(list);
				SharedPreferences.Editor edit = mypref.edit();
				edit.putBoolean("need_data_load", false);
				edit.putString("data", ja.toString());
				edit.commit();
			}
			list = new LinkedList<Integer>();
			try {
				JSONArray ja = new JSONArray(mypref.getString("data", ""));
				for (int y = 0; y < ja.length(); y++) {
					list.add(ja.getInt(y));
				}

				// current_counter is a position in the stored list, not an ID. The question at
				// that position is shown and the counter then moves on.
				i = mypref.getInt("current_counter", 0);
				setQuestion(list.get(i));
				i = i + 1;
				SharedPreferences.Editor edit = mypref.edit();
				// After the last position the counter resets to 0 and a fresh shuffle is saved,
				// starting a new round. For example, counter 2 with 3 rows gives i = 3.
				if (i == total_q) {
					edit.putInt("current_counter", 0);
					Collections.shuffle(list);
					edit.putString("data", new JSONArray(list).toString());
				} else
					edit.putInt("current_counter", i);
				edit.commit();

			} catch (JSONException e) {};
		}
		return view;
	}

	/**
	 * Opens the database and reads the Question column of the row whose ID matches q_id, compared
	 * as a quoted string. It moves to the first result, puts it in the question view, then closes
	 * the cursor and the database.
	 */
	private void setQuestion(int q_id) {
		DatabaseImport help = new DatabaseImport(getActivity());
		SQLiteDatabase my_db = help.getReadableDatabase();
		Cursor c1 = my_db.query(DATABASE_TABLE, new String[] { QUESTION },
				KEY_ID + " = '" + q_id + "'", null, null, null, null);
		c1.moveToNext();
		q.setText(c1.getString(0));
		c1.close();
		my_db.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tweet:
			if (checkNetworkConnection()) {
				// This Loading... dialog is handed to TwitterDialog and shown after that dialog
				// appears.
				final ProgressDialog progressDialog = new ProgressDialog(
						getActivity());
				final TwitterDialog d = new TwitterDialog(getActivity(),
						progressDialog);
				d.show();
				d.setVerifierListener(new TwitterDialog.OnVerifyListener() {
					@Override
					public void onVerify(final String verifier) {
						// A second, separate progress dialog covers the posting, which runs on a
						// background thread because it does file and network work.
						final ProgressDialog progressDialog = new ProgressDialog(
								getActivity());
						progressDialog.setMessage("Please wait...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// The bundled share image is decoded, encoded as PNG (the quality
								// argument has no effect for PNG) and written to a file named temp
								// in the cache directory, because uploadPic attaches a File.
								File f = new File(getActivity().getCacheDir(),
										"temp");
								try {
									f.createNewFile();
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									Bitmap b = BitmapFactory.decodeResource(
											getResources(),
											R.drawable.nhie_share);
									b.compress(Bitmap.CompressFormat.PNG, 0, bos);
									byte[] bitmapdata = bos.toByteArray();
									FileOutputStream fos = new FileOutputStream(
											f);
									fos.write(bitmapdata);
									fos.flush();
									fos.close();
									String text = "@examplegamepage #NHIE "
											+ q.getText().toString()
											+ " #imguilty";
									// Text over 110 characters is cut to its first 107 characters
									// plus three dots, exactly 110; a 150-character text therefore
									// becomes 110.
									if (text.length() > 110)
										text = text.substring(0, 107) + "...";
									System.out
											.println("text length: " + text.length());
									// Exchanges TwitterDialog's request token and the verifier for
									// an access token, and sets it on the shared static client
									// before posting.
									TwitterDialog.twitter
											.setOAuthAccessToken(TwitterDialog.twitter
													.getOAuthAccessToken(
															TwitterDialog.requestToken,
															verifier));
									uploadPic(f, text, TwitterDialog.twitter);
									// Toasts must run on the UI thread, so the success message is
									// posted there; the error paths do the same through
									// showShareError.
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													Toast.makeText(
															getActivity(),
															"Shared successfully.",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
									progressDialog.dismiss();
								} catch (IOException e) {
									showShareError();
									progressDialog.dismiss();
									e.printStackTrace();
								} catch (TwitterException e) {
									showShareError();
									progressDialog.dismiss();
									e.printStackTrace();
								} catch (NullPointerException e) {
									showShareError();
									progressDialog.dismiss();
									e.printStackTrace();
								}
							}
						});
						thread.start();
					}
				});
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			break;

		case R.id.tv_share:
			if (checkNetworkConnection()) {
				if (checkNetworkConnection()) {
					// Requests publish_actions. The callback builds the feed dialog only once the
					// session reports it is open, and does nothing for other state changes.
					Session.OpenRequest request = new Session.OpenRequest(
							getActivity());
					request.setPermissions(Arrays.asList("publish_actions"));
					request.setCallback(new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							if (session.isOpened()) {
								Bundle params = new Bundle();
								params.putString("name", getResources()
										.getString(R.string.app_name));
								params.putString("picture",
										"https://images.example/share.png");
								// The description embeds the current question text and a store
								// link built from this app's package name.
								params.putString("description", "Let's play Never Have I Ever, I'll start. \"NHIE "
										+ q.getText().toString()
										+ "\" Are you Guilty or Not Guilty? This game is awesome, you have to download their app it's free. iPhone app: https://itunes.apple.com/us/app/example-game/id000000000?ls=1&mt=8\nAndroid app: https://play.google.com/store/apps/details?id="
										+ getActivity()
												.getApplicationContext()
												.getPackageName());
								params.putString(
										"link",
										"http://play.google.com/store/apps/details?id="
												+ getActivity()
														.getPackageName());

								WebDialog feedDialog = new WebDialog.FeedDialogBuilder(
										getActivity(), session, params)
										.setOnCompleteListener(new WebDialog.OnCompleteListener() {
											@Override
											public void onComplete(
													Bundle values,
													FacebookException error) {
												System.out
														.println("Complete " + error
																+ "Values " + values);
												// A non-empty post_id means the post went through.
												// If values lacks post_id, getString returns null
												// and the caught NullPointerException skips the
												// toast.
												if (error == null) {
													try {
														if (values
																.getString(
																		"post_id")
																.length() > 0) {
															Toast.makeText(
																	getActivity(),
																	"Shared successfully.",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													} catch (NullPointerException ne) {
													}
												}
											}
										}).build();
								feedDialog.show();
							}
						}
					});

					// An active session that is not closed is reused; a new one is made only when
					// none exists or it is closed. It is kept in the static field so MainActivity
					// can feed results to it.
					mFacebookSession = Session.getActiveSession();
					if (mFacebookSession == null
							|| mFacebookSession.isClosed())
						mFacebookSession = new Session(getActivity());

					mFacebookSession.openForPublish(request);
				}
			}
			break;

		case R.id.tv_instagram_share:
			String mPath = Environment.getExternalStorageDirectory().toString() + "/temp.jpeg";
			// Captures the whole window, not just this fragment, through the root view's drawing
			// cache.
			View v1 = root.getRootView();
			v1.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);
			
			File f = new File(mPath);
			try {
				OutputStream fout = new FileOutputStream(f);
				// Saved as JPEG at quality 60 to temp.jpeg on external storage. On a write error
				// the file is deleted, and the code still goes on to the share step.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fout);
				fout.flush();
				fout.close();
			} catch (FileNotFoundException e) {
				f.delete();
				e.printStackTrace();
			} catch (IOException e) {
				f.delete();
				e.printStackTrace();
			}
			PackageManager pm = getActivity().getPackageManager();
			// A launch intent exists only when the package is installed, so this also serves as
			// the install check.
			if (pm.getLaunchIntentForPackage("com.instagram.android") != null) {
				
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setPackage("com.instagram.android");
				try {
					System.out.println("f path: " + f.getAbsolutePath());
					// insertImage copies the saved file into the media store and returns a content
					// URI string, which becomes the stream extra. If it throws
					// FileNotFoundException, the error toast is shown and the break leaves the
					// switch without sharing.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), f.getAbsolutePath(),"I am Happy", "Share happy !")));
					String ios_url = "https://itunes.apple.com/us/app/example-game/id000000000?ls=1&mt=8";
					String content = "Let's play Never Have I Ever, I'll start. \"NHIE "
						+ q.getText().toString()
						+ "\" "
						+ "Are you Guilty or Not Guilty? "
						+ "This game is awesome, you have to download their app it's free. "
						+"iPhone app: "+ ios_url +"\n"
						+"Android app: https://play.google.com/store/apps/details?id="
						+ getActivity()
								.getApplicationContext()
								.getPackageName();
					shareIntent.putExtra(Intent.EXTRA_TEXT, content);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					showShareError();
					break;
				}
				shareIntent.setType("image/*");
				startActivity(shareIntent);
								
			} else {
				// Instagram not installed: open its store page
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=com.instagram.android"));
				startActivity(intent);
			}
		break;

		case R.id.fl_not_guilty:
			// Both answers open PlayNext over ll_full_container with the same question text; only
			// is_guilty differs.
			PlayNext pn = new PlayNext();
			Bundle b1 = new Bundle();
			b1.putBoolean("is_guilty", false);
			b1.putString("question", q.getText().toString());
			pn.setArguments(b1);
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.down, R.anim.up)
					.replace(R.id.ll_full_container, pn,
							"play_next").commit();
			break;
		case R.id.fl_guilty:
			PlayNext pn1 = new PlayNext();
			Bundle b2 = new Bundle();
			b2.putBoolean("is_guilty", true);
			b2.putString("question", q.getText().toString());
			pn1.setArguments(b2);
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.down, R.anim.up)
					.replace(R.id.ll_full_container, pn1,
							"play_next").commit();
			break;
		}
	}

	/**
	 * Posts message as a status with the file attached; a TwitterException passes up to the
	 * caller's catch.
	 */
	private void uploadPic(File file, String message, Twitter twitter)
			throws TwitterException {
		StatusUpdate status = new StatusUpdate(message);
		status.setMedia(file);
		twitter.updateStatus(status);
	}

	/**
	 * May be called from a background thread; it returns quietly if the fragment is no longer
	 * attached to an activity.
	 */
	private void showShareError() {
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getActivity(),
						"Sharing failed. Please try again.", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active. The resulting
	 * NullPointerException is caught to show an alert, and false is returned.
	 */
	private boolean checkNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		try {
			isConnected = activeNetwork.isConnectedOrConnecting();
		} catch (NullPointerException ne) {
			new AlertDialog.Builder(getActivity())
					.setTitle("Alert")
					.setMessage("Internet connection not available !")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setIcon(android.R.drawable.stat_notify_error)
					.show();
		}
		return isConnected;
	}
}
