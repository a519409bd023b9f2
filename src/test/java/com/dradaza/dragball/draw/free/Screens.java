package com.dradaza.dragball.draw.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What a person sees and touches on the app's screens. */
final class Screens
{
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String[] photoStrings(Activity gallery, String kind)
    {
        String name = gallery.getClass().getSimpleName() + "_photo_" + kind;
        return gallery.getResources().getStringArray(gallery.getResources().getIdentifier(name, "array", gallery.getPackageName()));
    }

    static String assetPath(Activity gallery, int position)
    {
        String id = gallery.getClass().getSimpleName().substring("Gallery".length());
        return "Gallery" + id + "/gallery_808184_685324_" + id + "/" + photoStrings(gallery, "files")[position];
    }

    static Toolbar toolbar(Activity activity)
    {
        return (Toolbar)activity.findViewById(R.id.toolbar);
    }

    static PhotoViewPager pager(Activity gallery)
    {
        return (PhotoViewPager)gallery.findViewById(R.id.pager);
    }

    /** The live page that shows the photo at position, found by its title; null when none is. */
    static View page(Activity gallery, int position)
    {
        idle();
        String title = photoStrings(gallery, "titles")[position];
        ViewGroup pager = pager(gallery);
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView)page.findViewById(R.id.title)).getText().toString()))
                return page;
        }
        return null;
    }

    static void clickOption(Activity activity, int itemId)
    {
        idle();
        toolbar(activity).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Long-presses the current photo and chooses the entry titled title; false when it is not there. */
    static boolean chooseFromContextMenu(Activity gallery, String title)
    {
        page(gallery, pager(gallery).getCurrentItem()).findViewById(R.id.photo).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog)ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (title.equals(items.getItem(i).toString()))
            {
                shadowOf(menu).clickOnItem(i);
                idle();
                return true;
            }
        menu.dismiss();
        return false;
    }

    /** Waits, a bounded while, for Glide to put the photo of the page into its view. */
    static ImageView loadedPhoto(View page) throws InterruptedException
    {
        ImageView photo = (ImageView)page.findViewById(R.id.photo);
        for (int i = 0; i < 1000 && photo.getDrawable() == null; i++)
        {
            idle();
            Thread.sleep(10);
        }
        return photo;
    }

    private Screens()
    {
    }
}
