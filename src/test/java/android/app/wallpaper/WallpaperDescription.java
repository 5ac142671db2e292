package android.app.wallpaper;

/**
 * Test-only stand-in for the Android 16 (API 36) class of this name. Robolectric 4.18.1's
 * ShadowWallpaperManager names it in a method signature, and the SDK 35 android-all jar the tests run
 * on lacks it, so WallpaperManager could not even be loaded. Nothing calls it; it only has to exist.
 */
public final class WallpaperDescription {
}
