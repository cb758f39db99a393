/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a link share as a Bundle of text fields. A null Uri becomes the text "null" here, where
 * the SDK's builder keeps the Uri itself.
 */
public class ShareLinkContent extends ShareContent {
	ShareLinkContent(Bundle fields) {
		super(fields);
	}

	public static class Builder {
		private final Bundle mFields = new Bundle();

		public Builder setContentDescription(String description) {
			mFields.putString("contentDescription", description);
			return this;
		}

		public Builder setContentTitle(String title) {
			mFields.putString("contentTitle", title);
			return this;
		}

		public Builder setPlaceId(String placeId) {
			mFields.putString("placeId", placeId);
			return this;
		}

		public Builder setRef(String ref) {
			mFields.putString("ref", ref);
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			mFields.putString("contentUrl", String.valueOf(contentUrl));
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			mFields.putString("imageUrl", String.valueOf(imageUrl));
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(mFields);
		}
	}
}
