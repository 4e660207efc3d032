package com.mirage.livewallpaper.glLibrary;

import android.service.wallpaper.WallpaperService;

/**
 * Stand-in for the GL wallpaper library's service: this host has no EGL, so its engine takes the
 * GL parts it is given and draws nothing.
 */
public abstract class GLWallpaperService extends WallpaperService {
	public class GLEngine extends Engine {
		public GLEngine(GLWallpaperService service) {
		}

		public void setEGLContextFactory(ContextFactory factory) {
		}

		public void setEGLConfigChooser(ConfigChooser chooser) {
		}

		public void setRenderer(GLES20Unity renderer) {
		}

		public void setRenderMode(int renderMode) {
		}
	}
}
