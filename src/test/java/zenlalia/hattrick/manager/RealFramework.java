/*
 * Holds the shadows the tab tests rely on: four add no behaviour of their own beyond their
 * Robolectric base classes, and the last answers every SDK-sandbox activity check with false.
 */
package zenlalia.hattrick.manager;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that replace Robolectric's fakes of the tab classes, so the framework's own
 * TabActivity, TabHost and LocalActivityManager run and start the tabs' activities.
 */
public class RealFramework {
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * isInAndroidSdk = false and a class name given as a string, because this class is not part of
	 * the public SDK.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every intent is treated as an ordinary activity intent and not as a
			// sandbox one.
			return false;
		}
	}
}
