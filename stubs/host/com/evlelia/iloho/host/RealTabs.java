/*
 * The host's part (a stand-in, not the app): Robolectric's own TabActivity gives a bare TabHost
 * with no tab bar. With this shadow the device's real TabActivity code runs and lays out its
 * TabHost with its TabWidget, as on a phone; robolectric.properties names it.
 */
package com.evlelia.iloho.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class RealTabs extends ShadowActivityGroup {
}
