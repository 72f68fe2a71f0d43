/*
 * Keeps the latest touch event for each view and merges them into one two-point zoom event;
 * setViewTouching and unsetViewTouching maintain the map that getZoomEvent reads.
 */
package co.rentenor.base.view;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ZoomEventManager {
    private Map<View, ZoomEvent> eventsByView = new HashMap<View, ZoomEvent>();

    public ZoomEventManager() {
    }

    /**
     * Returns null when no view is touching. HashMap order decides which event fills x and y, and
     * with three views the last one iterated overwrites x2 and y2.
     */
    public ZoomEvent getZoomEvent() {
        int index = 0;
        ZoomEvent zevent = null;
        for (ZoomEvent event : eventsByView.values()) {
            if (index++ == 0) {
                zevent = new ZoomEvent();
                zevent.x = event.x;
                zevent.y = event.y;
            }
            else {
                zevent.x2 = event.x;
                zevent.y2 = event.y;
            }
        }

        return zevent;
    }

    public void setViewTouching(View v, ZoomEvent event) {
        eventsByView.put(v, event);
    }

    public void unsetViewTouching(View v) {
        eventsByView.remove(v);
    }
}
