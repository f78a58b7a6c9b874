/*
 * Fans each waterfall scroll callback out to a set of registered listeners, so several observers
 * can share the single scroll-listener slot of a PLA_AbsListView. Listeners are held in a HashSet,
 * so a listener equal by equals/hashCode is kept once, and the order in which listeners are
 * notified is not defined.
 */
package com.zalleren.android.ui.widget.waterfall;

import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView.OnWaterfallScrollChangeListener;

import java.util.HashSet;
import java.util.Iterator;

public class OnBeefedScrollListener implements OnWaterfallScrollChangeListener {
    /**
     * HashSet iteration is fail-fast, so a listener that adds or clears listeners while it is
     * being notified makes the dispatch loop throw ConcurrentModificationException.
     */
    private final HashSet<OnWaterfallScrollChangeListener> listeners = new HashSet<OnWaterfallScrollChangeListener>();

    /**
     * Adds a {@link OnWaterfallScrollChangeListener} if it is not registered yet.
     * 
     * @param scrollListener the listener to add
     */
    public void addListener(PLA_AbsListView.OnWaterfallScrollChangeListener scrollListener) {
        // A listener already present by equals and hashCode is left as it is, so adding it twice
        // still yields one callback per event.
        if (!listeners.contains(scrollListener)) {
            listeners.add(scrollListener);
        }
    }

    public void removeAllListener() {
        listeners.clear();
    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        Iterator<OnWaterfallScrollChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final OnWaterfallScrollChangeListener scrollListener = iterator.next();
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScrollChange(PLA_AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount, int dy) {
        Iterator<OnWaterfallScrollChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final OnWaterfallScrollChangeListener scrollListener = iterator.next();
            scrollListener.onScrollChange(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, dy);
        }
    }

    @Override
    public void onScrollToTopDirectly() {
        Iterator<OnWaterfallScrollChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final OnWaterfallScrollChangeListener scrollListener = iterator.next();
            scrollListener.onScrollToTopDirectly();
        }
    }
}
