/*
 * Checks that showing LoadingDialog starts an animation on each of its three dots, the third with
 * a 1000 ms start offset. A second show while it is already showing keeps the same animations, and
 * dismiss clears all three.
 */
package jp.co.jalmevik.android.plugin.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.jalmevik.android.gemini.R;
import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

	@Test
	public void showAnimatesTheThreeDotsOnceAndDismissStopsThem() {
		MainActivity activity = AppStarter.startMainActivity().get();
		LoadingDialog dialog = new LoadingDialog(activity, R.style.Theme_LoadingDialog);
		dialog.show();
		assertTrue(dialog.isShowing());
		View[] dots = {dialog.findViewById(R.id.dot1), dialog.findViewById(R.id.dot2), dialog.findViewById(R.id.dot3)};
		Animation first = dots[0].getAnimation();
		for (View dot : dots) {
			assertTrue(dot.getAnimation() != null);
		}
		assertTrue(dots[2].getAnimation().getStartOffset() == 1000);

		// The animation object on dot 1 must stay the same, so a repeat show does not restart the
		// dots.
		dialog.show();
		assertSame(first, dots[0].getAnimation());

		// After dismiss no dot may keep an animation.
		dialog.dismiss();
		assertFalse(dialog.isShowing());
		for (View dot : dots) {
			assertNull(dot.getAnimation());
		}
	}
}
