package it.priralor.ryzm;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps the shown child apart from the framework's field, so
 * ViewSwitcher.getNextView(), which RhythmActivity reads, never moves. This shadow lets the real
 * ViewAnimator code run.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
