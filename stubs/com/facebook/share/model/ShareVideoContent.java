/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 */
package com.facebook.share.model;

import android.os.Bundle;

public class ShareVideoContent extends ShareContent {
	ShareVideoContent(Bundle fields) {
		super(fields);
	}

	public static class Builder {
		private final Bundle mFields = new Bundle();

		public Builder setVideo(ShareVideo video) {
			mFields.putString("videoLocalUrl", String.valueOf(video.mLocalUrl));
			return this;
		}

		public ShareVideoContent build() {
			return new ShareVideoContent(mFields);
		}
	}
}
