/*
 * Side-menu row with a switch for showing bike lines. The view holder reads the current value
 * through SettingsManager when it is created and writes every change back through
 * setShowBikeLines.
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

public class BikeLinesToggle extends EkSettingsItem<BikeLinesToggle.BikeLinesViewHolder> {

    public class BikeLinesViewHolder extends RecyclerView.ViewHolder {

        public BikeLinesViewHolder(View itemView) {
            super(itemView);

            // The checked state is set before the listener is attached, so this initial setChecked
            // does not write the setting back; reversing the two steps would echo the stored
            // value.
            final SwitchCompat bikeLinesSwitch = (SwitchCompat) itemView.findViewById(R.id.bike_lines_switch);
            bikeLinesSwitch.setChecked(SettingsManager.get().produceBikeLines().showBikeLines());
            bikeLinesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean theIsChecked) {
                    SettingsManager.get().setShowBikeLines(theIsChecked);
                }
            });
        }
    }

    /**
     * The holder class handed to the base item must match the one onCreateViewHolder returns.
     */
    public BikeLinesToggle() {
        super(BikeLinesViewHolder.class);
    }

    @Override
    public BikeLinesViewHolder onCreateViewHolder(ViewGroup theParent) {
        return new BikeLinesViewHolder(LayoutInflater.from(theParent.getContext()).inflate(R.layout.item_bike_lines, theParent, false));
    }
}
