/*
 * Builds the side menu list in code rather than from a layout: a white RecyclerView with a
 * vertical LinearLayoutManager, filled by a new SideMenuAdapter each time the view is created.
 */
package com.quatetra.ekbicing.ui.menu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetra.base.fragment.EkBaseFragment;

/**
 * The side menu: SideMenuAdapter's rows in a list.
 */
public class SideMenuFragment extends EkBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView menu = new RecyclerView(inflater.getContext());
        menu.setBackgroundColor(Color.WHITE);
        // Without a layout manager a RecyclerView lays out no rows.
        menu.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        menu.setAdapter(new SideMenuAdapter());
        return menu;
    }
}
