/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * A content's fields, as the share dialog hands them to its activity.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
	private final Bundle mFields;

	ShareContent(Bundle fields) {
		mFields = new Bundle(fields);
	}

	public Bundle toBundle() {
		return new Bundle(mFields);
	}
}
