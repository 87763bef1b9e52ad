/*
 * Shows a screen inflated from the layout field. Subclasses such as Rules assign a different
 * layout in their constructor, before onCreateView reads it.
 */
package com.kb.neverhaveiever;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Home extends Fragment {

	int layout = R.layout.home;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layout, container, false);
	}
}
