/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * Where the answers of the stand-in dialogs come back: the activity hands its results here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackRegistry();
		}
	}
}
