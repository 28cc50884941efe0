package com.telnodor.Vacuum.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.telnodor.Vacuum.R;

/**
 * Shows its fragment in the home screen's container while its tab is selected.
 */
final class FragmentTabListener implements ActionBar.TabListener {
    final Fragment fragment;

    FragmentTabListener(final Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        ft.replace(R.id.fragment_container, fragment);
    }

    @Override
    public final void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
    }
}
