/*
 * Hosts a five-tab bottom bar and swaps the matching fragment into ll_container on each tap,
 * tagging it so it can be found later. setSelected resets every tab's icon and text color, then
 * highlights the one chosen by index 0 to 4 (home, rules, play, settings, about). Activity results
 * go to Play's shared static Facebook session so its login flow can finish. PlayNext can ask,
 * through GoToSettings, for a jump to the settings tab, and a back press exits only when repeated
 * within two seconds.
 */
package com.kb.neverhaveiever;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener, PlayNext.GoToSettings {
	LinearLayout tabs;
	TextView home, rules, play, settings, about;
	/**
	 * Set by the first back press and cleared by a delayed task two seconds later; a second press
	 * while it is true exits.
	 */
	boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Home is shown first without calling setSelected, so only its text color is switched to
		// the theme color below and the icons stay as the layout defines them.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.ll_container, new Home(), "home")
				.commit();

		home = (TextView) findViewById(R.id.tv_home);
		home.setOnClickListener(this);
		home.setTextColor(getResources().getColor(R.color.theme_color));

		rules = (TextView) findViewById(R.id.tv_rules);
		rules.setOnClickListener(this);

		play = (TextView) findViewById(R.id.tv_play);
		play.setOnClickListener(this);

		settings = (TextView) findViewById(R.id.tv_settings);
		settings.setOnClickListener(this);

		about = (TextView) findViewById(R.id.tv_about);
		about.setOnClickListener(this);

		tabs = (LinearLayout) findViewById(R.id.ll_tabs);
	}

	@Override
	public void onClick(View v) {
		Fragment f;
		FragmentManager fm;
		switch (v.getId()) {
		case R.id.tv_about:
			setSelected(4);
			f = new About();
			fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.ll_container, f, "about")
					.commit();
			break;
		case R.id.tv_home:
			setSelected(0);
			f = new Home();
			fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.ll_container, f, "home").commit();
			break;
		case R.id.tv_rules:
			setSelected(1);
			f = new Rules();
			fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.ll_container, f, "rules").commit();
			break;
		case R.id.tv_play:
			setSelected(2);
			// A fragment already registered under the play tag is left in place. Creating a new
			// Play would run its onCreateView again and advance the stored question counter.
			Play p = (Play)getSupportFragmentManager().findFragmentByTag("play");
			if (p==null){
				f = new Play();
				getSupportFragmentManager().beginTransaction().replace(R.id.ll_container, f, "play").commit();
			}
			break;
		case R.id.tv_settings:
			setSelected(3);
			f = new Settings();
			fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.ll_container, f, "settings")
					.commit();
			break;
		}
	}

	/**
	 * Index 0 to 4 picks home, rules, play, settings or about. Any other value leaves every tab
	 * with the plain icon and light grey text, because all five are reset first.
	 */
	private void setSelected(int i) {
		home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home, 0, 0);
		rules.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rules, 0,
				0);
		play.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
		settings.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.settings, 0, 0);
		about.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.about, 0,
				0);

		home.setTextColor(getResources().getColor(R.color.light_grey));
		rules.setTextColor(getResources().getColor(R.color.light_grey));
		play.setTextColor(getResources().getColor(R.color.light_grey));
		settings.setTextColor(getResources().getColor(R.color.light_grey));
		about.setTextColor(getResources().getColor(R.color.light_grey));

		if (i == 0) {
			home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_b,
					0, 0);
			home.setTextColor(getResources().getColor(R.color.theme_color));
		} else if (i == 1) {
			rules.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.rules_b, 0, 0);
			rules.setTextColor(getResources().getColor(R.color.theme_color));
		} else if (i == 2) {
			play.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_b,
					0, 0);
			play.setTextColor(getResources().getColor(R.color.theme_color));
		} else if (i == 3) {
			settings.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.settings_b, 0, 0);
			settings.setTextColor(getResources().getColor(R.color.theme_color));
		} else if (i == 4) {
			about.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.about_b,
					0, 0);
			about.setTextColor(getResources().getColor(R.color.theme_color));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("", "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// While Play holds a Facebook session, every result goes to that session instead of the
		// default handling, so screens started by the session can report back.
		if (Play.mFacebookSession != null)
			Play.mFacebookSession.onActivityResult(this, requestCode,
					resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
		// The flag resets after 2000 ms. Two presses 1.5 s apart exit; presses 3 s apart only show
		// the toast again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	public void needGoingToSettings() {
		// Does the same as tapping the settings tab: it highlights index 3 and puts a new Settings
		// tagged settings into the container.
		setSelected(3);
		Fragment f = new Settings();
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.ll_container, f, "settings")
				.commit();
	}
}
