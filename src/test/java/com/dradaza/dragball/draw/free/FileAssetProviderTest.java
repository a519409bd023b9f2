/*
 * Checks the content provider that exposes app assets through content URIs, reaching it only
 * through a ContentResolver. One test reads a real gallery photo by query, getType and both open
 * calls, and compares the bytes with the asset itself. The other test checks that an unknown path
 * fails to open with the app's error message and that its query row has no size column.
 */
package com.dradaza.dragball.draw.free;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.io.ByteStreams;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileAssetProvider as another app reaches it, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest
{
    /**
     * A path inside the assets folder; the provider URI is the authority followed by this same
     * path.
     */
    private static final String ASSET = "Gallery154781/gallery_808184_685324_154781/photo_1.jpg";
    private static final Uri PHOTO = Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/" + ASSET);
    private static final Uri MISSING = Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/Gallery154781/missing.jpg");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads the descriptor's stream to the end, closing the stream afterward.
     */
    private static byte[] read(AssetFileDescriptor descriptor) throws Exception
    {
        try (InputStream in = descriptor.createInputStream())
        {
            return ByteStreams.toByteArray(in);
        }
    }

    @Test
    public void servesThePhotoAssetToAnotherApp() throws Exception
    {
        byte[] asset;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(ASSET))
        {
            asset = ByteStreams.toByteArray(in);
        }
        try (Cursor cursor = resolver.query(PHOTO, null, null, null, null))
        {
            // The column order matters, because the assertions below read by index, 0 to 3.
            assertEquals(Arrays.asList("_display_name", "_size", "mime_type", "_data"), Arrays.asList(cursor.getColumnNames()));
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_1.jpg", cursor.getString(0));
            // _size must equal the asset's real length, which was read straight from AssetManager
            // above.
            assertEquals(asset.length, cursor.getLong(1));
            assertEquals("image/jpeg", cursor.getString(2));
            // _data holds only the file name here, the same as _display_name.
            assertEquals("photo_1.jpg", cursor.getString(3));
        }
        assertEquals("image/jpeg", resolver.getType(PHOTO));
        assertArrayEquals(asset, read(resolver.openAssetFileDescriptor(PHOTO, "r")));
        assertArrayEquals(asset, read(resolver.openTypedAssetFileDescriptor(PHOTO, "image/*", null)));
    }

    @Test
    public void anUnknownAssetCannotBeOpenedAndHasNoSize() throws Exception
    {
        // The expected message embeds the whole missing URI through the string's format argument.
        String message = RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, MISSING);
        try
        {
            resolver.openAssetFileDescriptor(MISSING, "r");
            // Reached only if no exception was thrown.
            fail();
        }
        catch (FileNotFoundException e)
        {
            assertEquals(message, e.getMessage());
        }
        try
        {
            resolver.openTypedAssetFileDescriptor(MISSING, "image/*", null);
            fail();
        }
        catch (FileNotFoundException e)
        {
            assertEquals(message, e.getMessage());
        }
        try (Cursor cursor = resolver.query(MISSING, null, null, null, null))
        {
            // The row for a missing asset has no _size column, since there is no length to report.
            assertEquals(Arrays.asList("_display_name", "mime_type", "_data"), Arrays.asList(cursor.getColumnNames()));
        }
    }
}
