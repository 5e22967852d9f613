/*
 * Subclasses UnityPlayerNativeActivity without adding or overriding any members.
 */
package com.zenvaria.app.readingpen.booyue.activity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
