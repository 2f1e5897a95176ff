/*
 * Android application object that keeps process-wide NFC state: the reader state, the current
 * NdefTag session and whether a tag is present. onCreate publishes the instance for static access.
 * Before onCreate has run, getInstance returns null and getAppContext fails.
 */
package com.ralvitec.NFC;

import android.app.Application;
import android.content.Context;
import nfc.stack.common.AppInitializer;

/**
 * Manages global application state.
 */

public class NFCApplication
		extends Application
{
	private int readerState;
	private NdefTag session;
	private boolean tagPresent = false;
	private static NFCApplication instance;

	public NFCApplication() {
	}

	public static NFCApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public NdefTag getSession() { return session; }
	public void setReaderState(int state) { readerState = state; }
	public void setSession(NdefTag session) {
		this.session = session;
	}
	public void setTagPresent(boolean tagPresent) { this.tagPresent = tagPresent; }

	public int getReaderState() { return readerState; }
	public boolean isTagPresent() { return tagPresent; }


	@Override
	public void onCreate() {
		super.onCreate();
		// Reader state stays -1 until setReaderState is called.
		readerState = -1;

		instance = this;

		new AppInitializer(this);
	}
}
