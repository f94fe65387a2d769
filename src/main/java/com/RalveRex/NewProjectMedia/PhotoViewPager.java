package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pager of the photo viewers. While a page's view holds the touch (activeItem), the pager
 * leaves the gesture to it; the viewers clear it whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
	/**
	 * Set and cleared by the viewer pages; while it is non-null the pager never intercepts.
	 */
	View	activeItem;

	public PhotoViewPager( final Context context, final AttributeSet attrs ) {
		super( context, attrs );
	}

	@Override
	public boolean onInterceptTouchEvent( final MotionEvent event ) {
		// Returning false leaves every event of the gesture to the page, so no swipe starts
		// meanwhile.
		return activeItem == null && super.onInterceptTouchEvent( event );
	}
}
