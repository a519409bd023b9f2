// Stand-in for the ad service: no ad network is reached from here. It keeps the one instance the
// galleries hand to their pages.
package com.dradaza.dragball.draw.free;

import android.content.Context;

public class AdManager
{
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context)
    {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }
}
