package com.melsaria.nanfang.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host configuration: lets the framework's own TabHost run, so tabs start their activities as on a phone. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
