/*
 * Stand-in for the Facebook SDK's feed WebDialog: Facebook's feed can't be reached here.
 * It shows the post (name, description, link) with Share, which completes with a new
 * post_id, and Cancel, which completes with none.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	private static int posts;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, Bundle params,
			final OnCompleteListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView post = new TextView(context);
		post.setText(params.getString("name") + "\n"
				+ params.getString("description") + "\n"
				+ params.getString("link"));
		layout.addView(post);
		final Button share = new Button(context);
		share.setText("Share");
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Bundle values = new Bundle();
				if (v == share)
					values.putString("post_id", String.valueOf(++posts));
				if (listener != null)
					listener.onComplete(values, null);
			}
		};
		share.setOnClickListener(click);
		cancel.setOnClickListener(click);
		layout.addView(share);
		layout.addView(cancel);
		setContentView(layout);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here; the SDK's builder takes its access token from it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(
				OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
