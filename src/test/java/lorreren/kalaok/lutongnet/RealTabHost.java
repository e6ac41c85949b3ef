package lorreren.kalaok.lutongnet;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run (Robolectric's own shadow does not switch the tab contents). Registered in robolectric.properties. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets the real TabSpec run, as RealTabHost's tabs need. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
