/*
 * Builds the side-menu entries in display order. The electric-bikes toggle is added only when
 * CitiesManager.existElectrics() is true, so the list holds six or seven items, and every entry
 * after that slot shifts by one position.
 */
package com.quatetra.ekbicing.ui.menu;

import com.quatetra.base.adapter.settings.EkSettingsAdapter;
import com.quatetra.ekbicing.managers.CitiesManager;
import com.quatetra.ekbicing.ui.menu.views.AppInfoItem;
import com.quatetra.ekbicing.ui.menu.views.BikeLinesToggle;
import com.quatetra.ekbicing.ui.menu.views.IconLegend;
import com.quatetra.ekbicing.ui.menu.views.IncidenceCallPhone;
import com.quatetra.ekbicing.ui.menu.views.MapTypeSelector;
import com.quatetra.ekbicing.ui.menu.views.ShareApp;
import com.quatetra.ekbicing.ui.menu.views.ShowElectricsToggle;

class SideMenuAdapter extends EkSettingsAdapter {

    public SideMenuAdapter() {
        mData.add(new AppInfoItem());
        mData.add(new MapTypeSelector());
        mData.add(new BikeLinesToggle());
        if (CitiesManager.existElectrics())
            mData.add(new ShowElectricsToggle());
        mData.add(new IncidenceCallPhone());
        mData.add(new ShareApp());
        mData.add(new IconLegend());
    }
}
