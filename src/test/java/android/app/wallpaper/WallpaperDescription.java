// Stand-in for the test host only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16
// class in its signatures, and the SDK 35 framework lacks it, so WallpaperManager could not load
// under Robolectric without it. The app never uses it.
package android.app.wallpaper;

public final class WallpaperDescription
{
}
