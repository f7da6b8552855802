package com.melsaria.nanfang.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host configuration: lets the framework's own TabActivity run. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
