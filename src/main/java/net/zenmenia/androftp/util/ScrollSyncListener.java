/*
 * Keeps several ListViews scrolled together. attach registers a list and gives it this object as
 * touch listener. A touch on one list makes that list the scroll source and forwards the same
 * event to the others. onScroll then copies the source's first visible item and pixel offset onto
 * every other registered list. One GestureDetector, created from the first attached list's
 * context, handles the forwarded events.
 */
package net.zenmenia.androftp.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class ScrollSyncListener implements AbsListView.OnScrollListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    private ListView activeView;
    private Set<ListView> views = new HashSet<>();
    private int topOffset = 0;
    private GestureDetector gestureDetector = null;
    /**
     * Overwritten by each attach, so the most recent call sets the start row for later lists.
     */
    private int position = 0;

    /**
     * The new list jumps to the stored position; topOffset is never changed from 0.
     */
    public void attach(ListView listView, int position) {
        this.position = position;
        this.views.add(listView);
        listView.setOnTouchListener(this);
        listView.setSelectionFromTop(this.position, this.topOffset);
        if (this.gestureDetector == null) {
            this.gestureDetector = new GestureDetector(listView.getContext(), this);
        }
    }

    public void detach(ListView listView) {
        this.views.remove(listView);
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * If item 12 is first visible and its view's top is -30, every other list gets
     * setSelectionFromTop(12, -30). The firing list itself is skipped.
     */
    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = absListView.getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        for (ListView listView : this.views) {
            if (listView != absListView) {
                listView.setSelectionFromTop(firstVisibleItem, top);
            }
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
        return false;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    /**
     * activeView marks the forwarding in progress. The dispatchTouchEvent calls below re-enter
     * this method with activeView set, so those lists drop their scroll listener and only feed the
     * detector, and the event is never forwarded again. Clearing activeView afterwards and
     * returning false lets the touched list handle the event itself.
     */
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ListView listView = (ListView) view;
        if (this.activeView != null) {
            listView.setOnScrollListener(null);
            return this.gestureDetector.onTouchEvent(motionEvent);
        }
        listView.setOnScrollListener(this);
        this.activeView = listView;
        // Forward the touch to every other synced list
        for (ListView otherView : this.views) {
            if (otherView != this.activeView) {
                otherView.dispatchTouchEvent(motionEvent);
            }
        }
        this.activeView = null;
        return false;
    }
}
