/*
 * Decorates another RecyclerView adapter, passing counts, ids, view types, creation, binding and
 * recycling straight through, and adds an entrance animation after each bind. Subclasses supply
 * the animators, and this class sets their duration and interpolator. It also tracks the highest
 * position animated so far, so that with firstOnly set an item animates only the first time it
 * comes into view.
 */
package net.synero.fzfp.widget.animation;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class BaseAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

    private int duration = 400;
    private Interpolator interpolator = new LinearInterpolator();

    /**
     * Starts at -1 so that position 0 is animated on its first bind.
     */
    private int lastAnimatedPosition = -1;
    private boolean firstOnly = true;

    public BaseAnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    /**
     * Returns an array of animators that are to be applied to the specified view.
     * @param view the item view to animate
     * @return Array of animators
     */
    protected abstract Animator[] getAnimators(View view);

    @Override public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);

        int adapterPosition = holder.getAdapterPosition();
        // Only animate new views
        if (!firstOnly || adapterPosition > lastAnimatedPosition) {

            for (Animator animator : getAnimators(holder.itemView)) {
                animator.setDuration(duration).start();
                animator.setInterpolator(interpolator);
            }
            // For example, after 0 to 9 have been animated, binding 10 animates it, while
            // scrolling back to 3 takes the reset branch.
            lastAnimatedPosition = adapterPosition;
        } else {
            // A reused view may still hold a partly applied alpha or transform from an earlier
            // animation, so it is restored to its plain state instead.
            ViewResetHelper.resetView(holder.itemView);
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return wrappedAdapter.onCreateViewHolder(viewGroup, viewType);
    }

    @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    /**
     * Registering on the wrapped adapter too lets its own change notifications reach the
     * RecyclerView that observes this wrapper.
     */
    @Override public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }
}
