/*
 * Shows the answer after a question. The argument bundle supplies the question text and whether
 * the player was guilty, which picks both the label and its background colour. Tapping Next swaps
 * in a fresh Play screen. Any other tap removes this screen and asks the hosting activity, which
 * must implement GoToSettings, to show settings.
 */
package com.kb.neverhaveiever;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PlayNext extends Fragment implements View.OnClickListener {

	public interface GoToSettings {
		void needGoingToSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_next, container, false);
		// A bundle without is_guilty reads as false, giving Not guilty.
		boolean guilty = getArguments().getBoolean("is_guilty");
		TextView answer = (TextView) view.findViewById(R.id.tv_answer);
		answer.setText(guilty ? "Guilty" : "Not guilty");
		answer.setBackgroundColor(getResources().getColor(
				guilty ? R.color.guilty : R.color.not_guilty));
		TextView q = (TextView) view.findViewById(R.id.tv_question);
		q.setText(getArguments().getString("question"));
		view.findViewById(R.id.tv_next).setOnClickListener(this);
		view.findViewById(R.id.tv_to_settings).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = getActivity();
		// Removing this fragment is staged first, so both branches commit it, together with the
		// replace in the Next case.
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction().remove(this);
		if (v.getId() == R.id.tv_next) {
			ft.replace(R.id.ll_container, new Play(), "play").commit();
		} else {
			// Casting an activity that does not implement GoToSettings throws ClassCastException.
			ft.commit();
			((GoToSettings) activity).needGoingToSettings();
		}
	}
}
