/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;

public class SharePhotoContent extends ShareContent {
	SharePhotoContent(Bundle fields) {
		super(fields);
	}

	public static class Builder {
		private final ArrayList<Bundle> mPhotos = new ArrayList<Bundle>();

		public Builder addPhoto(SharePhoto photo) {
			mPhotos.add(photo.mFields);
			return this;
		}

		public SharePhotoContent build() {
			Bundle fields = new Bundle();
			fields.putParcelableArrayList("photos", mPhotos);
			return new SharePhotoContent(fields);
		}
	}
}
