/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class SharePhoto {
	final Bundle mFields;

	SharePhoto(Bundle fields) {
		mFields = fields;
	}

	public static class Builder {
		private final Bundle mFields = new Bundle();

		public Builder setImageUrl(Uri imageUrl) {
			mFields.putString("imageUrl", String.valueOf(imageUrl));
			return this;
		}

		public Builder setCaption(String caption) {
			mFields.putString("caption", caption);
			return this;
		}

		public Builder setUserGenerated(boolean userGenerated) {
			mFields.putBoolean("userGenerated", userGenerated);
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(mFields);
		}
	}
}
