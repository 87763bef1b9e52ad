/*
 * Shows the about screen and turns three of its text views into links: each tap builds an
 * ACTION_VIEW intent with a fixed web address and starts it, so the system picks the app that
 * opens it. The site link has its own anonymous listener, while the two social links share the
 * fragment's onClick, which tells them apart by view id.
 */
package com.kb.neverhaveiever;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class About extends Fragment implements View.OnClickListener {

	TextView about,url,fb_share,tweet;
	public About() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);
		about = (TextView)view.findViewById(R.id.tv_about);
		url = (TextView)view.findViewById(R.id.tv_url);
		url.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = "http://www.game.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		
		fb_share = (TextView)view.findViewById(R.id.tv_fb_share);
		fb_share.setOnClickListener(this);
		tweet = (TextView)view.findViewById(R.id.tv_tweet);
		tweet.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id match neither case and do nothing.
		switch (v.getId()) {
		case R.id.tv_fb_share:
			String url = "https://www.facebook.com/examplegamepage";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.tv_tweet:
			String url1 = "https://twitter.com/examplegamepage";
			Intent i1 = new Intent(Intent.ACTION_VIEW);
			i1.setData(Uri.parse(url1));
			startActivity(i1);
			break;
		}
	}

}
