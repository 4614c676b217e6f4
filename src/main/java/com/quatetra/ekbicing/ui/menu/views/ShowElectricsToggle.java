/*
 * Side-menu row with a switch for showing electric bikes; SideMenuAdapter adds it only where
 * CitiesManager reports electrics. The holder reads getShowElectrics when created and passes each
 * toggle to setShowElectrics, so the switch and the setting stay in step while the row exists.
 */
package com.quatetra.ekbicing.ui.menu.views;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quatetra.base.adapter.settings.EkSettingsItem;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.managers.SettingsManager;

public class ShowElectricsToggle extends EkSettingsItem<ShowElectricsToggle.ShowElectricsViewHolder> {

    public class ShowElectricsViewHolder extends RecyclerView.ViewHolder {

        public ShowElectricsViewHolder(View itemView) {
            super(itemView);

            final SwitchCompat electricBikesSwitch = (SwitchCompat) itemView.findViewById(R.id.electric_bikes_switch);
            // The initial state is applied before the listener is attached, so setting it does not
            // write the stored value back to SettingsManager.
            electricBikesSwitch.setChecked(SettingsManager.get().getShowElectrics());

            electricBikesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean theIsChecked) {
                    SettingsManager.get().setShowElectrics(theIsChecked);
                }
            });
        }
    }

    public ShowElectricsToggle() {
        super(ShowElectricsViewHolder.class);
    }

    @Override
    public ShowElectricsViewHolder onCreateViewHolder(ViewGroup theParent) {
        // Inflates item_electric_bikes unattached, which must contain the electric_bikes_switch
        // view the holder looks up.
        return new ShowElectricsViewHolder(LayoutInflater.from(theParent.getContext())
                .inflate(R.layout.item_electric_bikes, theParent, false));
    }
}
