package com.zalrano.lion;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code. Robolectric's default TabHost shadow keeps the tabs to itself
 * (the indicators never reach the TabWidget, and getTabWidget answers the activity's first
 * TabWidget), which the screens' nested tab hosts cannot work with.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab specs' own code too (their indicator and content). */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
