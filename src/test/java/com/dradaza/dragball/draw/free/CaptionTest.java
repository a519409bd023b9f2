/*
 * Runs once for each gallery whose captions start shown. It checks that the captions menu item
 * hides or shows the caption on every page, that pages made later follow the latest choice, and
 * that the choice survives recreation. Pages are found through the Screens helpers page and pager.
 */
package com.dradaza.dragball.draw.free;

import static com.dradaza.dragball.draw.free.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The caption toggle of the galleries that show captions by default. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CaptionTest
{
    @Parameters(name = "{0}")
    public static List<Object[]> galleries()
    {
        return Arrays.asList(new Object[][] {
            { Gallery154784.class }, { Gallery154787.class }, { Gallery154789.class }, { Gallery154791.class }
        });
    }

    private final Class<? extends Activity> galleryClass;

    public CaptionTest(Class<? extends Activity> galleryClass)
    {
        this.galleryClass = galleryClass;
    }

    /**
     * Fails with a null pointer when the pager has not made the page at that position yet.
     */
    private static View captionOf(Activity gallery, int position)
    {
        return page(gallery, position).findViewById(R.id.caption_panel);
    }

    @Test
    public void togglesTheCaptionsOfEveryPageAndKeepsTheChoice()
    {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(galleryClass).setup();
        Activity gallery = controller.get();
        assertEquals(View.VISIBLE, captionOf(gallery, 0).getVisibility());
        // Page 2 lies beyond the ViewPager's default offscreen limit of one page from page 0.
        assertNull("the third page is not made yet", page(gallery, 2));

        View current = captionOf(gallery, 0);
        View next = captionOf(gallery, 1);
        // This first toggle turns the captions from shown to hidden.
        clickOption(gallery, R.id.captions);
        assertEquals(View.GONE, current.getVisibility());
        assertNotNull("the current page fades", current.getAnimation());
        assertEquals(View.GONE, next.getVisibility());
        // Only the page on screen fades; a neighbour that already exists changes without
        // animation.
        assertNull("a live page follows at once", next.getAnimation());
        pager(gallery).setCurrentItem(2);
        // Page 2 is built after the toggle, so it must start in the new, hidden state.
        assertEquals("a new page starts hidden", View.GONE, captionOf(gallery, 2).getVisibility());

        // recreate takes the configuration-change path, so the restored pages must come back still
        // hidden.
        gallery = controller.recreate().get();
        assertEquals(View.GONE, captionOf(gallery, 2).getVisibility());
        assertEquals(View.GONE, captionOf(gallery, 1).getVisibility());
        // The second toggle must show captions again, which shows that the restored activity knows
        // the current state is hidden.
        clickOption(gallery, R.id.captions);
        assertEquals(View.VISIBLE, captionOf(gallery, 2).getVisibility());
        assertEquals(View.VISIBLE, captionOf(gallery, 1).getVisibility());
    }
}
