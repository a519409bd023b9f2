/*
 * Shows one gallery page. It loads a photo from the app's assets with Glide, fills in the title
 * and caption, and shows or hides the caption panel. Its inputs live in the arguments Bundle.
 * setCaptionVisible writes the new choice there before redrawing, so a view created later reads
 * the same flag. The AdManager is held only in a field, not in the Bundle.
 */
package com.dradaza.dragball.draw.free;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class PhotoViewerFragment extends Fragment
{
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    // Kept in the arguments, so a page the pager restores starts in the state it was left in.
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    /**
     * Set only by newInstance; a fragment that the system re-creates from its arguments has null
     * here.
     */
    private AdManager adManager;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, AdManager adManager)
    {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.adManager = adManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ImageView photo = (ImageView)view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + getArguments().getString(ARG_ASSET_PATH))).into(photo);
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        ((TextView)view.findViewById(R.id.title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView)view.findViewById(R.id.caption)).setText(getArguments().getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // There is no fade on creation, so a page built off screen or after a recreate appears
        // directly in its stored state.
        showCaption(false);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared with the view. A setCaptionVisible call while the fragment has no view then
        // updates only the argument, and showCaption returns early.
        captionPanel = null;
    }

    public void setCaptionVisible(boolean visible, boolean animate)
    {
        // The flag is written first, because showCaption reads it from the arguments rather than
        // taking it as a parameter.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        showCaption(animate);
    }

    private void showCaption(boolean animate)
    {
        if (captionPanel == null)
            return;
        boolean visible = getArguments().getBoolean(ARG_CAPTION_VISIBLE);
        if (animate)
        {
            // The animation only fades. The end state comes from the setVisibility below, which
            // runs whether or not it animates.
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
