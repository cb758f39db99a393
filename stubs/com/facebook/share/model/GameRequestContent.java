/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * A game request's fields, as the game request dialog hands them to its activity.
 */
package com.facebook.share.model;

import android.os.Bundle;

public class GameRequestContent {
	private final Bundle mFields;

	GameRequestContent(Bundle fields) {
		mFields = fields;
	}

	public Bundle toBundle() {
		return new Bundle(mFields);
	}

	public static class Builder {
		private final Bundle mFields = new Bundle();

		public Builder setMessage(String message) {
			mFields.putString("message", message);
			return this;
		}

		public Builder setTitle(String title) {
			mFields.putString("title", title);
			return this;
		}

		public Builder setTo(String to) {
			mFields.putString("to", to);
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(mFields);
		}
	}
}
