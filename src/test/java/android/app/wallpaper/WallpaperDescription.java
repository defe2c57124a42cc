package android.app.wallpaper;

/**
 * Empty stand-in for an Android 16 class that Robolectric's wallpaper shadow names in its method
 * signatures; the SDK 35 runtime lacks it, so the shadow cannot load without it.
 */
public final class WallpaperDescription {
}
