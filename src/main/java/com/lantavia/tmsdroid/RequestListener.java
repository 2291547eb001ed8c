/*
 * Two callbacks with no arguments and no result; implementers decide what each does.
 */
package com.lantavia.tmsdroid;

/**
 * Told when a request goes out and when its answer is back, so the screen can show its loading
 * view meanwhile.
 */
public interface RequestListener {
	void onRequest();

	void onResponse();
}
