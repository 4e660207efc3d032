/*
 * Robolectric tests that bind Tower as the wallpaper system does, feed it touches and preference
 * changes, and check the Unity calls it makes from what UnityPlayer logged. attach must run first,
 * since it stores the engine that the touch helpers dispatch through. unity() reads and then
 * clears the log, so each check sees only the calls made since the last read.
 */
package ua.cysatix.wallpapers.towerhoticpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TowerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Tower tower;
	private IWallpaperEngine engine;

	/** Binds the wallpaper and attaches an engine as the wallpaper system does. */
	private Tower.WallpaperEngine attach(boolean preview) throws Exception {
		tower = Robolectric.setupService(Tower.class);
		IWallpaperService service = IWallpaperService.Stub.asInterface(tower.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
		service.attach(new IWallpaperConnection.Stub() {
			public void attachEngine(IWallpaperEngine attached, int displayId) { engine = attached; }
			public void engineShown(IWallpaperEngine shown) {}
			public ParcelFileDescriptor setWallpaper(String name) { return null; }
			public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {}
			public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {}
		}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 320, 480, new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// Attaching is handled on the main looper, so idling it runs that work; without this step,
		// engine would still be null below.
		shadowOf(Looper.getMainLooper()).idle();
		// mEngine holds the Engine object that Tower created inside the binder wrapper, and the
		// tests call that object directly.
		return ReflectionHelpers.getField(engine, "mEngine");
	}

	private void touch(int action, long time, float x) throws Exception {
		// Every event has y=20, so logged coordinates read x,20.0; idling lets the posted event
		// reach the engine before the caller checks.
		engine.dispatchPointer(MotionEvent.obtain(0, time, action, x, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void doubleTap(long time) throws Exception {
		// From time t this sends down/up at t and t+50, then at t+100 and t+150, all at x=10,
		// which the engine takes as a double tap.
		for (long t = time; t < time + 200; t += 100) {
			touch(MotionEvent.ACTION_DOWN, t, 10);
			touch(MotionEvent.ACTION_UP, t + 50, 10);
		}
	}

	/**
	 * A single move from 'from' to 'to' gives a scroll distance of from minus to, so swipe(0,
	 * 1000, 0) is a leftward drag.
	 */
	private void swipe(long time, float from, float to) throws Exception {
		touch(MotionEvent.ACTION_DOWN, time, from);
		touch(MotionEvent.ACTION_MOVE, time + 50, to);
		touch(MotionEvent.ACTION_UP, time + 100, to);
	}

	private void set(String key, boolean value) {
		app.getSharedPreferences(Tower.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/** What reached the Unity stand-in since the last call ("Main Camera." left out). */
	private String unity() {
		// The trailing newline is always added, so an empty log yields a single newline rather
		// than an empty string.
		String log = ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg.replace("Main Camera.", "")).collect(Collectors.joining("\n", "", "\n"));
		ShadowLog.clear();
		return log;
	}

	@Test
	public void startPushesSettings() throws Exception {
		attach(false);
		assertTrue(unity().contains("SetRotationMoon yes\nSetRotation no\nSetStars yes"));
	}

	@Test
	public void settingsScreenResendsAll() throws Exception {
		attach(false);
		TowerSettings settings = Robolectric.setupActivity(TowerSettings.class);
		for (String key : new String[] {"moon", "stars", "sounds", "doubleTap", "swipeEmul"})
			assertTrue(((CheckBoxPreference) settings.findPreference(key)).isChecked());
		unity();
		((CheckBoxPreference) settings.findPreference("snow")).setChecked(true);
		// Turning snow on flips only SetRotation, yet all three lines are sent again together and
		// in the same order.
		assertTrue(unity().contains("SetRotationMoon yes\nSetRotation yes\nSetStars yes"));
	}

	@Test
	public void touchSendsExplosionAndPlaysSound() throws Exception {
		attach(false);
		// ShadowMediaPlayer rejects a data source it has no media info for, so the touch sound's
		// resource URI is registered first.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.soundtwo), new ShadowMediaPlayer.MediaInfo());
		set("sounds", false);
		unity();
		touch(MotionEvent.ACTION_DOWN, 0, 10);
		assertNull(tower.mediaPlayerTouch);
		assertEquals("SetExplosion yes\nSendTouchXY 10.0,20.0\n", unity());
		touch(MotionEvent.ACTION_UP, 50, 10);
		assertEquals("SetExplosion no\nSendTouchXY 10.0,20.0\n", unity());
		set("sounds", true);
		touch(MotionEvent.ACTION_DOWN, 1000, 10);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tower.mediaPlayerTouch).getState());
		var first = tower.mediaPlayerTouch;
		touch(MotionEvent.ACTION_DOWN, 2000, 10);
		// A new touch releases the earlier player, which is why first ends in the END state
		// instead of lingering.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void doubleTapOpensSettings() throws Exception {
		attach(false);
		doubleTap(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, Tower.class));
		doubleTap(1000);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TowerSettings.class.getName(), started.getComponent().getClassName());
		// The launch comes from a service, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		set("doubleTap", false);
		// Runs start 1000 ms apart, so taps from different runs never pair into one double tap.
		doubleTap(2000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void offsetsFollowHomeScreen() throws Exception {
		Tower.WallpaperEngine wallpaper = attach(false);
		wallpaper.onOffsetsChanged(0.25f, 0, 0.5f, 0, 0, 0);
		// swipeEmul is on by default, and while it is on, launcher offsets are not forwarded.
		assertFalse(unity().contains("SetCamOffset"));
		set("swipeEmul", false);
		unity();
		wallpaper.onOffsetsChanged(0.25f, 0, 0.5f, 0, 0, 0);
		assertEquals("SetCamOffset 0.25\n", unity());
		// A preview engine forwards no offsets, even with emulation off.
		attach(true).onOffsetsChanged(0.25f, 0, 0.5f, 0, 0, 0);
		assertFalse(unity().contains("SetCamOffset"));
	}

	@Test
	public void swipeEmulationMovesOffset() throws Exception {
		attach(false);
		// Dragging 1000 pixels left pushes the offset to the 1.0 bound, and the opposite drag
		// below brings it back to 0.0.
		swipe(0, 1000, 0);
		assertTrue(unity().contains("SetCamOffset 1.0\n"));
		swipe(1000, 0, 1000);
		assertTrue(unity().contains("SetCamOffset 0.0\n"));
		set("swipeEmul", false);
		swipe(2000, 1000, 0);
		assertFalse(unity().contains("SetCamOffset"));
	}

	@Test
	public void visibilityResumesAndPausesPlayer() throws Exception {
		Tower.WallpaperEngine wallpaper = attach(false);
		assertTrue(unity().endsWith("pause\n"));
		wallpaper.onVisibilityChanged(true);
		// While the engine has not reported itself visible, this call sends nothing; the lone
		// newline is unity()'s empty result.
		assertEquals("\n", unity());
		// mReportedVisible is what isVisible() returns, so setting it by reflection mimics the
		// system's visibility report.
		ReflectionHelpers.setField(wallpaper, "mReportedVisible", true);
		wallpaper.onVisibilityChanged(true);
		wallpaper.onSurfaceCreated(wallpaper.getSurfaceHolder());
		assertEquals("resume\nPauseMediaVolume 401\nresume\n", unity());
		ReflectionHelpers.setField(wallpaper, "mReportedVisible", false);
		wallpaper.onVisibilityChanged(false);
		assertEquals("pause\n", unity());
	}

	@Test
	public void endQuitsPlayer() throws Exception {
		attach(false);
		tower.onDestroy();
		assertTrue(unity().endsWith("quit\n"));
	}
}
