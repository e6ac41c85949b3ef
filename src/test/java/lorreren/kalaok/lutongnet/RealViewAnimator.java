package lorreren.kalaok.lutongnet;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real ViewAnimator (ViewFlipper's base) run: Robolectric's own shadow keeps the shown page in a field of its
 * own that removeAllViews does not reset. Registered in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
