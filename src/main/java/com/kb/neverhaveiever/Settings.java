/*
 * Lets the player restart the questions: Start over clears the saved progress keys from the
 * app_data preferences and confirms with a toast.
 */
package com.kb.neverhaveiever;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class Settings extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		view.findViewById(R.id.tv_start_over).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// commit writes before returning, unlike apply. Removing a key that was never stored does
		// nothing, so repeated taps give the same result.
		getActivity().getSharedPreferences("app_data", Context.MODE_PRIVATE)
				.edit().remove("q_id").remove("need_data_load").remove("data")
				.remove("current_counter").commit();
		Toast.makeText(getActivity(), "The questions start over.",
				Toast.LENGTH_SHORT).show();
	}
}
