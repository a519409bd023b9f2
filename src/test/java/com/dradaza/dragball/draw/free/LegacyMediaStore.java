package com.dradaza.dragball.draw.free;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media provider as an app that targets SDK 28 sees it: rows are found
 * and inserted by their _data path. Robolectric's own fake refuses every _data value.
 */
public class LegacyMediaStore extends ContentProvider
{
    final List<String> paths = new ArrayList<>();
    final List<Cursor> cursors = new ArrayList<>();

    @Override
    public boolean onCreate()
    {
        return true;
    }

    /** Answers the one query the galleries make: the _id of the row whose _data is the argument. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
        for (int i = 0; i < paths.size(); i++)
            if (paths.get(i).equals(selectionArgs[0]))
                rows.addRow(new Object[] { i + 1 });
        cursors.add(rows);
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
