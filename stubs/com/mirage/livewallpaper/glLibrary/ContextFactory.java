package com.mirage.livewallpaper.glLibrary;

/** Stand-in for the GL wallpaper library's EGL context factory; this host has no EGL. */
public class ContextFactory {
	public ContextFactory(int glesVersion) {
	}
}
