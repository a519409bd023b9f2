/*
 * Shows photos bundled as assets in a swipeable pager, listed by three parallel string arrays of
 * files, titles and captions under one asset folder. PhotoPagerAdapter builds a
 * PhotoViewerFragment per page and keeps weak references so caption toggles can reach live pages;
 * captionVisible is the shared caption state, kept across recreation under "CaptionState". Context
 * and options menus start sharing through a FileAssetProvider content URI, or set-as-wallpaper,
 * which runs requestStoragePermission, then setAsWallpaper, which copies the asset with
 * saveImageToGallery and opens a chooser. WallpaperReceiver, registered in onCreate and
 * unregistered in onDestroy, toasts success only while wallpaperPending is set.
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

public class Gallery154781 extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Maps each position to the fragment last instantiated there. Weak values let destroyed
         * fragments be collected; onOptionsItemSelected reads this map to update pages other than
         * the current one.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        @Override
        public final void destroyItem(ViewGroup viewgroup, int position, Object obj)
        {
            super.destroyItem(viewgroup, position, obj);
            // Only the reference is cleared; the map entry stays until instantiateItem replaces
            // it.
            WeakReference<Fragment> weakreference = fragmentRefs.get(position);
            if (weakreference != null)
                weakreference.clear();
        }

        @Override
        public final int getCount()
        {
            // The page count comes from the files array alone, so the titles and captions arrays
            // need at least as many entries for getItem to index them.
            return getResources().getStringArray(R.array.Gallery154781_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            Resources resources = getResources();
            if (resources != null)
            {
                String files[] = resources.getStringArray(R.array.Gallery154781_photo_files);
                String titles[] = resources.getStringArray(R.array.Gallery154781_photo_titles);
                String captions[] = resources.getStringArray(R.array.Gallery154781_photo_captions);
                // The fragment takes captionVisible as it is now, so a page recreated after a
                // toggle shows the latest state.
                if (files != null && titles != null && captions != null)
                    return PhotoViewerFragment.newInstance("Gallery154781/gallery_808184_685324_154781/" + files[position], titles[position], captions[position], captionVisible, adManager);
            }
            // Returned when resources or any of the three arrays are unavailable.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewgroup, int position)
        {
            // The parent returns the fragment it already holds for this position, or creates one
            // through getItem, which is why setFragmentCaptionState calls this to reach a live
            // page.
            Object obj = super.instantiateItem(viewgroup, position);
            if (obj != null)
            {
                PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> weakreference = fragmentRefs.get(position);
                if (weakreference != null)
                    weakreference.clear();
                // Replaces any earlier reference for this position with the current fragment.
                fragmentRefs.put(position, new WeakReference<Fragment>(photoviewerfragment));
            }
            return obj;
        }

        public PhotoPagerAdapter(FragmentManager fragmentmanager)
        {
            super(fragmentmanager);
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Toasts only for wallpaper changes this activity started, and clears the flag so each
            // request shows one message.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

        private WallpaperReceiver()
        {
        }

    }


    /**
     * Shared by all instances; only isParentReachable uses it.
     */
    private static ThemeHelper navigationHelper = new ThemeHelper();
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 before a permission request; onRequestPermissionsResult matches the literal 2.
     */
    private int permissionRequestCode;
    int currentIndex;
    /**
     * When true, onCreate opens on the page given by the "index_position" extra.
     */
    private boolean restoreIndexEnabled;
    /**
     * False on devices without wallpaper support; it hides the wallpaper menu items and makes
     * setAsWallpaper return at once.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsDefault;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a wallpaper stream is applied, so the resulting ACTION_WALLPAPER_CHANGED
     * broadcast finds it true.
     */
    private boolean wallpaperPending;
    /**
     * The caption state applied to every page; toggled from the options menu.
     */
    private boolean captionVisible;
    private AdManager adManager;
    PhotoViewPager viewPager;

    public Gallery154781()
    {
        currentIndex = -1;
        restoreIndexEnabled = false;
        wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
        shareEnabled = true;
        captionsDefault = false;
        wallpaperPending = false;
        captionVisible = captionsDefault;
        adManager = null;
    }

    private Uri saveImageToGallery(int index, boolean forWallpaper)
    {
        String assetPath = getPhotoPath(index);
        File file = null;
        if (assetPath != "")
        {
            Uri uri = Uri.parse(assetPath);
            if (uri != null)
            {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot: "sunset.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper)
                {
                    if (fileName != null && !"".equals(fileName))
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else
                if (fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // API 8 and later use the platform's public Pictures directory; older builds form
                // the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Draw Goku Super Saiyan");
                else
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Draw Goku Super Saiyan");
                // The folder and any missing parents are created before the free-name search runs.
                if (!directory.exists())
                    directory.mkdirs();
                String path = directory.getAbsolutePath();
                if (path != null)
                    path = uniqueFileUri(path, fileName, extension);
                Uri fileUri;
                if (path != null)
                {
                    fileUri = Uri.parse(path);
                    if (fileUri != null)
                        file = new File(fileUri.getPath());
                } else
                {
                    fileUri = null;
                }
                // A failed copy is logged and null is returned, so setAsWallpaper offers no
                // missing or partial file.
                if (file != null)
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // The scan makes the copy visible to gallery apps. If it has not finished
                        // when setAsWallpaper queries MediaStore, that method inserts the row
                        // itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        return null;
                    }
                return fileUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String directory, String baseName, String extension)
    {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        // Appends an increasing counter until the name is free.
        while (file.exists())
        {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Entry point for both wallpaper menu items. The permission result comes back in
     * onRequestPermissionsResult with code 2, which continues to setAsWallpaper on the
     * then-current page.
     */
    private void requestStoragePermission()
    {
        permissionRequestCode = 2;
        // When the permission is already held, this goes straight to setAsWallpaper.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int which)
                    {
                        switch (which)
                        {
                        default:
                            return;

                        // Any other button closes the dialog without asking for the permission.
                        case DialogInterface.BUTTON_POSITIVE: 
                            ActivityCompat.requestPermissions(Gallery154781.this, new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, permissionRequestCode);
                            break;
                        }
                    }
                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).create().show();
            } else
            {
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
            }
        else
            setAsWallpaper(viewPager.getCurrentItem());
    }

    /**
     * Sets photo index as the wallpaper. On API below 9 without a chooser it streams the asset
     * directly. Otherwise it saves a copy, finds or creates the copy's MediaStore entry, and
     * offers an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int index)
    {
        if (!wallpaperEnabled)
            return;
        // This older path applies the asset as a stream and saves no copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported())
        {
            String assetPath = getPhotoPath(index);
            if (assetPath != "")
            {
                try
                {
                    // Set before setStream so the broadcast it triggers finds the flag.
                    wallpaperPending = true;
                    try (InputStream inputstream = getResources().getAssets().open(assetPath))
                    {
                        WallpaperManager.getInstance(this).setStream(inputstream);
                    }
                    getActivityTitleForAnalytics();
                }
                catch (IOException ioexception)
                {
                    // Cleared on failure so a later unrelated wallpaper change shows no success
                    // toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        if (!wallpaperEnabled)
            return;
        String assetPath = getPhotoPath(index);
        if (assetPath == "")
            return;
        // wallpaperEnabled is true past the earlier check, so the copy is saved under the
        // "wallpaper" base name.
        Uri saved = saveImageToGallery(index, wallpaperEnabled);
        if (saved == null)
        {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(saved.getPath());
        String absolutePath = file.getAbsolutePath();
        // Looks up the MediaStore row whose _data column equals the copy's absolute path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
            "_id"
        }, "_data=? ", new String[] {
            absolutePath
        }, null);
        Uri uri;
        if (cursor != null && cursor.moveToFirst())
        {
            // The row id is appended to the images content URI, so id 42 gives
            // .../images/media/42.
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else
        if (file.exists())
        {
            // Only the _data path is written; the chooser then receives a content URI rather than
            // a file path.
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("_data", absolutePath);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
        } else
        {
            uri = null;
        }
        if (cursor != null)
            cursor.close();
        // With no row and no file on disk the method ends without any message.
        if (uri == null)
            return;
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // Lets the chosen app open the MediaStore URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        // Needed because the chooser may be started outside a task-owning context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try
        {
            startActivity(chooser);
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            // When no app handles ATTACH_DATA, a registered fallback is shown first; only without
            // one is the wallpaper set straight from the asset.
            if (WallpaperSupport.hasFallback())
            {
                WallpaperSupport.showFallback(this);
                return;
            }
            // No "set as" handler: set the wallpaper directly from the asset.
            try
            {
                if (assetPath != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        try (InputStream inputstream1 = getResources().getAssets().open(assetPath))
                        {
                            WallpaperManager.getInstance(this).setStream(inputstream1);
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ioexception1)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (NullPointerException nullpointerexception)
            {
            }
        }
    }

    /**
     * Applies caption visibility to page position, ignoring positions outside 0 to count-1.
     * animate is true only for the page the user is on when captions are toggled from the menu.
     */
    private void setFragmentCaptionState(int position, boolean visible, boolean animate)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            // This also refreshes the fragmentRefs entry for the position through the adapter's
            // override.
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
            if (photoviewerfragment != null)
                photoviewerfragment.setCaptionVisible(visible, animate);
        }
    }

    /**
     * Streams the asset into file in 8 KB chunks. Exceptions are printed and rethrown, so
     * saveImageToGallery returns null on any failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try
        {
            byte buffer[] = new byte[8192];
            inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // Only the bytes actually read are written; the last chunk is usually shorter than the
            // buffer.
            while ((read = inputstream.read(buffer)) != -1)
                outputstream.write(buffer, 0, read);
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            throw ioexception;
        }
        finally
        {
            try
            {
                if (inputstream != null)
                    inputstream.close();
                // Closing the buffered output flushes its remaining bytes, so a failure here is
                // rethrown like a copy failure.
                if (outputstream != null)
                    outputstream.close();
            }
            catch (IOException closeexception)
            {
                closeexception.printStackTrace();
                throw closeexception;
            }
        }
    }

    /**
     * Builds a share chooser whose stream is a FileAssetProvider URI, or returns null when sharing
     * is off or position index has no photo. The URI path is the asset path itself, so the provider
     * only has to strip the leading "/".
     */
    private Intent createShareIntent(int index)
    {
        if (shareEnabled)
        {
            Intent intent;
            if (shareEnabled)
            {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String assetPath = getPhotoPath(index);
                if (assetPath != "")
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/" + assetPath));
                else
                    intent = null;
            } else
            {
                intent = null;
            }
            if (intent != null)
                return Intent.createChooser(intent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns the asset-relative path for position index, or "" when index is out of range.
     */
    private String getPhotoPath(int index)
    {
        String files[] = getResources().getStringArray(R.array.Gallery154781_photo_files);
        // Empty entries in the files array are treated like out-of-range positions.
        if (index >= 0 && index < files.length && !"".equals(files[index]))
            return "Gallery154781/gallery_808184_685324_154781/" + files[index];
        return "";
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int position = viewPager.getCurrentItem();
        // Group ids match those added in onCreateContextMenu: 1 for wallpaper, 3 for share; group
        // 2 is consumed with no action.
        if (position != -1)
        {
            switch (menuitem.getGroupId())
            {
            case 1:
                if (wallpaperEnabled)
                    requestStoragePermission();
                break;

            case 2:
                break;

            case 3:
                if (shareEnabled)
                {
                    Intent intent = createShareIntent(position);
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            default:
                return super.onContextItemSelected(menuitem);
            }
            return true;
        }
        return super.onContextItemSelected(menuitem);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery154781_activity_title);
        // After recreation the saved state is used, defaulting to true if the key is missing; a
        // fresh start uses captionsDefault.
        captionVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : captionsDefault;
        adManager = AdManager.getInstance(this);
        IntentFilter intentfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(wallpaperReceiver, intentfilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // Sets a 16 dp gap between pages. For example, on a density 2.0 screen this is 32 px.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (restoreIndexEnabled)
        {
            Bundle extras = getIntent().getExtras();
            int position;
            if (extras != null)
                position = extras.getInt("index_position", -1);
            else
                position = -1;
            if (position != -1)
                viewPager.setCurrentItem(position, false);
        }
        // Loads the content banner into the layout's contentAdLayout container; onDelayedAdLoad
        // repeats this call.
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids here are what onContextItemSelected switches on.
        if (wallpaperEnabled)
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // The captions toggle is offered only when captions start visible by default.
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled)
        {
            // The share item is added in code with id R.id.share and shown as an action, which
            // onOptionsItemSelected handles.
            MenuItem menuitem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuitem != null)
            {
                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuitem != null)
                {
                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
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
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        // The captions item skips the switch and is handled after it.
        if (itemId != R.id.captions)
        {
            switch (itemId)
            {
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                return true;

            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;

            default:
                return super.onOptionsItemSelected(menuitem);
            }
        }
        // The current page is updated first with animation; other pages still held in
        // fragmentRefs change without it. Pages whose fragments were collected read captionVisible
        // again when getItem recreates them.
        captionVisible = !captionVisible;
        int current = viewPager.getCurrentItem();
        setFragmentCaptionState(current, captionVisible, true);
        for (int position = 0; position < pagerAdapter.getCount(); position++)
        {
            Fragment fragment = null;
            WeakReference<Fragment> weakreference = pagerAdapter.fragmentRefs.get(position);
            if (weakreference != null)
                fragment = weakreference.get();
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)fragment;
            if (position != current && photoviewerfragment != null)
                photoviewerfragment.setCaptionVisible(captionVisible, false);
        }

        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        // Keeps the page at position and the one after it in step with captionVisible.
        setFragmentCaptionState(position, captionVisible, false);
        setFragmentCaptionState(position + 1, captionVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        viewPager.activePhotoView = null;
        setFragmentCaptionState(position, captionVisible, false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        // Other request codes go to the parent; a denial here does nothing.
        if (requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            setAsWallpaper(viewPager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        // Same key and default as onCreate, so both restore paths agree.
        if (bundle != null)
            captionVisible = bundle.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Saved so onCreate and onRestoreInstanceState can restore the caption state.
        if (bundle != null)
            bundle.putBoolean("CaptionState", captionVisible);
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
        // The layout must provide the PhotoViewPager with id pager and the LinearLayout
        // contentAdLayout that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery154781_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Swaps the two unpinned detail styles for their pinned versions; UnpinnedNoImage becomes
        // PinnedNoImage, and any other style is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else
        if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            return R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Decided by the shared helper with the "material" style name.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
}
