// Stand-in for the ad service's banner loader: there is no ad network here, so the banner layout
// stays empty.
package com.dradaza.dragball.draw.free;

import android.app.Activity;
import android.widget.LinearLayout;

import com.dradaza.dragball.draw.free.ads.AdPlacement;

public class AdBannerLoader
{
    public static void loadBanner(Activity activity, LinearLayout layout, AdPlacement placement)
    {
    }
}
