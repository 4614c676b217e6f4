/*
 * Lists settings rows in which each EkSettingsItem creates and binds its own view holder. A row's
 * view type is its position, and onCreateDataViewHolder uses that number to find the item that
 * builds the holder.
 */
package com.quatetra.base.adapter.settings;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quatetra.base.adapter.EkPaginationAdapter;

import java.util.ArrayList;
import java.util.List;

public class EkSettingsAdapter extends EkPaginationAdapter<EkSettingsItem> {
    public EkSettingsAdapter() {
        super(new ArrayList<EkSettingsItem>());
    }

    public EkSettingsAdapter(List<EkSettingsItem> theInitialData) {
        super(theInitialData);
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the position
     * it was created for.
     */
    @Override
    public int getDataViewType(final int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(final ViewGroup parent, final int viewType) {
        return mData.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindDataViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final EkSettingsItem item = mData.get(position);
        item.castAndBindViewHolder(holder);
    }
}
