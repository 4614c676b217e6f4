package com.quatetra.base.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * RecyclerView adapter that plays the animators of each row when it is bound
 *
 * @param <VH> The view holder of the rows
 */
public abstract class EkAnimationAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Interpolator mInterpolator;
    private int mDuration;

    public void setInterpolator(Interpolator theInterpolator) {
        mInterpolator = theInterpolator;
    }

    public void setDuration(int theDuration) {
        mDuration = theDuration;
    }

    /**
     * Animators to be played on a row when it is bound
     *
     * @param view The row view
     * @return The animators of the row
     */
    protected abstract Animator[] getAnimators(View view);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        for (Animator animator : getAnimators(holder.itemView)) {
            animator.setDuration(mDuration);
            animator.setInterpolator(mInterpolator);
            animator.start();
        }
    }
}
