/* Stand-in for the Facebook SDK's SessionState: Facebook's sign-in can't be reached here. */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED
}
