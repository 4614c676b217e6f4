/*
 * Supplies the side menu's header row: a holder inflated from item_app_info whose version text is
 * filled once, when the holder is created, from the build's version name.
 */
package com.quatetra.ekbicing.ui.menu.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetra.base.adapter.settings.EkSettingsItem;
import com.quatetra.ekbicing.BuildConfig;
import com.quatetra.ekbicing.R;

/**
 * Side menu header with the app name and version.
 */
public class AppInfoItem extends EkSettingsItem<AppInfoItem.AppInfoViewHolder> {

    /**
     * Not static, so each holder keeps a reference to the item that built it.
     */
    public class AppInfoViewHolder extends RecyclerView.ViewHolder {

        public AppInfoViewHolder(View itemView) {
            super(itemView);

            // Set in the constructor rather than on bind because the version text is the same for
            // every bind.
            TextView version = (TextView) itemView.findViewById(R.id.app_info_version);
            version.setText(itemView.getContext().getString(R.string.menu_version, BuildConfig.VERSION_NAME));
        }
    }

    public AppInfoItem() {
        super(AppInfoViewHolder.class);
    }

    @Override
    public AppInfoViewHolder onCreateViewHolder(ViewGroup theParent) {
        // attachToRoot is false: the parent only supplies layout params, and the RecyclerView adds
        // the row itself.
        return new AppInfoViewHolder(LayoutInflater.from(theParent.getContext()).inflate(R.layout.item_app_info, theParent, false));
    }
}
