package com.mirage.livewallpaper.glLibrary;

/** Stand-in for the GL wallpaper library's EGL config chooser; this host has no EGL. */
public class ConfigChooser {
	public ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
	}
}
