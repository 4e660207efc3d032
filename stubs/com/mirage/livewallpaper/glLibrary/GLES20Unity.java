package com.mirage.livewallpaper.glLibrary;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/** Stand-in for the GL wallpaper library's renderer of a Unity player; it logs what it is asked. */
public class GLES20Unity {
	public GLES20Unity(UnityPlayer player, int glesVersion) {
	}

	public void PauseMediaVolume(String value) {
		Log.i("Unity", "PauseMediaVolume " + value);
	}
}
