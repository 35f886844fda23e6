/*
 * A ScrollView that scrolls on down, move and cancel events while still letting its children
 * receive the whole gesture. It also claims every touch that reaches it directly.
 */
package com.aldadex.general.scrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {

	public VerticalScrollview(Context context) {
		super(context);
	}

	public VerticalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    // This stays false for every action, so children are never cut off from a gesture.
	    // ACTION_UP is the one action not fed to super's scrolling.
	    boolean onInterceptTouchEvent = false;
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        super.onTouchEvent(event);
	        break;
	    case MotionEvent.ACTION_MOVE:
	        super.onTouchEvent(event);
	        break;
	    case MotionEvent.ACTION_UP:
	        break;
	    case MotionEvent.ACTION_CANCEL:
	        super.onTouchEvent(event);
	        break;
	    default:
	        break;
	    }
	    return onInterceptTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    super.onTouchEvent(event);
	    // Returning true here instead of false means that we have consumed and dealt with this touch event.
	    return true;
	}
}
