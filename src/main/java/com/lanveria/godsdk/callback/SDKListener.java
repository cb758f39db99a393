package com.lanveria.godsdk.callback;

/**
 * Listener a plugin's initSDK and quit receive. The plugins here report nothing through it, so it
 * has no methods.
 */
public interface SDKListener {
}
