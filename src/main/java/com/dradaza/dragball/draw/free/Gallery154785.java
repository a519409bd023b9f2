package com.dradaza.dragball.draw.free;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
    private static AndromoActivity.ThemeHelper navHelper = new AndromoActivity.ThemeHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private int permissionRequestCode;
    int pendingIndex = -1;
    private boolean useIndexExtra = false;
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;
    private boolean captionState = captionsDefault;
    private AdManager adHelper = null;

    // Copies the photo asset into the public pictures folder and returns its file URI.
    private Uri copyPhotoToGallery(int i, boolean z) {
        Uri uri;
        String photoAssetPath = getPhotoAssetPath(i);
        File file = null;
        // An empty path means the index has no asset, and null is returned.
        if (photoAssetPath != "") {
            Uri parse = Uri.parse(photoAssetPath);
            if (parse != null) {
                String str = parse.getLastPathSegment();
                String str2 = str.substring(str.lastIndexOf("."));
                // In wallpaper mode the base name becomes "wallpaper" but the asset's extension is
                // kept, e.g. "cat.png" is saved as "wallpaper.png", or "wallpaper1.png" if that
                // name exists.
                if (z) {
                    if (str != null && !"".equals(str)) {
                        str2 = str.substring(str.lastIndexOf("."));
                        str = "wallpaper";
                    } else {
                        str = "wallpaper";
                        str2 = ".jpg";
                    }
                } else if (str == null || "".equals(str)) {
                    str = "image";
                    str2 = ".jpg";
                }
                File file2;
                // From API 8 the public pictures directory is used; earlier builds the same path
                // by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Draw Goku Super Saiyan");
                } else {
                    file2 = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Draw Goku Super Saiyan");
                }
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                String absolutePath = file2.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUrl(absolutePath, str, str2);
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
                        copyStream(getResources().getAssets().openFd(photoAssetPath), file);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // media store can find it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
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
    private static String uniqueFileUrl(String str, String str2, String str3) {
        String str4 = str2 + str3;
        File file = new File(str, str4);
        int i = 0;
        while (file.exists()) {
            i++;
            str4 = str2 + i + str3;
            file = new File(str, str4);
        }
        return "file://" + str + File.separator + str4;
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Toasts only for a change this activity started. Clearing the flag keeps later
            // wallpaper changes from other apps silent.
            if (Gallery154785.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, 1).show();
                Gallery154785.this.wallpaperPending = false;
            }
        }
    }

    private void checkPermissionThenSetWallpaper() {
        this.permissionRequestCode = 2;
        // 0 is PERMISSION_GRANTED. Request code 2 must match the check in
        // onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String string = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // -1 is BUTTON_POSITIVE. The same listener serves both buttons, so only
                        // the positive one requests the permission.
                        if (i != -1) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery154785.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery154785.this.permissionRequestCode);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(string).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        setAsWallpaper(this.viewPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (i != 2) {
            super.onRequestPermissionsResult(i, strArr, iArr);
        } else if (iArr.length > 0 && iArr[0] == 0) {
            setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    private void applyCaptionState(int i, boolean z, boolean z2) {
        PhotoViewerFragment photoViewerFragment;
        // instantiateItem returns the existing fragment or creates one. The bounds check keeps i +
        // 1 past the last page from being built.
        if (i < 0 || i >= this.pagerAdapter.getCount() || (photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, i)) == null) {
            return;
        }
        photoViewerFragment.setCaptionVisible(z, z2);
    }

    /**
     * Copies in 8 KB chunks. Both streams are closed on success and on failure, and the original
     * throwable is rethrown after closing.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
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
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns null when sharing is off or the index has no asset.
     */
    private Intent createShareIntent(int i) {
        Intent intent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                // The MIME type is always image/jpeg whatever the asset's extension. The stream
                // URI is the provider authority followed by the asset path.
                intent.setType("image/jpeg");
                String photoAssetPath = getPhotoAssetPath(i);
                if (photoAssetPath != "") {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/" + photoAssetPath));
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
     * Returns "" for an out-of-range index or a blank entry, and callers test for "" rather than
     * null. Entry "a.jpg" gives "Gallery154785/gallery_808184_685324_154785/a.jpg".
     */
    private String getPhotoAssetPath(int i) {
        String[] stringArray = getResources().getStringArray(R.array.Gallery154785_photo_files);
        return (i < 0 || i >= stringArray.length || "".equals(stringArray[i])) ? "" : "Gallery154785/gallery_808184_685324_154785/" + stringArray[i];
    }

    private void setAsWallpaper(int i) {
        if (this.wallpaperEnabled) {
            // Below API 9 without stream support, the wallpaper is set directly from the asset
            // stream. wallpaperPending is set first so the WALLPAPER_CHANGED broadcast shows the
            // success toast; on failure it is reset so a later system change does not toast.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.isChooserSupported()) {
                String photoAssetPath = getPhotoAssetPath(i);
                if (photoAssetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(photoAssetPath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                        return;
                    }
                }
                return;
            } else if (this.wallpaperEnabled) {
                Uri uri = null;
                String photoAssetPath2 = getPhotoAssetPath(i);
                if (photoAssetPath2 != "") {
                    Uri copyPhotoToGallery = copyPhotoToGallery(i, wallpaperEnabled);
                    if (copyPhotoToGallery == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                        return;
                    }
                    File file = new File(copyPhotoToGallery.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // The copied file is looked up in the media store by its filesystem path. If
                    // no row exists yet, because the scanner has not run, a row is inserted for
                    // the path so there is always a content URI to hand to ATTACH_DATA.
                    Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    if (query != null && query.moveToFirst()) {
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(query.getInt(query.getColumnIndex("_id"))));
                    } else if (file.exists()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", absolutePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    if (query != null) {
                        query.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Flags 3 is FLAG_GRANT_READ_URI_PERMISSION |
                        // FLAG_GRANT_WRITE_URI_PERMISSION (1 | 2), so the receiving app can open
                        // the media store URI.
                        intent.addFlags(3);
                        Intent createChooser2 = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK (0x10000000).
                        createChooser2.addFlags(268435456);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(createChooser2);
                        } catch (ActivityNotFoundException e2) {
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                                return;
                            }
                            try {
                                if (photoAssetPath2 != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        try (InputStream inputStream = getResources().getAssets().open(photoAssetPath2)) {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e3) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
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

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int offsetPixels) {
        // Both page i and page i + 1 are updated, since the two can be on screen together while
        // the pager moves between them.
        applyCaptionState(i, this.captionState, false);
        applyCaptionState(i + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(int i) {
        // Clears the pager's activePhotoView field before reapplying caption state to page i.
        this.viewPager.activePhotoView = null;
        applyCaptionState(i, this.captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery154785_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style passes
        // through unchanged.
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
            // Group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares. 2 is
            // consumed with no action.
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
        // A restored bundle without the key falls back to true, while a fresh start uses
        // captionsDefault. The key must match onSaveInstanceState and onRestoreInstanceState.
        this.captionState = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsDefault;
        this.adHelper = AdManager.getInstance(this);
        // Registered before any wallpaper can be set so the change broadcast is caught. It is
        // unregistered in onDestroy.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Unit 1 is COMPLEX_UNIT_DIP: 16dp becomes pixels, e.g. 32px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(1, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // Only when useIndexExtra is set does the start page come from "index_position". A missing
        // extra or -1 keeps page 0.
        if (this.useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int i = -1;
            if (extras != null) {
                i = extras.getInt("index_position", -1);
            }
            if (i != -1) {
                this.viewPager.setCurrentItem(i, false);
            }
        }
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem add;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions item is shown only when captionsDefault is on, and wallpaper only when
            // enabled. Share is added in code rather than from the menu resource.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled && (add = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            // 2 is SHOW_AS_ACTION_ALWAYS.
            add.setShowAsAction(2);
            if (add != null) {
                add.setShowAsAction(2);
                add.setIcon(R.drawable.ic_share_black_24dp);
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
                // The current page gets the new state with the second flag true. Other live pages
                // reached through the weak references get false. Pages not alive pick up
                // captionState when getItem creates them.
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
        // captionState is restored before super so fragments restored by super can read it.
        if (bundle != null) {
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
        setContentView(R.layout.photo_main);
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Weak references keep the map from holding fragments the pager
         * has dropped, so entries may read as null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            super.destroyItem(viewGroup, i, obj);
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The files array is read on every call, so the page count always follows the
            // resource.
            return Gallery154785.this.getResources().getStringArray(R.array.Gallery154785_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources resources = Gallery154785.this.getResources();
            if (resources != null) {
                String[] stringArray = resources.getStringArray(R.array.Gallery154785_photo_files);
                String[] stringArray2 = resources.getStringArray(R.array.Gallery154785_photo_titles);
                String[] stringArray3 = resources.getStringArray(R.array.Gallery154785_photo_captions);
                // Titles and captions are indexed by the same position as files, so both arrays
                // must be at least as long as the files array.
                if (stringArray == null || stringArray2 == null || stringArray3 == null) {
                    return null;
                }
                return PhotoViewerFragment.newInstance("Gallery154785/gallery_808184_685324_154785/" + stringArray[i], stringArray2[i], stringArray3[i], Gallery154785.this.captionState, Gallery154785.this.adHelper);
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            Object instantiateItem = super.instantiateItem(viewGroup, i);
            if (instantiateItem != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) instantiateItem;
                // Any older reference for this position is cleared before the new fragment is
                // stored.
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(i, new WeakReference<>(photoViewerFragment));
            }
            return instantiateItem;
        }
    }
}
