/*
 * A ListView that hands both its own touch events and events from a child view, offset by that
 * child's left and top, to one OnZoomListener.
 */
package co.rentenor.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class GestureListView extends ListView {

	protected OnZoomListener zoomListener;
	
	public GestureListView(Context context) {
		super(context);
	}

	public GestureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onSubViewTouch(View v, ZoomEvent event){
		int left = v.getLeft();
		int top = v.getTop();
		
		event.translate(left, top);
		
		// Throws if no listener was set; the result is true while more than one finger is down.
		return zoomListener.onTouch(v, event);
	}

	public void setOnZoomListener(OnZoomListener zoomListener){
		this.zoomListener = zoomListener;
		
		// The same listener also receives the list's own touches.
		setOnTouchListener(zoomListener);
	}
}
