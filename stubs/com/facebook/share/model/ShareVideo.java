/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
	final Uri mLocalUrl;

	ShareVideo(Uri localUrl) {
		mLocalUrl = localUrl;
	}

	public static class Builder {
		private Uri mLocalUrl;

		public Builder setLocalUrl(Uri localUrl) {
			mLocalUrl = localUrl;
			return this;
		}

		public ShareVideo build() {
			return new ShareVideo(mLocalUrl);
		}
	}
}
