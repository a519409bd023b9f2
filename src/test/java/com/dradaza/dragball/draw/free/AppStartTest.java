/*
 * Runs the app under Robolectric to check its entry path. The launcher intent must resolve to an
 * activity that lists every gallery title in order, and a click must start the matching gallery. A
 * gallery's Up button must lead back with CLEAR_TOP and finish the gallery. ThemeHelper must
 * report no reachable parent for a theme name that does not match.
 */
package com.dradaza.dragball.draw.free;

import static com.dradaza.dragball.draw.free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start from the launcher, and Up back to it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    /**
     * Names are in list order. The test derives each title's string resource as name +
     * "_activity_title".
     */
    private static final String[] GALLERIES = {
        "Gallery154781", "Gallery154784", "Gallery154785", "Gallery154786", "Gallery154787", "Gallery154789", "Gallery154791"
    };

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLauncherListsTheGalleriesAndOpensTheChosenOne() throws Exception
    {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The class is read from the manifest rather than named, so the test follows whichever
        // activity the manifest marks as the launcher.
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(launcherClass, main).setup().get();

        // android.R.id.content holds what setContentView gave it; MainActivity sets a bare
        // ListView, so child 0 is the list.
        ListView list = (ListView)((ViewGroup)start.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(GALLERIES.length, list.getCount());
        for (int i = 0; i < GALLERIES.length; i++)
        {
            int title = app.getResources().getIdentifier(GALLERIES[i] + "_activity_title", "string", app.getPackageName());
            assertEquals(app.getString(title), list.getItemAtPosition(i));
        }
        // Position 3 is the fourth gallery, Gallery154786.
        shadowOf(list).performItemClick(3);
        assertEquals(Gallery154786.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upInAGalleryReturnsToTheLauncher()
    {
        Activity gallery = Robolectric.buildActivity(Gallery154781.class).setup().get();
        // The Up arrow is the toolbar's ImageButton child. Clicking it reaches
        // onOptionsItemSelected with android.R.id.home.
        for (int i = 0; i < toolbar(gallery).getChildCount(); i++)
            if (toolbar(gallery).getChildAt(i) instanceof ImageButton)
                toolbar(gallery).getChildAt(i).performClick();

        Intent up = shadowOf(gallery).getNextStartedActivity();
        // Up starts the first class named in the parent array, which must exist for
        // findParentClass to return it.
        assertEquals(app.getResources().getStringArray(R.array.activity_000_classes)[0], up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void theParentIsUnreachableInAThemeOfAnotherName()
    {
        Gallery154781 gallery = Robolectric.buildActivity(Gallery154781.class).setup().get();
        // Any name other than the theme's resource entry name gives false; only a difference in
        // case would still match.
        assertFalse(new AndromoActivity.ThemeHelper().isParentReachable(gallery, "holo"));
    }
}
