/*
 * Serves the app's bundled assets through content URIs whose path, minus its leading slash, is the
 * asset path. The gallery's share intent builds such URIs for this provider's authority. onCreate
 * caches the AssetManager that every other call relies on. openAssetFile and openTypedAssetFile
 * hand out an AssetFileDescriptor from openFd, and query answers with a one-row cursor giving
 * name, size when known, and a fixed JPEG type. Writes are accepted as no-ops.
 */
package com.dradaza.dragball.draw.free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider
    extends ContentProvider
{

    /**
     * Set once in onCreate; every open and query call reads assets through it.
     */
    private AssetManager assetManager;

    /**
     * Formats the unable_to_open_file string with the URI, used as the message of every
     * FileNotFoundException thrown here.
     */
    private static String buildErrorMessage(Uri uri)
    {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Deleting is not supported, so zero rows are always reported.
     */
    @Override
    public int delete(Uri uri, String selection, String selectionArgs[])
    {
        return 0;
    }

    /**
     * Reports JPEG for every URI, whatever the asset's real extension.
     */
    @Override
    public String getType(Uri uri)
    {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public boolean onCreate()
    {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
        throws FileNotFoundException
    {
        // Drops the leading "/", so a URI with path /Gallery154781/a.jpg opens the asset
        // Gallery154781/a.jpg.
        String path = uri.getPath().substring(1);
        if (path == null)
            throw new FileNotFoundException(buildErrorMessage(uri));
        try
        {
            return assetManager.openFd(path);
        }
        catch (IOException ioexception)
        {
            // An IOException from openFd, such as a missing asset, is turned into the
            // FileNotFoundException this method declares.
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    /**
     * Reads are served by the asset-file overrides, so this descriptor path is not used.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
        throws FileNotFoundException
    {
        // Same lookup as openAssetFile; mimeTypeFilter and opts are ignored.
        String path = uri.getPath().substring(1);
        if (path == null)
            throw new FileNotFoundException(buildErrorMessage(uri));
        try
        {
            return assetManager.openFd(path);
        }
        catch (IOException ioexception)
        {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
    {
        // Stays 0 when the asset cannot be opened.
        long length = 0L;
        String path = uri.getPath().substring(1);
        if (path != null)
        {
            try
            {
                // The descriptor is opened only to read its length, then closed at once.
                AssetFileDescriptor assetfiledescriptor = assetManager.openFd(path);
                if (assetfiledescriptor != null)
                {
                    length = assetfiledescriptor.getLength();
                    try
                    {
                        assetfiledescriptor.close();
                    }
                    catch (IOException ioexception)
                    {
                        // The length is already known; a failed close is ignored.
                    }
                }
            }
            catch (IOException ioexception)
            {
                // A failed open falls back to 0, which selects the column set without _size.
                length = 0L;
            }
        }
        // The size column is only reported when the asset length is known.
        String columns[] = length == 0L
            ? new String[] { "_display_name", "mime_type", "_data" }
            : new String[] { "_display_name", "_size", "mime_type", "_data" };
        MatrixCursor cursor = new MatrixCursor(columns);
        // Display name and _data both take the last path segment, so a URI ending in /x.jpg gives
        // "x.jpg" for both.
        cursor.addRow(length == 0L
            ? new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() }
            : new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
        return cursor;
    }

    /**
     * Updating is not supported, so zero rows are always reported.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String selectionArgs[])
    {
        return 0;
    }
}
