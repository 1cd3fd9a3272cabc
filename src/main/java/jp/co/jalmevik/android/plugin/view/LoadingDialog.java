/*
 * Shows a non-cancelable loading dialog whose three dot images animate in a staggered, repeating
 * loop. The constructor inflates the layout and loads the animations once. show starts all three
 * dots and dismiss clears them, and each is guarded so a repeated call does nothing. The end of
 * the third dot's animation restarts the whole cycle.
 */
package jp.co.jalmevik.android.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.common.ResourceUtil;

public class LoadingDialog extends Dialog implements Animation.AnimationListener {
	private Animation mDotanim1;
	private Animation mDotanim2;
	private Animation mDotanim3;
	private ImageView mDialogDotImg1;
	private ImageView mDialogDotImg2;
	private ImageView mDialogDotImg3;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	@Override
	public void show() {
		try {
			if (isShowing()) {
				return;
			}
			super.show();
			startAnimation();
		} catch (Exception e) {
			LogUtil.e(this, "show Exception : " + e.getMessage());
		}
	}

	@Override
	public void dismiss() {
		try {
			if (!isShowing()) {
				return;
			}
			// Stops the dot animations while the views are still attached, before the window is
			// removed.
			clearAnimation();
			super.dismiss();
		} catch (Exception e) {
			LogUtil.e(this, "dismiss Exception : " + e.getMessage());
		}
	}

	private void init() {
		// The layout must be set before initAnimation, because findViewById finds the dot views
		// only after inflation.
		setContentView(ResourceUtil.getResourcesId("loadingdialog", "layout"));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		initAnimation();
	}

	private void initAnimation() {
		mDialogDotImg1 = (ImageView) findViewById(ResourceUtil
				.getResourcesId("dot1", "id"));
		mDialogDotImg2 = (ImageView) findViewById(ResourceUtil
				.getResourcesId("dot2", "id"));
		mDialogDotImg3 = (ImageView) findViewById(ResourceUtil
				.getResourcesId("dot3", "id"));
		// load the dot animation for each dot, staggered by start offset
		mDotanim1 = AnimationUtils.loadAnimation(getContext(),
				ResourceUtil.getResourcesId("animdot", "drawable"));
		mDotanim2 = AnimationUtils.loadAnimation(getContext(),
				ResourceUtil.getResourcesId("animdot", "drawable"));
		// Start offsets are in milliseconds: dot 1 starts at 0, dot 2 at 500 and dot 3 at 1000,
		// which gives the rolling effect.
		mDotanim2.setStartOffset(500);
		mDotanim3 = AnimationUtils.loadAnimation(getContext(),
				ResourceUtil.getResourcesId("animdot", "drawable"));
		mDotanim3.setStartOffset(1000);
		// Only the third animation, which finishes last, gets a listener, so each cycle restarts
		// once all three dots have run.
		mDotanim3.setAnimationListener(this);
	}

	private void startAnimation() {
		mDialogDotImg1.startAnimation(mDotanim1);
		mDialogDotImg2.startAnimation(mDotanim2);
		mDialogDotImg3.startAnimation(mDotanim3);
	}

	private void clearAnimation() {
		mDialogDotImg1.clearAnimation();
		mDialogDotImg2.clearAnimation();
		mDialogDotImg3.clearAnimation();
	}

	/**
	 * Restarting from the end callback replays all three animations with their offsets, so the
	 * dots loop for as long as the dialog stays shown.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		startAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
