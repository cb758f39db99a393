/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 */
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
