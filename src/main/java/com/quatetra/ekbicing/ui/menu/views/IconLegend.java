/*
 * Static side-menu row that inflates item_icons_legend. Its view holder adds no binding or
 * listeners, so the row shows only what the layout holds.
 */
package com.quatetra.ekbicing.ui.menu.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetra.base.adapter.settings.EkSettingsItem;
import com.quatetra.ekbicing.R;

/**
 * Displays the legend of the different station icons
 */
public class IconLegend extends EkSettingsItem<IconLegend.IconLegendViewHolder> {

    public IconLegend() {
        super(IconLegendViewHolder.class);
    }

    @Override
    public IconLegendViewHolder onCreateViewHolder(ViewGroup theParent) {
        return new IconLegendViewHolder(LayoutInflater.from(theParent.getContext()).inflate(R.layout.item_icons_legend, theParent, false));
    }

    /**
     * Holds the inflated view only; nothing is bound after creation.
     */
    public class IconLegendViewHolder extends RecyclerView.ViewHolder {

        public IconLegendViewHolder(View itemView) {
            super(itemView);
        }
    }
}
