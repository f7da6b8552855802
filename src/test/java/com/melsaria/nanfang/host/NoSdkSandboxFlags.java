package com.melsaria.nanfang.host;

import com.android.sdksandbox.flags.Flags;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host configuration: LocalActivityManager starts child activities without the SDK sandbox's system context. */
@Implements(Flags.class)
public class NoSdkSandboxFlags {
	/**
	 * Under this test configuration the flag is fixed to false for every caller.
	 */
	@Implementation
	public static boolean sandboxActivitySdkBasedContext() {
		return false;
	}
}
