package com.lanveria.download;

/** Why a download failed; the code is the HTTP status, or -1 when the connection itself failed. */
public class DownloadException extends Exception {
	private final int mErrorCode;

	DownloadException(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	int getErrorCode() {
		return mErrorCode;
	}
}
