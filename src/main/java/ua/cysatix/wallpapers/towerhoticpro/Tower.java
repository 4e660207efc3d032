/*
 * Runs a live wallpaper whose scene is drawn by an embedded UnityPlayer through a GL renderer, and
 * passes user settings and input to that scene as UnitySendMessage calls to the "Main Camera"
 * object. onCreate builds the player, renderer and swipe listener and registers for preference
 * changes. Each engine then sets up its GL context, renderer and gesture detector and sends the
 * settings once. The outer fields are state shared between the service and its engines, and
 * preference changes reread the flags and resend them.
 */
package ua.cysatix.wallpapers.towerhoticpro;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mirage.livewallpaper.glLibrary.ConfigChooser;
import com.mirage.livewallpaper.glLibrary.ContextFactory;
import com.mirage.livewallpaper.glLibrary.GLES20Unity;
import com.mirage.livewallpaper.glLibrary.GLWallpaperService;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class Tower extends GLWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener  {
	public static final String SHARED_PREFS_NAME = "TowerLWSettings";
	private UnityPlayer player;
	private GLES20Unity renderer;
	private int glesVersion = 2;
	private boolean enableDoubleTap = true;
	private boolean rotateCubes = true;
	private boolean swipeEmul = true;
	private SharedPreferences prefs;
	private GestureLstr simulateSwipe;
	private GestureDetector gestureDetector;
	MediaPlayer mediaPlayerTouch;
	boolean moon = true;
	boolean snow = false;
	boolean sounds=true;
	boolean stars=true;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new UnityPlayer(this);
		// gles_mode comes from the player's own settings and defaults to 2. It chooses both the
		// renderer and the EGL context version that each engine creates later.
		glesVersion = player.getSettings().getInt("gles_mode", 2);
		renderer = new GLES20Unity(player, glesVersion);
		simulateSwipe = new GestureLstr();
		prefs=getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		// The listener stays registered until onDestroy unregisters it.
		prefs.registerOnSharedPreferenceChangeListener(this);	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( player != null )
		player.quit();	
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public Engine onCreateEngine() {
		// All engines share the service's single player and renderer. Touch events must be enabled
		// here, or onTouchEvent is never called.
		WallpaperEngine engine = new WallpaperEngine(this);
		engine.setTouchEventsEnabled(true);
		return engine;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The changed key is ignored, so any change rereads all flags and resends every message.
		getInitPref();
	}
	
	/**
	 * Needs prefs and simulateSwipe from onCreate to be set. The sounds flag is only stored here
	 * and is checked later by playSound and stopSound.
	 */
	private void getInitPref(){
		enableDoubleTap = prefs.getBoolean("doubleTap", true);
		rotateCubes = prefs.getBoolean("rotate", true);
		
		moon = prefs.getBoolean("moon", true);
		snow = prefs.getBoolean("snow", false);
		sounds = prefs.getBoolean("sounds", true);
		stars = prefs.getBoolean("stars", true);
		

		
		if(moon){		
		UnityPlayer.UnitySendMessage("Main Camera", "SetRotationMoon", "yes");
		Log.d("SetRotation", "moon == true");
		}
		else {
			UnityPlayer.UnitySendMessage("Main Camera", "SetRotationMoon", "no");
		}
		
		if(snow){
			// The snow flag drives the SetRotation message.
			UnityPlayer.UnitySendMessage("Main Camera", "SetRotation", "yes");
		}
		else
		{
			UnityPlayer.UnitySendMessage("Main Camera", "SetRotation", "no");
		}
		
		if(stars){
			UnityPlayer.UnitySendMessage("Main Camera", "SetStars", "yes");
		}
		else
		{
			UnityPlayer.UnitySendMessage("Main Camera", "SetStars", "no");
		}
		
		
			// When true, this enables the gesture listener and also stops onOffsetsChanged from
			// sending SetCamOffset.
			swipeEmul = prefs.getBoolean("swipeEmul", true);
		simulateSwipe.setEnabled(swipeEmul);
	}
        
    
	/**
	 * onTouchEvent calls this with true on each press and false on every other action, such as a
	 * move or lift.
	 */
	public void Explosion (boolean boom)
	{
		if (boom)
		{
			UnityPlayer.UnitySendMessage("Main Camera", "SetExplosion", "yes");	
			
		}
		else
		{
			UnityPlayer.UnitySendMessage("Main Camera", "SetExplosion", "no");	
		}
		
			
	}
	
	/**
	 * Opens the settings activity of the wallpaper currently set. It returns silently if no
	 * wallpaper is set or that wallpaper declares no settings activity.
	 */
	public void StartActivity()  {
		WallpaperManager manager = (WallpaperManager)getSystemService(WALLPAPER_SERVICE); 
		WallpaperInfo info = manager.getWallpaperInfo();
		if (info == null) return;
		String activityName = info.getSettingsActivity();
		if(  activityName == null ) return;
		String packageName = info.getPackageName();
		Intent intent = new Intent();
		ComponentName name = new ComponentName(packageName, activityName);
		intent.setComponent(name);
		// NEW_TASK is required because a service has no task of its own to start an activity in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}   
	
    public void playSound ()  throws IOException {
    	
    	// When sounds is off, no player is created, so a press stays silent.
    	if (sounds)
    	{
    		// Each press releases the last MediaPlayer and creates a new one. create returns null
    		// on failure.
    		if (mediaPlayerTouch!=null) mediaPlayerTouch.release();
    		mediaPlayerTouch= MediaPlayer.create(this, R.raw.soundtwo);
			 
			 if (mediaPlayerTouch!=null && !mediaPlayerTouch.isPlaying())
			 {
				 mediaPlayerTouch.start();
			 }
    	}
		 
			
			 
		
	}
    /**
     * Stops the current touch sound if it is playing. The try block drops any
     * NullPointerException.
     */
    void stopSound() {
    	if (sounds){
    	try {
    	if (mediaPlayerTouch!=null){
    		if (mediaPlayerTouch.isPlaying()){
    			mediaPlayerTouch.stop();
    			
    		}
    		
    	}
    	}
    	catch (NullPointerException e){
    		
    	}
    }
    	
    }
    
	class WallpaperEngine extends GLEngine
	{
		
		public WallpaperEngine(GLWallpaperService service) {
			super(service);
			setEGLContextFactory(new ContextFactory(glesVersion));
			setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));
			setRenderer(renderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			// The detector is stored in a service field, so the most recently created engine's
			// detector replaces earlier ones.
			gestureDetector = new GestureDetector(service, simulateSwipe);	           
            gestureDetector.setOnDoubleTapListener(
            		new GestureDetector.OnDoubleTapListener() {
            			@Override
            			public boolean onDoubleTap(MotionEvent event) {
            				if (enableDoubleTap){
            					StartActivity();
            				}
            				// Returning false leaves the event unconsumed, and StartActivity runs
            				// only when enableDoubleTap is set.
            				return false;
            			}
            			@Override
            			public boolean onDoubleTapEvent(MotionEvent e) {
            				return false;
            			}
            			@Override
            			public boolean onSingleTapConfirmed(MotionEvent e) {
            				return false;
            			}
            		}
            		);
			// Sends the current settings so the scene matches them as soon as this engine exists.
			getInitPref();
		}

		@Override
		  public void onVisibilityChanged (boolean visible) {
	        boolean currentlyVisible = isVisible();
	        // Ignore a "visible" report while the engine itself is not yet visible
	        if ((currentlyVisible) || !(visible))
	        {
	            super.onVisibilityChanged(visible);
	        	if ( player != null ) {
	        		if (visible) {
	        			player.resume();
	        			// Only resuming calls PauseMediaVolume with "401"; pausing does not.
	        			renderer.PauseMediaVolume("401");
	        		} else {
	        			player.pause();
	        		}
	        	}
	        }
	      }
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// Matches the player to the engine's visibility before the surface is handed on, so a
			// surface created while hidden leaves the player paused.
			if ( player != null ){
			if (isVisible())
				player.resume();
			else
				player.pause();
			}
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
			// Offsets reach the camera only outside preview and only when swipe emulation is off.
			// xOffset is sent as text, for example 0.5 becomes "0.5".
			if ((player != null) && (!isPreview()) && (!swipeEmul)) 
				UnityPlayer
						.UnitySendMessage(
								"Main Camera",
								"SetCamOffset",
								String.valueOf(xOffset));
		}
		
		@Override
		  public void onTouchEvent (MotionEvent event) {
		    // A press plays the sound and starts the explosion; every other action clears it.
		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
		      try {
				playSound();
				} catch (IOException e) {
				e.printStackTrace();
							}
		      
		      Explosion(true);
		      
		    } else {
		      Explosion(false);
		    }
		    
		    if ( player != null )
		    	UnityPlayer.UnitySendMessage("Main Camera", "SendTouchXY", event.getX()+","+event.getY());
			// The detector sees every event after the scene does, so double taps and the swipe
			// listener get the same stream.
			gestureDetector.onTouchEvent(event);
		  }
    
	}
}
