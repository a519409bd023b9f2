/*
 * Shows a swipeable pager of photos bundled as app assets. Each page is a PhotoViewerFragment
 * built from three parallel string arrays (file names, titles, captions) indexed by page position.
 * Context and options menus let the user share the current photo through a content URI, set it as
 * wallpaper, or toggle captions. The caption flag lives in the activity, is saved across
 * recreation under "CaptionState", and is pushed to live pages through the adapter's
 * weak-reference map. Setting a wallpaper first checks storage write permission, then either
 * streams the asset into WallpaperManager or copies it to Pictures and offers an
 * ACTION_ATTACH_DATA chooser.
 */
package com.dradaza.dragball.draw.free;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradaza.dragball.draw.free.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery154787 extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager    pager;
    int currentPosition = -1;
    private static AndromoActivity.ThemeHelper parentNavigator = new AndromoActivity.ThemeHelper();
    /**
     * When true, onCreate reads the "index_position" intent extra and opens the pager on that page
     * instead of the first one.
     */
    private boolean          jumpToIntentIndex   = false;
    /**
     * Computed once at construction; it gates the wallpaper entries in both menus and all work
     * inside setAsWallpaper.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare        = true;
    /**
     * Sets the caption state when no saved state exists; when false, onCreateOptionsMenu also
     * removes the caption toggle item.
     */
    private boolean captionsByDefault = true;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on failure or
     * by the receiver after its toast. The chooser path never sets it, so wallpaper changes made
     * through another app produce no toast here.
     */
    private boolean awaitingWallpaperResult = false;
    /**
     * Field initializers run in textual order, so this copies captionsByDefault after that field
     * is already assigned.
     */
    private boolean captionsVisible   = captionsByDefault;
    /**
     * Assigned in onCreate before the adapter is attached to the pager, so every fragment built by
     * getItem receives the instance.
     */
    private AdManager adManager = null;

    /**
     * Non-static inner class so it can read and clear the activity's awaitingWallpaperResult flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change. The flag limits the toast
            // to a change this activity started directly, and clearing it gives one toast per set.
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }
    }

    /**
     * Beyond the pager's needs, the adapter records each live fragment by position in fragmentRefs
     * so the activity can reach pages without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        //  Key == position in pager; Value == reference to the active photo fragment for that position
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // The map entry for the position stays, but its referent is cleared, so the caption
            // loop in onOptionsItemSelected skips destroyed pages.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null)
                weakRef.clear();
        }

        @Override
        public final int getCount()
        {
            // The page count comes from the file array alone. The titles and captions arrays must
            // have at least as many entries, or getItem throws ArrayIndexOutOfBoundsException.
            return getResources().getStringArray(R.array.Gallery154787_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            PhotoViewerFragment fragment = null;

            Resources res = getResources();

            if (res != null) {
                String[] files    = res.getStringArray(R.array.Gallery154787_photo_files);
                String[] titles   = res.getStringArray(R.array.Gallery154787_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery154787_photo_captions);

                if (files != null && titles != null && captions != null) {
                    String assetPath = "Gallery154787/gallery_808184_685324_154787/";
                    // Passes the current captionsVisible so a page created after a toggle starts
                    // in the current caption state.
                    fragment = PhotoViewerFragment.newInstance(assetPath + files[position], titles[position], captions[position], captionsVisible, adManager);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // FragmentStatePagerAdapter returns the fragment already held for this position, or
            // calls getItem to build one. Either way the weak reference below is replaced with the
            // returned instance.
            PhotoViewerFragment fragment = (PhotoViewerFragment)super.instantiateItem(container, position);

            if (fragment != null) {
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null)
                    weakRef.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragment;
        }
    }

    /**
     * Copies the page's asset into a folder under the public Pictures directory. With
     * forWallpaper the copy is named "wallpaper" and keeps the source extension, so
     * "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
     */
    private Uri saveToPictures(int position, boolean forWallpaper)
    {
        File destinationFile;
        String assetPath = getPhotoAssetPath(position);

        AssetFileDescriptor srcFd;

        Uri uri;
        String fileName;
        String extension;

        if (assetPath != "") {
            uri = Uri.parse(assetPath);

            if (uri != null) {
                fileName = uri.getLastPathSegment();
                // The extension includes the dot and is taken from the last dot. In the
                // non-wallpaper case the asset keeps its own name, so "sunset.png" is saved as
                // "sunset.png", or "sunset1.png" if that exists.
                extension = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File destinationDir;

                // FROYO added getExternalStoragePublicDirectory; older devices build the same
                // Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Draw Goku Super Saiyan");
                }
                else {
                    destinationDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Draw Goku Super Saiyan");
                }

                // The mkdirs result is not checked. If the folder still can't be created, opening
                // the output stream throws IOException and the method returns null.
                if (!destinationDir.exists())
                    destinationDir.mkdirs();

                String uniqueFileUri = uniqueFileUri(destinationDir.getAbsolutePath(), fileName, extension);
                if (uniqueFileUri != null) {
                    uri = Uri.parse(uniqueFileUri);

                    if (uri != null) {
                        destinationFile = new File(uri.getPath());

                        if (destinationFile != null) {
                            try {
                                // AssetManager.openFd only works for assets stored uncompressed in
                                // the APK; for a compressed asset it throws, which lands in the
                                // catch below and returns null.
                                srcFd = getResources().getAssets().openFd(assetPath);
                                copyAssetToFile(srcFd, destinationFile);

                                // Asks the media scanner to index the new file. setAsWallpaper
                                // then looks the file up in MediaStore by path and inserts a row
                                // itself if the scan hasn't finished.
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                sendBroadcast(scanIntent);

                                return uri;
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        return uri;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds a file URI in the given directory for a file name that is not taken yet, appending a counter
     * to the base name if needed.
     *
     * @param directory   String The target directory string
     * @param baseName    String The file's target base name
     * @param extension   String The file's extension
     * @return            String An absolute URI to a file that does not currently exist
     */
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        // The counter is pre-incremented, so the first suffix is 1. For "wallpaper" and ".png" the
        // names tried are wallpaper.png, wallpaper1.png, wallpaper2.png and so on, until one
        // doesn't exist at the time of the check.
        int counter = 0;

        String fileName;

        //  Start with the plain base name
        fileName = baseName + extension;
        File checkFile = new File(directory, fileName);

        //  Get the file and then try to get another name until we find one that doesn't exist
        while (checkFile.exists() == true) {
            fileName = baseName + ++counter + extension;
            checkFile = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }

    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dstFile) throws IOException
    {
        InputStream in  = null;
        OutputStream out = null;

        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int read;

            in  = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);

        } catch (IOException e) {
            // The failure is logged and rethrown, so saveToPictures treats the copy as failed and
            // returns null.
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing out flushes the buffered bytes to the file, so an error in that final write
            // surfaces here and is rethrown too.
            try {
                if (in != null)
                    in.close();

                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Gatekeeper for both wallpaper actions. With permission granted, it sets the wallpaper at
     * once. Otherwise it shows a rationale dialog or requests permission directly. The result
     * arrives in onRequestPermissionsResult under code 2, which then calls setAsWallpaper.
     */
    private void ensureWritePermission() {

        String rationale;
        DialogInterface.OnClickListener clickListener;

        // The dialog's positive button reads this field, and its value must match case 2 in
        // onRequestPermissionsResult.
        permissionRequestCode = 2;

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't select the "Don't ask again" option.
                AlertDialog.Builder alertBuilder;
                rationale = getString(R.string.file_save_permission_request);

                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests permission. Cancel falls through to
                        // default, so no request is made and no wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery154787.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;

                            default:
                                break;
                        }
                    }
                };

                alertBuilder = new AlertDialog.Builder(this).setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener);

                alertBuilder.create().show();
            } else {
                // Request the permission. The result will be received in onRequestPermissionsResult().
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

            }
        }
        else {
            // Write permission is available
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The bounds check lets callers pass position + 1 past the last page without effect.
     * instantiateItem returns the existing fragment or builds one, and it also refreshes the weak
     * reference.
     */
    private void updatePageCaptions(int position, boolean isVisible, boolean withAnimation) {
        PhotoViewerFragment photoFragment;

        if (position >= 0 && position < pagerAdapter.getCount()) {
            photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (photoFragment != null) {
                photoFragment.setCaptionVisible(isVisible, withAnimation);
            }
        }
    }

    /**
     * Wraps the send intent in a chooser titled with share_using. It returns null when sharing is
     * off or the position has no asset.
     */
    private Intent createShareIntent(int position) {

        Intent shareIntent = null;

        if (canShare)
            shareIntent = shareIntent(position);

        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return null;
    }

    private Intent shareIntent(int position) {

        Intent shareIntent = null;

        if (canShare) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is fixed to image/jpeg whatever the asset's extension.
            shareIntent.setType("image/jpeg");

            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                // Points EXTRA_STREAM at the app's provider authority with the relative asset path
                // appended as the URI path.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/" + photoAssetPath));

                return shareIntent;
            }
        }

        return null;
    }

    /**
     * Returns an empty string for a position outside the array, for example -1 or files.length, or
     * for a blank entry. Otherwise it returns the folder prefix plus the file name.
     */
    private String getPhotoAssetPath(int position) {
        String assetPath = "";
        String[] files = getResources().getStringArray(R.array.Gallery154787_photo_files);

        if (position >= 0 && position < files.length && !"".equals(files[position])) {
            assetPath = "Gallery154787/gallery_808184_685324_154787/";
            assetPath = assetPath + files[position];
        }

        return assetPath;
    }

    /**
     * Uses one of two strategies. On pre-Gingerbread devices without chooser support, it streams
     * the asset into WallpaperManager. Otherwise it copies the asset to a real file, finds its
     * MediaStore URI, and offers a "set as" chooser. The direct stream is also the last fallback
     * when no app handles the chooser.
     */
    private void setAsWallpaper(int position)
    {
        String photoAssetPath;

        Uri uri = null;

        if (canSetWallpaper) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {

                photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {

                    try {
                        // Set before setStream so the receiver already sees the flag when the
                        // change broadcast arrives.
                        awaitingWallpaperResult = true;
                        // try-with-resources closes the asset stream even when setStream throws.
                        try (InputStream wallpaperStream = getResources().getAssets().open(photoAssetPath)) {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        }

                        getActivityTitleForAnalytics();

                        return;
                    }
                    catch (IOException e) {
                        awaitingWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            else if (canSetWallpaper) {

                photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {

                    // Assets have no file path, so the image is first copied to Pictures to give
                    // other apps a real file to open through MediaStore.
                    uri = saveToPictures(position, true);
                    if (uri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(uri.getPath());
                    String absPath = file.getAbsolutePath();

                    // Finds the MediaStore row whose DATA column equals the copied file's absolute
                    // path. A hit with id 42 becomes EXTERNAL_CONTENT_URI with "/42" appended.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{absPath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absPath);

                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        uri = null;
                    }
                    if (cursor != null)
                        cursor.close();

                    if (uri != null) {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the handling app access to the content URI, since it reads the
                        // image through MediaStore rather than by path.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK launches the chooser's target in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {

                            // If no app handles ACTION_ATTACH_DATA, a fallback provided by
                            // WallpaperSupport wins. Only without one does the code stream the
                            // asset into WallpaperManager directly.
                            if (WallpaperSupport.hasFallback()) {

                                WallpaperSupport.showFallback(this);
                                return;
                            }

                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        awaitingWallpaperResult = true;
                                        try (InputStream wallpaperStream = getResources().getAssets().open(photoAssetPath)) {
                                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                        }

                                        getActivityTitleForAnalytics();

                                        return;
                                    }
                                    catch (IOException ex) {
                                        awaitingWallpaperResult = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }
                            catch (NullPointerException exception) {
                                // Ignored; nothing else to fall back to
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatch is by group id, matching the groups used in onCreateContextMenu: 1 for wallpaper
     * and 3 for share.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = pager.getCurrentItem();

        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Goes through the permission check rather than calling setAsWallpaper,
                        // because the copy to Pictures needs write access.
                        ensureWritePermission();
                    }
                    return true;

                case 2:
                    return true;

                case 3:
                    if (canShare) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    return true;

                default:
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery154787_activity_title);

        // Caption state is read before the adapter is attached, so the first pages are built with
        // the restored value. It defaults to true when the key is missing.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsByDefault;
        adManager       = AdManager.getInstance(this);

        //  Register a BroadcastReceiver to listen for the result of wallpaper change actions
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver covers the whole activity
        // lifetime.
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16dp gap to pixels for the current screen. At density 2.0 that is 32 px
        // between pages.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        Bundle data;
        int intentIndex;
        if (jumpToIntentIndex) {
            data = getIntent().getExtras();
            intentIndex = data != null ? data.getInt("index_position", -1) : -1;

            // -1 means the extra was absent, so the pager stays on page 0. Passing false jumps
            // without a scroll animation.
            if (intentIndex != -1)
                pager.setCurrentItem(intentIndex, false);
        }

        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);

    }

    /**
     * Items are added with group ids and item id 0, so onContextItemSelected has to tell them
     * apart by group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The inflated menu is pruned by the capability flags, so the wallpaper and caption
        // handlers in onOptionsItemSelected run only when those features are on.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (captionsByDefault == false) {
                MenuItem toggleCaptionsItem = menu.findItem(R.id.captions);
                if (toggleCaptionsItem != null)
                    menu.removeItem(toggleCaptionsItem.getItemId());
            }

            if (canSetWallpaper == false) {
                MenuItem setWallpaperItem = menu.findItem(R.id.set_as_wallpaper);
                if (setWallpaperItem != null)
                    menu.removeItem(setWallpaperItem.getItemId());
            }
        }

        MenuItem shareItem;
        if (canShare) {
            // Uses R.id.share as the item id, which onOptionsItemSelected matches to start the
            // share chooser.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the activity's receiver
        // would leak after destruction.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean returnValue = true;
        int itemId = menuItem.getItemId();

        switch (itemId) {

            case R.id.set_as_wallpaper:
                // No canSetWallpaper check is needed here, because onCreateOptionsMenu removes
                // this item when the flag is false.
                ensureWritePermission();
                break;

            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;

           case R.id.captions:
                // The visible page animates its change. Other live pages, reached through the
                // adapter's weak references, switch without animation. Cleared references and
                // pages not yet built are skipped, and new pages pick up the flag in getItem.
                captionsVisible = !captionsVisible;

                final int visiblePageIndex = pager.getCurrentItem();
                updatePageCaptions(visiblePageIndex, captionsVisible, true);

                //  Make sure every other page has the captions updated as well
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment instantiated = null;
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    if (weakRef != null)
                        instantiated = weakRef.get();

                    PhotoViewerFragment fragment = (PhotoViewerFragment) instantiated;
                    if (i != visiblePageIndex && fragment != null)
                        fragment.setCaptionVisible(captionsVisible, false);
                }

                break;

            default:
                returnValue = super.onOptionsItemSelected(menuItem);
                break;
        }

        return returnValue;
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a drag, both the page at position and the one coming in from the right get the
        // current state. updatePageCaptions ignores position + 1 past the last page.
        updatePageCaptions(position, captionsVisible, false);
        updatePageCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        pager.activePhotoView = null;
        // Resets the pager's activePhotoView before syncing the newly selected page's captions.
        updatePageCaptions(position, captionsVisible, false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    /**
     * Assigned in ensureWritePermission before the rationale dialog can read it.
     */
    private int permissionRequestCode;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Uses pager.getCurrentItem() at the time of the result, so if the user swiped while
            // the dialog was open, the newly shown page is the one set.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Storage permission was granted; continue setting the wallpaper
                    setAsWallpaper(pager.getCurrentItem());

                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
       // Applies the saved flag before super restores the views, using the same "CaptionState" key
       // and default as onCreate.
       if (savedInstanceState != null)
           captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

       super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Written under the key that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }


    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected void setContentView()
    {
        // The layout must contain a PhotoViewPager with id pager and a LinearLayout with id
        // contentAdLayout, because onCreate casts both.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // Returns the same title string resource that onCreate puts on the toolbar.
        return getString(R.string.Gallery154787_activity_title);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static ThemeHelper, passing the activity and the "material"
        // argument.
        return parentNavigator.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected int getDetailOverridesResId()
    {
        int result = super.getDetailOverridesResId();

        // Maps the two unpinned detail styles to their pinned counterparts; any other style id
        // passes through unchanged.
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;

        return result;
    }

}
