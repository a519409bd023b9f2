/*
 * Runs every gallery through the features they share: paging through photos and captions, sharing
 * the current photo, setting it as wallpaper, and the menus on devices without wallpaper. Before
 * each test LegacyMediaStore is installed as the MediaStore provider, and the tests read back the
 * paths it recorded and the cursors it handed out. Setting a wallpaper asks for storage with
 * request code 2 and copies the asset into a Pictures subfolder. It then finds or inserts the
 * copy's MediaStore row and starts a Set as chooser on that row. If that chooser cannot start, it
 * falls back to the system picker, and without a picker to WallpaperManager.
 */
package com.dradaza.dragball.draw.free;

import static com.dradaza.dragball.draw.free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs the seven galleries share, each gallery being its own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest
{
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * These galleries show captions at first and have a captions menu item; the other galleries
     * must have neither.
     */
    private static final List<String> CAPTIONS_ON = Arrays.asList("Gallery154784", "Gallery154787", "Gallery154789", "Gallery154791");

    @Parameters(name = "{0}")
    public static List<Object[]> galleries()
    {
        return Arrays.asList(new Object[][] {
            { Gallery154781.class }, { Gallery154784.class }, { Gallery154785.class }, { Gallery154786.class },
            { Gallery154787.class }, { Gallery154789.class }, { Gallery154791.class }
        });
    }

    private final Class<? extends Activity> galleryClass;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The folder under public Pictures where the wallpaper copy is expected; file paths built from
     * it are compared with what the gallery writes.
     */
    private final File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Draw Goku Super Saiyan");
    /**
     * Records the paths inserted into it and the cursors it returns.
     */
    private LegacyMediaStore mediaStore;

    public GalleryTest(Class<? extends Activity> galleryClass)
    {
        this.galleryClass = galleryClass;
    }

    @Before
    public void setUpMediaStore()
    {
        // A new provider for each test, so nothing recorded in one test is seen by the next.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    private Activity startGallery()
    {
        return Robolectric.buildActivity(galleryClass).setup().get();
    }

    @Test
    public void browsesItsPhotosPageByPage() throws Exception
    {
        Activity gallery = startGallery();
        String name = galleryClass.getSimpleName();
        int titleId = app.getResources().getIdentifier(name + "_activity_title", "string", app.getPackageName());
        assertEquals(app.getString(titleId), toolbar(gallery).getTitle().toString());
        String[] titles = photoStrings(gallery, "titles");
        // The adapter must have one page for each file name the gallery lists.
        assertEquals(photoStrings(gallery, "files").length, pager(gallery).getAdapter().getCount());

        for (int position = 0; position < titles.length; position++)
        {
            // Moving to each position first makes the pager create the page before it is looked
            // up.
            pager(gallery).setCurrentItem(position);
            View page = page(gallery, position);
            // A drawable means Glide has finished loading this page's asset.
            assertNotNull(loadedPhoto(page).getDrawable());
            assertEquals(photoStrings(gallery, "captions")[position], ((TextView)page.findViewById(R.id.caption)).getText().toString());
            // The caption-on galleries show the panel on every page, and the rest hide it on every
            // page.
            int shown = CAPTIONS_ON.contains(name) ? View.VISIBLE : View.GONE;
            assertEquals(shown, page.findViewById(R.id.caption_panel).getVisibility());
        }
        // The captions item must exist exactly in the caption-on galleries.
        assertEquals(CAPTIONS_ON.contains(name), toolbar(gallery).getMenu().findItem(R.id.captions) != null);
    }

    @Test
    public void sharesTheCurrentPhotoFromBothMenus()
    {
        Activity gallery = startGallery();
        // Page 1 is used rather than 0, so a gallery that always shared its first photo would
        // fail.
        pager(gallery).setCurrentItem(1);
        // The shared stream must point at the provider with the asset path of page 1.
        Uri expected = Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/" + assetPath(gallery, 1));

        clickOption(gallery, R.id.share);
        assertSharedStream(expected, shadowOf(gallery).getNextStartedActivity());
        // The context menu's share entry must give the same chooser as the options item.
        assertTrue(chooseFromContextMenu(gallery, app.getString(R.string.photo_context_menu_share)));
        assertSharedStream(expected, shadowOf(gallery).getNextStartedActivity());
    }

    /**
     * Checks a chooser that wraps an image/jpeg ACTION_SEND whose stream is the expected URI.
     */
    private static void assertSharedStream(Uri expected, Intent chooser)
    {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setsTheCurrentPhotoAsWallpaperOnceStorageIsGranted() throws Exception
    {
        Activity gallery = startGallery();
        pager(gallery).setCurrentItem(1);
        clickOption(gallery, R.id.set_as_wallpaper);
        // Without the grant, the click only requests storage with code 2 and copies nothing.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertTrue(mediaStore.paths.isEmpty());

        shadowOf(app).grantPermissions(STORAGE);
        // The result is passed in by hand with the same code, and it resumes the pending wallpaper
        // job.
        gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        File copy = new File(pictures, "wallpaper.jpg");
        // The copy must match the asset byte for byte.
        assertArrayEquals(assetBytes(gallery, 1), Files.readAllBytes(copy.toPath()));
        assertEquals(Arrays.asList(copy.getAbsolutePath()), mediaStore.paths);
        // The chooser's data is the MediaStore row inserted for the copy, which is row 1.
        assertEquals(mediaRow(1), assertSetAsChooser(shadowOf(gallery).getNextStartedActivity()).getData());

        assertTrue(chooseFromContextMenu(gallery, app.getString(R.string.photo_context_menu_wallpaper)));
        // A second copy does not overwrite the first: it gets the next free name, wallpaper1.jpg,
        // and row 2.
        assertEquals(new File(pictures, "wallpaper1.jpg").getAbsolutePath(), mediaStore.paths.get(1));
        assertEquals(mediaRow(2), assertSetAsChooser(shadowOf(gallery).getNextStartedActivity()).getData());
        // Every cursor the gallery took from the MediaStore must be closed by now.
        assertCursorsClosed();
    }

    private void assertCursorsClosed()
    {
        assertFalse(mediaStore.cursors.isEmpty());
        for (Cursor cursor : mediaStore.cursors)
            assertTrue(cursor.isClosed());
    }

    /**
     * Appends the row id to the external images URI; for example, id 2 gives .../images/media/2.
     */
    private static Uri mediaRow(int id)
    {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /**
     * Returns the wrapped intent so the caller can check its data.
     */
    private static Intent assertSetAsChooser(Intent chooser)
    {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        return attach;
    }

    private static byte[] assetBytes(Activity gallery, int position) throws Exception
    {
        try (InputStream in = gallery.getAssets().open(assetPath(gallery, position)))
        {
            return ByteStreams.toByteArray(in);
        }
    }

    @Test
    public void asksThroughTheRationaleWhereAndroidWantsOne()
    {
        Activity gallery = startGallery();
        // When a rationale is wanted, the click shows a dialog instead of requesting the
        // permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        clickOption(gallery, R.id.set_as_wallpaper);
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        AlertDialog rationale = (AlertDialog)ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without any request.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        clickOption(gallery, R.id.set_as_wallpaper);
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the positive button leads to the request, with the same code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void reusesTheMediaStoreRowTheCopyAlreadyHas()
    {
        Activity gallery = startGallery();
        shadowOf(app).grantPermissions(STORAGE);
        // Adds a row in advance for the exact path the copy will have.
        mediaStore.paths.add(new File(pictures, "wallpaper.jpg").getAbsolutePath());

        clickOption(gallery, R.id.set_as_wallpaper);
        // There is still one path: the existing row is found, not added again.
        assertEquals(1, mediaStore.paths.size());
        assertEquals(mediaRow(1), assertSetAsChooser(shadowOf(gallery).getNextStartedActivity()).getData());
        assertCursorsClosed();
    }

    @Test
    public void showsTheFailureWhenThePhotoCannotBeCopied() throws Exception
    {
        Activity gallery = startGallery();
        shadowOf(app).grantPermissions(STORAGE);
        // A plain file where the app's folder should be: no copy can be written into it.
        pictures.getParentFile().mkdirs();
        // createNewFile must succeed, which shows that no directory of that name existed.
        assertTrue(pictures.createNewFile());

        clickOption(gallery, R.id.set_as_wallpaper);
        // A failed copy starts no chooser and adds no row; it only shows the failure toast.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(mediaStore.paths.isEmpty());
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fallsBackWhenNoActivityTakesTheChooser()
    {
        Activity gallery = startGallery();
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities makes startActivity throw when nothing resolves the intent, so the Set
        // as chooser fails as it would on a device without a handler.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.wallpaper";
        picker.activityInfo.name = "com.example.wallpaper.Picker";
        Intent setWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
        // The only resolvable wallpaper activity is this made-up picker for ACTION_SET_WALLPAPER.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(setWallpaper, picker);

        clickOption(gallery, R.id.set_as_wallpaper);
        // The chooser failed, so the fallback picker intent is the one started.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());

        // With no picker either, the photo is set straight through WallpaperManager.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(setWallpaper, "com.example.wallpaper");
        clickOption(gallery, R.id.set_as_wallpaper);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // WallpaperManager must have received a bitmap for the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast yet, because success is reported on the change broadcast and not on the call.
        assertEquals(0, ShadowToast.shownToastCount());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // Two broadcasts still give one toast, so only one success is reported for each set.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offersNoWallpaperWhereTheDeviceHasNone()
    {
        // Each device state is set just before its gallery starts. The first gallery must keep its
        // decision after support is switched back on.
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        Activity unsupported = startGallery();
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(true);
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        Activity forbidden = startGallery();

        for (Activity gallery : new Activity[] { unsupported, forbidden })
        {
            idle();
            // The wallpaper item is gone, but share stays.
            assertNull(toolbar(gallery).getMenu().findItem(R.id.set_as_wallpaper));
            assertNotNull(toolbar(gallery).getMenu().findItem(R.id.share));
            // The context menu has no wallpaper entry either, so choosing it finds nothing.
            assertFalse(chooseFromContextMenu(gallery, app.getString(R.string.photo_context_menu_wallpaper)));
        }
    }
}
