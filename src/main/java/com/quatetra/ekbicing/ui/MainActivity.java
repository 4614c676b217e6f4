package com.quatetra.ekbicing.ui;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.ui.base.BcActivity;

/**
 * Launcher screen: the stations map with the side menu in a drawer.
 */
public class MainActivity extends BcActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void showMenu() {
        ((DrawerLayout) findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START);
    }
}
