/*
 * One page of the photo pager. newInstance puts the path, title, caption and caption flag into the
 * arguments bundle, which survives recreation. onCreateView builds the view and asks ImageLoader
 * for the photo. setCaptionVisibility updates both the arguments and the live panel, so a page
 * rebuilt later shows the latest state.
 */
package com.music.bts;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    /**
     * A plain field, not part of the arguments, so it is null after the system recreates the
     * fragment. onCreateView then falls back to the singleton.
     */
    private ImageLoader imageLoader;
    /**
     * Null until onCreateView runs, which is why setCaptionVisibility checks it.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getContext());
        }
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        String path = args.getString(ASSET_PATH);
        // The tag is set before loadDrawable so that an asynchronous result finds it matching. On
        // a cache hit the drawable is applied right here and the tag is cleared, just as
        // ImageLoader does on delivery.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.loadDrawable(path, new ImageLoadRequest(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // A long press on the photo opens a context menu. The fragment's default handler passes
        // menu creation to the activity, which adds the wallpaper and share items.
        registerForContextMenu(photo);
        return view;
    }

    public void setCaptionVisibility(boolean visible, boolean animate) {
        // Saved into the arguments first, so the state also reaches a page whose view does not
        // exist yet.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only showing is animated: the panel fades from fully transparent to opaque. Hiding takes
        // effect at once.
        if (animate && visible) {
            captionPanel.setAlpha(0f);
            captionPanel.animate().alpha(1f);
        }
    }
}
