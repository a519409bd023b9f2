package com.dradaza.dragball.draw.free;

import android.app.WallpaperManager;
import android.os.Build;

public class DeviceCapabilities
{
    // True when the device has no wallpaper (API 23 and up) or a policy forbids setting it (API 24
    // and up).
    public static boolean isWallpaperUnsupported()
    {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return (Build.VERSION.SDK_INT >= 23 && !manager.isWallpaperSupported())
            || (Build.VERSION.SDK_INT >= 24 && !manager.isSetWallpaperAllowed());
    }
}
