/*
 * Side-menu row that calls BicingUtils.callIncidenceNumber when tapped anywhere. The click
 * listener is set on the whole inflated row in the view holder constructor, so each created holder
 * wires it once and the item keeps no state.
 */
package com.quatetra.ekbicing.ui.menu.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetra.base.adapter.settings.EkSettingsItem;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.utils.BicingUtils;

public class IncidenceCallPhone extends EkSettingsItem<IncidenceCallPhone.IncidenceViewHolder> {

    public class IncidenceViewHolder extends RecyclerView.ViewHolder {

        public IncidenceViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BicingUtils.callIncidenceNumber();
                }
            });
        }
    }

    public IncidenceCallPhone() {
        super(IncidenceViewHolder.class);
    }

    @Override
    public IncidenceViewHolder onCreateViewHolder(ViewGroup theParent) {
        // Inflates item_incidence_phone without attaching it to the parent; the list attaches it.
        return new IncidenceViewHolder(LayoutInflater.from(theParent.getContext()).inflate(R.layout.item_incidence_phone, theParent, false));
    }
}
