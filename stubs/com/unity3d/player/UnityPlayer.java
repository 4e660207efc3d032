package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: it runs no scene and logs each call under the tag
 * "Unity", so a run shows what reached the engine.
 */
public class UnityPlayer {
	private final Context context;

	public UnityPlayer(Context context) {
		this.context = context;
	}

	public SharedPreferences getSettings() {
		return context.getSharedPreferences(context.getPackageName() + ".playerprefs", Context.MODE_PRIVATE);
	}

	/**
	 * Only logs here, unlike Unity, which calls the named method on the named GameObject.
	 */
	public static void UnitySendMessage(String gameObject, String method, String value) {
		Log.i("Unity", gameObject + "." + method + " " + value);
	}

	public void resume() {
		Log.i("Unity", "resume");
	}

	public void pause() {
		Log.i("Unity", "pause");
	}

	public void quit() {
		Log.i("Unity", "quit");
	}
}
