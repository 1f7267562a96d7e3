/*
 * Scroll listener for a list backed by a ViewPagerLayoutManager. When the list stops, it either
 * scrolls horizontally by the snap offset or reports that the page settled. pendingSnap marks that
 * the next idle state follows this listener's own snap scroll, so that idle only notifies instead
 * of snapping again.
 */
package com.belribex.pins;

import android.support.v7.widget.RecyclerView;

import com.belribex.pins.ui.custom.ViewPagerLayoutManager;

public final class PagerSnapScrollListener extends RecyclerView.OnScrollListener {

	private boolean pendingSnap = false;

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (!(layoutManager instanceof ViewPagerLayoutManager)) {
			// Other layout managers get no snapping; only the flag is set.
			pendingSnap = true;
			return;
		}
		ViewPagerLayoutManager pagerLayoutManager = (ViewPagerLayoutManager) layoutManager;
		ViewPagerLayoutManager.ScrollStateListener listener = pagerLayoutManager.scrollStateListener;
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			if (pendingSnap) {
				if (listener != null) {
					pagerLayoutManager.notifyPageSettled();
				}
				pendingSnap = false;
				return;
			}
			int snapOffset = pagerLayoutManager.findSnapOffset();
			if (snapOffset != 0) {
				recyclerView.smoothScrollBy(snapOffset, 0);
				pendingSnap = true;
				return;
			}
			if (listener != null) {
				pagerLayoutManager.notifyPageSettled();
			}
			pendingSnap = false;
		} else if (newState == RecyclerView.SCROLL_STATE_SETTLING
			|| newState == RecyclerView.SCROLL_STATE_DRAGGING) {
			// A new drag or fling drops the pending snap, so the next idle state measures the
			// offset again.
			pendingSnap = false;
		}
	}
}
