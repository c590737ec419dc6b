// Stand-in for SherlockNavigationDrawer's toggle, which no registry serves: it hands on to
// support-v4's ActionBarDrawerToggle, which drives the native action bar under ActionBarSherlock.
package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

public class SherlockActionBarDrawerToggle extends ActionBarDrawerToggle {

    public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
                closeDrawerContentDescRes);
    }
}
