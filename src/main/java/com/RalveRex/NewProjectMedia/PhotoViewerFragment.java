/*
 * Shows one photo page of a viewer. newInstance keeps the path, title, caption and caption
 * visibility in the fragment's arguments and hands over an optional loader. onCreateView builds
 * the page from those arguments, registers the photo for the context menu and asks the loader for
 * the image. A drawable the loader returns at once is set right away; otherwise it may come later
 * through onImageLoaded. Because onDestroyView drops the view references, a late image or caption
 * change only reaches a page whose view still exists.
 */
package com.RalveRex.NewProjectMedia;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo with its title and caption. A long press on the photo
 * opens the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment implements ImageLoader.Callback {
	private static final String	ARG_PATH				= "path";
	private static final String	ARG_TITLE				= "title";
	private static final String	ARG_CAPTION				= "caption";
	private static final String	ARG_CAPTIONS_VISIBLE	= "captionsVisible";

	/** Not kept across re-creation; then the shared instance is used. */
	private ImageLoader	imageLoader;
	private ImageView	imageView;
	private View		captionPanel;

	public static PhotoViewerFragment newInstance( final String assetPath, final String title, final String caption, final boolean captionsVisible, final ImageLoader imageLoader ) {
		final PhotoViewerFragment fragment = new PhotoViewerFragment();
		final Bundle args = new Bundle();
		args.putString( ARG_PATH, assetPath );
		args.putString( ARG_TITLE, title );
		args.putString( ARG_CAPTION, caption );
		args.putBoolean( ARG_CAPTIONS_VISIBLE, captionsVisible );
		fragment.setArguments( args );
		fragment.imageLoader = imageLoader;
		return fragment;
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		final Bundle args = getArguments();
		final View view = inflater.inflate( R.layout.photo_viewer_fragment, container, false );
		imageView = view.findViewById( R.id.photo );
		captionPanel = view.findViewById( R.id.caption_panel );
		( ( TextView )view.findViewById( R.id.photo_title ) ).setText( args.getString( ARG_TITLE ) );
		( ( TextView )view.findViewById( R.id.photo_caption ) ).setText( args.getString( ARG_CAPTION ) );
		captionPanel.setVisibility( args.getBoolean( ARG_CAPTIONS_VISIBLE ) ? View.VISIBLE : View.GONE );
		registerForContextMenu( imageView );
		if( imageLoader == null ) {
			imageLoader = ImageLoader.getInstance( getActivity() );
		}
		// Passing this as the callback lets the loader deliver the image later when it returns
		// null here.
		final BitmapDrawable drawable = imageLoader.load( args.getString( ARG_PATH ), this );
		if( drawable != null ) {
			imageView.setImageDrawable( drawable );
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load can finish after the view is gone; with these fields null, onImageLoaded and
		// setCaptionsVisible leave the destroyed page alone.
		imageView = null;
		captionPanel = null;
	}

	@Override
	public void onImageLoaded( final String path, final BitmapDrawable drawable ) {
		// Null when the view was destroyed before the image arrived.
		if( imageView != null ) {
			imageView.setImageDrawable( drawable );
		}
	}

	/**
	 * Shows or hides the title and caption; the choice is kept in the arguments, so a page whose
	 * view is made later follows it too.
	 */
	public void setCaptionsVisible( final boolean visible, final boolean animate ) {
		// Written first, so the choice holds even when no view exists yet.
		getArguments().putBoolean( ARG_CAPTIONS_VISIBLE, visible );
		// Only acts when the panel exists and its state differs. For example, a visible panel and
		// visible true give true != true, which is false, so nothing changes and no fade restarts.
		if( captionPanel != null && ( captionPanel.getVisibility() == View.VISIBLE ) != visible ) {
			captionPanel.setVisibility( visible ? View.VISIBLE : View.GONE );
			if( animate ) {
				captionPanel.startAnimation( AnimationUtils.loadAnimation( getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out ) );
			}
		}
	}
}
