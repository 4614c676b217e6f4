/*
 * Base class for one settings row. A subclass creates its view holder and may override
 * onBindViewHolder, while castAndBindViewHolder checks the holder type before binding.
 */
package com.quatetra.base.adapter.settings;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class EkSettingsItem<VH extends RecyclerView.ViewHolder> {
    private final Class<VH> mVHClass;

    public EkSettingsItem(final Class<VH> viewHolderClass) {
        mVHClass = viewHolderClass;
    }

    /**
     * Returns null without binding when the holder is not an instance of the class given to the
     * constructor. A null holder passes the cast and is bound as null.
     */
    @SuppressWarnings("unchecked")
    VH castAndBindViewHolder(final RecyclerView.ViewHolder viewHolder) {
        VH castedVH = null;
        try {
            castedVH = mVHClass.cast(viewHolder);
        } catch (ClassCastException e) {
            //wrong view holder type for this class, fail silently
            return null;
        }
        onBindViewHolder(castedVH);
        return castedVH;
    }

    public abstract VH onCreateViewHolder(final ViewGroup parent);

    protected void onBindViewHolder(final VH holder) {

    }
}
