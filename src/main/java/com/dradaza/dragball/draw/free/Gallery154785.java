/*
 * Runs a swipeable photo viewer in which a ViewPager shows one PhotoViewerFragment for each entry
 * of the photo file array, and the options and context menus toggle captions, set the current
 * photo as wallpaper or share it. Setting wallpaper first checks the storage write permission. It
 * then either streams the asset straight into WallpaperManager, or copies it into the public
 * pictures folder, finds or adds its media store row and opens an attach-data chooser. A receiver
 * registered in onCreate and removed in onDestroy shows a success toast when a wallpaper change
 * arrives while wallpaperPending is set. The captionState flag is shared by the pager callbacks,
 * the menu toggle, the adapter's new fragments and the saved instance state.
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

public class Gallery154785 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.ThemeHelper navHelper = new AndromoActivity.ThemeHelper();
    /**
     * Both this field and viewPager are assigned in onCreate, and the menu, permission and pager
     * callbacks all dereference them.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Set to 2 before each permission request; the rationale dialog's listener reads it later,
     * when the user taps OK.
     */
    private int permissionRequestCode;
    int pendingIndex = -1;
    /**
     * onCreate jumps to the page in the "index_position" extra only when this is true, and nothing
     * here sets it to true.
     */
    private boolean useIndexExtra = false;
    /**
     * Computed once for each instance; when false, the wallpaper menu entries are not offered and
     * setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Gives the caption state for a fresh start, and when false onCreateOptionsMenu removes the
     * captions toggle.
     */
    private boolean captionsDefault = false;
    /**
     * Kept in a final field so that onDestroy unregisters the same object that onCreate
     * registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set only just before a direct WallpaperManager write and cleared on failure or after the
     * toast, so wallpaper changes made through the chooser produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so captionsDefault already holds false when
     * this copies it.
     */
    private boolean captionState = captionsDefault;
    /**
     * Obtained in onCreate and passed to every fragment that the adapter's getItem builds.
     */
    private AdManager adManager = null;

    // Copies the photo asset into the public pictures folder and returns its file URI.
    private Uri copyPhotoToGallery(int index, boolean forWallpaper) {
        Uri uri;
        // An empty string means the index is out of range or its array entry is blank; the method
        // then returns null.
        String photoAssetPath = getPhotoAssetPath(index);
        File file = null;
        if (photoAssetPath != "") {
            Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "goku.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" and the extension is kept, so
                // "pic.png" is saved as "wallpaper.png", or as "wallpaper1.png" if that name is
                // taken.
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // FROYO (API 8) added getExternalStoragePublicDirectory; older builds build the
                // same Pictures subfolder path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Draw Goku Super Saiyan");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Draw Goku Super Saiyan");
                }
                if (!directory.exists()) {
                    // mkdirs also creates any missing parent folders.
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUrl(absolutePath, fileName, extension);
                }
                if (absolutePath != null) {
                    uri = Uri.parse(absolutePath);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset throws an IOException here and null is returned.
                        copyStream(getResources().getAssets().openFd(photoAssetPath), file);
                        // The media scanner is told about the new file so gallery apps and the
                        // media store can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        return uri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a failed copy null is returned, so no missing or partial file is
                        // offered.
                        return null;
                    }
                }
                return uri;
            }
        }
        return null;
    }

    // Returns a file URL in the given folder whose name does not exist yet, appending a counter if needed.
    private static String uniqueFileUrl(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        // Tries the bare name first and then appends 1, 2 and so on; if "wallpaper.jpg" and
        // "wallpaper1.jpg" exist, the result ends in "wallpaper2.jpg".
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED while the activity exists and shows the toast only for a
     * write this activity started, clearing the flag so each write gives one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery154785.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery154785.this.wallpaperPending = false;
            }
        }
    }

    /**
     * With the permission granted it sets the current page as wallpaper at once. Otherwise it asks
     * for the permission, first through an explanation dialog when the system says one is due, and
     * onRequestPermissionsResult finishes the job once the permission is granted.
     */
    private void checkPermissionThenSetWallpaper() {
        this.permissionRequestCode = 2;
        // Request code 2 must match the check in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // The same listener serves both buttons, so only the positive one
                        // requests the permission.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery154785.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery154785.this.permissionRequestCode);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                return;
            }
            // This is the same code, 2, that onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        setAsWallpaper(this.viewPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the base class; a denial, or the empty result a cancelled
        // request gives, does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Shows or hides one page's caption; going through instantiateItem also records the fragment
     * in the adapter's weak-reference map.
     */
    private void applyCaptionState(int position, boolean visible, boolean animate) {
        PhotoViewerFragment photoViewerFragment;
        // instantiateItem returns the existing fragment or creates one. The bounds check keeps
        // position + 1 past the last page from being built.
        if (position < 0 || position >= this.pagerAdapter.getCount() || (photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position)) == null) {
            return;
        }
        photoViewerFragment.setCaptionVisible(visible, animate);
    }

    /**
     * Copies the asset's bytes into the file and closes both streams on success and on failure;
     * after closing, the original throwable is rethrown, unless a close itself fails, in which
     * case that IOException is thrown instead.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Only the count returned by each read is written, so a 20000-byte asset takes chunks
            // of 8192, 8192 and 3616 bytes with no padding.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (Throwable th) {
            if (th instanceof IOException) {
                th.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            throw th;
        }
        try {
            // Closing the buffered output stream flushes its last buffered bytes into the file.
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent for the photo, or null when sharing is off or
     * the index has no asset; the MIME type is image/jpeg for every photo.
     */
    private Intent createShareIntent(int index) {
        Intent intent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    // The stream is a content URI made from the provider authority followed by the
                    // asset path, so sharing needs no copy on storage.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/" + photoAssetPath));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
            return null;
        }
        return null;
    }

    /**
     * The file array is read from resources on every call; index 0 with entry "a.jpg" gives
     * "Gallery154785/gallery_808184_685324_154785/a.jpg".
     */
    private String getPhotoAssetPath(int index) {
        String[] files = getResources().getStringArray(R.array.Gallery154785_photo_files);
        return (index < 0 || index >= files.length || "".equals(files[index])) ? "" : "Gallery154785/gallery_808184_685324_154785/" + files[index];
    }

    /**
     * Before GINGERBREAD, when no chooser is supported, it writes the asset straight into
     * WallpaperManager. Otherwise it copies the asset to the gallery, gets a media store URI for
     * the copy and offers an attach-data chooser. If no app can handle that, it shows the fallback
     * screen when there is one, or else writes the wallpaper directly.
     */
    private void setAsWallpaper(int index) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    try {
                        // The flag is set before setStream so that the wallpaper-changed broadcast
                        // caused by this write finds it set and shows the toast.
                        this.wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(photoAssetPath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            } else if (this.wallpaperEnabled) {
                Uri uri = null;
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    // wallpaperEnabled is true in this branch, so the copy is saved under the
                    // "wallpaper" name.
                    Uri savedUri = copyPhotoToGallery(index, wallpaperEnabled);
                    if (savedUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(savedUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks up the media store row whose _data path equals the copy's path; an _id
                    // of 42 gives the images URI with "/42" appended.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    } else if (file.exists()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", absolutePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the receiving app open the media store URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Along with the chooser, NEW_TASK starts the picked app in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e2) {
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                                return;
                            }
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        try (InputStream inputStream = getResources().getAssets().open(photoAssetPath)) {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e3) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException unused) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing to do on scroll state changes; the method is part of the listener interface.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // Both page position and page position + 1 are updated, since the two can be on screen
        // together while the pager moves between them.
        applyCaptionState(position, this.captionState, false);
        applyCaptionState(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's activePhotoView field before reapplying caption state to the page.
        this.viewPager.activePhotoView = null;
        applyCaptionState(position, this.captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same string is also the toolbar title set in onCreate.
        return getString(R.string.Gallery154785_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts, e.g. UnpinnedNoImage
        // becomes PinnedNoImage; any other style passes through unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing the "material" style name.
        return navHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem != -1) {
            // Group ids match those added in onCreateContextMenu: 1 sets wallpaper and 3 shares,
            // while 2 is consumed with no action and other ids go to the base class.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        checkPermissionThenSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent createShareIntent = createShareIntent(currentItem);
                        if (createShareIntent != null) {
                            startActivity(createShareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery154785_activity_title);
        // A restored bundle falls back to true when the key is missing, while a fresh start uses
        // captionsDefault.
        this.captionState = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsDefault;
        this.adManager = AdManager.getInstance(this);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16dp becomes pixels, e.g. 32px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        // The listener is attached after the adapter, since its callbacks use
        // pagerAdapter.getCount.
        this.viewPager.setOnPageChangeListener(this);
        if (this.useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                // Passing false jumps straight to the page without the scroll animation.
                this.viewPager.setCurrentItem(position, false);
            }
        }
        // The same banner load runs again from onDelayedAdLoad.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Wallpaper and share items get group ids 1 and 3, which onContextItemSelected
            // switches on.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The inflated menu contains the captions and wallpaper items, which are removed when
            // the feature is off; share is added in code.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added with id R.id.share, which onOptionsItemSelected handles, and is
        // always shown on the toolbar with an icon.
        if (this.shareEnabled && (shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page animates its change, while other live fragments found through
                // the weak references update without animation; cleared references give null and
                // are skipped, and pages built later get the new state from getItem.
                this.captionState = !this.captionState;
                int currentItem = this.viewPager.getCurrentItem();
                applyCaptionState(currentItem, this.captionState, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionThenSetWallpaper();
                return true;
            case R.id.share:
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Reads the caption flag before calling super, with true as the default when the key
            // is missing.
            this.captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Saved under "CaptionState", the key that both onCreate and onRestoreInstanceState
            // read.
            bundle.putBoolean("CaptionState", this.captionState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain the pager and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds a fragment for each page from the file, title and caption arrays. fragmentRefs maps
     * each position to a weak reference to the fragment last instantiated there, so the caption
     * toggle can reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            // Clears the reference but keeps the map entry, so later lookups for this position
            // give null until the page is instantiated again.
            super.destroyItem(viewGroup, position, obj);
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo file array, read again on every call.
            return Gallery154785.this.getResources().getStringArray(R.array.Gallery154785_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery154785.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery154785_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery154785_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery154785_photo_captions);
                if (files == null || titles == null || captions == null) {
                    return null;
                }
                // Titles and captions are indexed by the same position as files, so both arrays
                // must be at least as long as the file array.
                return PhotoViewerFragment.newInstance("Gallery154785/gallery_808184_685324_154785/" + files[position], titles[position], captions[position], Gallery154785.this.captionState, Gallery154785.this.adManager);
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // super returns the fragment already held for this position or builds one through
            // getItem, and any older reference for the position is then replaced.
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<>(photoViewerFragment));
            }
            return item;
        }
    }
}
