package com.dradaza.dragball.draw.free;

import android.content.Context;
import android.content.Intent;

public class WallpaperSupport
{
    // Whether an activity takes ACTION_ATTACH_DATA for an image, as the "Set as" chooser needs.
    public static boolean isChooserSupported()
    {
        return handles(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    // Whether an activity takes ACTION_SET_WALLPAPER, the system's wallpaper picker.
    public static boolean hasFallback()
    {
        return handles(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    // Opens the picker that hasFallback found. It is started as it is, not through a chooser: the
    // fallback runs when no chooser could be started.
    public static void showFallback(Context context)
    {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean handles(Intent intent)
    {
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
