/*
 * Keeps one running offset across all gestures and sends the clamped value to Unity after every
 * scroll step.
 */
package ua.cysatix.wallpapers.towerhoticpro;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

/**
 * Emulates home-screen offsets for launchers that send none: sideways scrolls on the wallpaper
 * move an offset within 0..1 and send it to Unity.
 */
public class GestureLstr extends GestureDetector.SimpleOnGestureListener {
	private boolean enabled;
	private float offset;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!enabled) return false;
		// distanceX is the previous x minus the current x, so a leftward drag raises the offset:
		// 500 pixels left on a 1000-pixel-wide screen adds 0.5.
		offset += distanceX / Resources.getSystem().getDisplayMetrics().widthPixels;
		offset = Math.max(0.0f, Math.min(1.0f, offset));
		UnityPlayer.UnitySendMessage("Main Camera", "SetCamOffset", String.valueOf(offset));
		return true;
	}
}
