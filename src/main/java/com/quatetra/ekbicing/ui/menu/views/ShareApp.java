/*
 * Side-menu row that starts app sharing through BicingUtils.shareApp when tapped. The listener
 * covers the whole inflated row and is set once per view holder, and the item keeps no state.
 */
package com.quatetra.ekbicing.ui.menu.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetra.base.adapter.settings.EkSettingsItem;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.utils.BicingUtils;

public class ShareApp extends EkSettingsItem<ShareApp.ShareAppViewHolder> {

    public class ShareAppViewHolder extends RecyclerView.ViewHolder {

        public ShareAppViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BicingUtils.shareApp();
                }
            });
        }
    }

    public ShareApp() {
        super(ShareAppViewHolder.class);
    }

    @Override
    public ShareAppViewHolder onCreateViewHolder(ViewGroup theParent) {
        // Inflates item_share_app without attaching it to the parent; the list adds the row
        // itself.
        return new ShareAppViewHolder(LayoutInflater.from(theParent.getContext()).inflate(R.layout.item_share_app, theParent, false));
    }
}
