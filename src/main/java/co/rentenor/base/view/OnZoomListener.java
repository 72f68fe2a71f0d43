/*
 * Detects two-finger pinch gestures and reports how far the fingers spread or closed as a ratio.
 * The MotionEvent entry point turns each event into a ZoomEvent; moves with two pointers go
 * straight to detectZoom, and every other event goes to the ZoomEvent entry against parentView,
 * which GestureListView.onSubViewTouch also calls with a child view. That method keeps a finger
 * count and asks ZoomEventManager to join touches from different views into one pair of points.
 * detectZoom compares the distance between the two points with the last one stored and calls
 * onZoomIn or onZoomOut.
 */
package co.rentenor.base.view;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.rentenor.base.utils.DebugUtils;

public abstract class OnZoomListener implements View.OnTouchListener {

	/**
	 * Fingers down, counted across the list and its rows; more than one means a pinch.
	 */
	private int fingers=0;
	/**
	 * Last measured distance; 0 means no baseline yet.
	 */
	private float oldDist;
	private boolean onHandlingZoom=false;
	private ViewGroup parentView;
	
	private ZoomEventManager zoomEventManager = new ZoomEventManager();
	
	public OnZoomListener(ViewGroup parentView){
		super();
		this.parentView = parentView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ZoomEvent newEvent;
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
			newEvent = new ZoomEvent(event.getActionMasked(), event.getX(0), event.getY(0));
		} else if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			// Index 1 gives the second pointer's position.
			newEvent = new ZoomEvent(event.getActionMasked(), event.getX(1), event.getY(1));
		} else {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE &&
					event.getPointerCount() > 1){
				ZoomEvent newEvent1 =  new ZoomEvent(event.getActionMasked(), 
						event.getX(0), event.getY(0), 
						event.getX(1), event.getY(1));
				
				detectZoom(newEvent1);
				
				return true;//消耗些事件
			}

			newEvent = new ZoomEvent(event.getActionMasked(), event.getX(), event.getY());
		}
		DebugUtils.debugEvent("", " #" + parentView);
		
		// Every event is recorded against parentView, not against v.
		return onTouch(parentView, newEvent);
	}

	/***
	 * 绑定View到onTouch
	 */
	public boolean onTouch(View view, ZoomEvent zevent) {
		
        switch (zevent.action) {

            case MotionEvent.ACTION_DOWN:
            	DebugUtils.infoEvent(String.format("[#]  ACTION_DOWN"));
            	
            	zoomEventManager.setViewTouching(view, zevent);
            	fingers++;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	DebugUtils.infoEvent(String.format("[#]  ACTION_POINTER_DOWN"));
                fingers++;
                break;
            case MotionEvent.ACTION_CANCEL:
            	// A row's cancelled finger goes on to the list, whose ACTION_UP counts it off; a
            	// cancel of the list's own touches ends every finger of the gesture.
            	zoomEventManager.unsetViewTouching(view);
            	if (view == parentView) {
            		fingers = 0;
            	}
                oldDist = 0;
                break;
            case MotionEvent.ACTION_UP:
            	DebugUtils.infoEvent(String.format("[#]  ACTION_UP"));
            	
            	zoomEventManager.unsetViewTouching(view);
                fingers--;
                oldDist = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            	DebugUtils.infoEvent(String.format("[#]  ACTION_POINTER_UP"));
            	
            	zoomEventManager.unsetViewTouching(view);
                fingers--;
                oldDist = 0;
                break;
            case MotionEvent.ACTION_MOVE:
            	if (!onHandlingZoom) {
            		DebugUtils.debugEvent("  !" + zevent + " - " + view);
            		zoomEventManager.setViewTouching(view, zevent);
            		
            		// The manager's combined event carries the points gathered from the views
            		// being touched.
            		ZoomEvent finalEvent = zoomEventManager.getZoomEvent();
            		finalEvent.action = zevent.action;
            		
            		detectZoom(finalEvent);
            	}
                break;
        }
        
        if(zevent.action != MotionEvent.ACTION_MOVE){
        	DebugUtils.debugEvent("finger", (fingers > 1 ? " 凸 凸 " : " 凸 "));
        }
        
        // true consumes the event while a pinch is under way.
        return (fingers > 1);
    }
	
	private void detectZoom(ZoomEvent zevent) {
        if (fingers >= 2) {//放大缩小手势变动
        	onHandlingZoom = true;
        	
        	float newDist = distance(zevent);
        	
        	DebugUtils.debugEvent("", String.format("zoom valve: %f / %f = %f", newDist, oldDist, newDist / oldDist));
        	
            // A 10-unit dead band filters jitter: with oldDist 100, a distance of 115 calls
            // onZoomIn(1.15) and stores 115, while 105 changes nothing.
            if (newDist > oldDist + 10) {//放大
            	DebugUtils.debugEvent("", "Zoom In");
            	
                // The first move of a pinch only sets the baseline, since every lift or cancel
                // resets oldDist to 0.
                if (oldDist > 0) {
                	onZoomIn(newDist / oldDist);
                }
                
                oldDist = newDist;
            } else if (newDist < oldDist - 10) {//缩小
                 DebugUtils.debugEvent("", "Zoom out");
                 
                 if (oldDist > 0) {
                	 onZoomOut(newDist / oldDist);
                 }
                 
                 oldDist = newDist;
            }

        	onHandlingZoom = false;
        }
    }

	
	private float distance(ZoomEvent zevent) {
        float x = zevent.x - zevent.x2;
        float y = zevent.y - zevent.y2;
        
        // e.g. points (0,0) and (30,40) are 50 apart.
        float distance = FloatMath.sqrt(x * x + y * y);
        DebugUtils.debugEvent(String.format("  Distance %d from : [%d, %d] - [%d, %d]", 
        		(int)distance,
        		(int)zevent.x, (int)zevent.y,
        		(int)zevent.x2, (int)zevent.y2));
        
        return distance;
    }
	
	/**
	 * Receives new distance over old, always above 1.
	 */
	protected abstract void onZoomIn(float scaleTime);
	
	/**
	 * Receives new distance over old, always below 1.
	 */
	protected abstract void onZoomOut(float scaleTime);
}
