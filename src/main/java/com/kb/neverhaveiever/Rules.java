/*
 * The Home screen with the rules layout, set in the constructor so onCreateView inflates it.
 */
package com.kb.neverhaveiever;

public class Rules extends Home {

	public Rules() {
		layout = R.layout.rules;
	}
}
