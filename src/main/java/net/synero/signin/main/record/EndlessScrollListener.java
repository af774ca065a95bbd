/*
 * Calls onLoadMore when a linear list comes to rest near its end; subclasses override the empty
 * onLoadMore. onScrolled keeps the last visible position current, so onScrollStateChanged can
 * compare it with the item count once scrolling goes idle.
 */
package net.synero.signin.main.record;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int lastVisibleItem;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    public void onLoadMore(View view) {
    }
    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        scrollState = newState;

        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // Zero laid-out children means nothing is shown, so an empty list never triggers a load.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // Load more once scrolling stops within the last two items
        if (visibleItemCount > 0
                && scrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItem >= totalItemCount - 2)
            onLoadMore(view);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        // The cast requires the RecyclerView to use a LinearLayoutManager.
        lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
    }
}
