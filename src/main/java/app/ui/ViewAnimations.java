package app.ui;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

public abstract class ViewAnimations {
	/** A decelerating ease (fast start, soft settle). */
	public static final DecelerateInterpolator decelerator = new DecelerateInterpolator(1.6f);

	/** Posts a scroll helper when the list gets an up, down, page-up or page-down key press. */
	public static void attachKeyNavigation(AbsListView list, boolean vertical) {
		list.setOnKeyListener(new ListKeyListener(list, vertical));
	}

	/** Fades and slides a view in; slideDp scales a 24dp starting x-offset. */
	public static void fadeSlideIn(View v, int slideDp) {
		v.setAlpha(0f);
		// e.g. slideDp 1 at density 2 starts 48px to the right.
		v.setTranslationX(slideDp * 24 * v.getResources().getDisplayMetrics().density);
		v.animate().alpha(1f).translationX(0f).setDuration(160).setInterpolator(decelerator).start();
	}

	/** Installs layout transitions so appearing children fade and slide in and disappearing ones fade out. */
	public static void setupLayoutTransitions(float horizontalDp, float verticalDp, ViewGroup... containers) {
		for (ViewGroup vg : containers) {
			float d = vg.getResources().getDisplayMetrics().density;
			LayoutTransition t = new LayoutTransition();
			// Children appear from the given dp offset, which is turned into pixels per container.
			t.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofPropertyValuesHolder(null,
				PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_X, horizontalDp * d, 0f),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, verticalDp * d, 0f)));
			t.setAnimator(LayoutTransition.DISAPPEARING, ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 0f));
			for (int type : new int[]{LayoutTransition.APPEARING, LayoutTransition.DISAPPEARING, LayoutTransition.CHANGE_APPEARING, LayoutTransition.CHANGE_DISAPPEARING, LayoutTransition.CHANGING}) {
				// Disappearing takes 110 ms so removed views leave faster; all others take 160 ms.
				t.setDuration(type, type == LayoutTransition.DISAPPEARING ? 110 : 160);
				t.setStartDelay(type, 0);
				t.setInterpolator(type, decelerator);
			}
			// No stagger, so neighbouring views move together.
			t.setStagger(LayoutTransition.CHANGE_APPEARING, 0);
			t.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0);
			// Only this container animates, not its parents.
			t.setAnimateParentHierarchy(false);
			t.addTransitionListener(new TransitionFadeListener());
			vg.setLayoutTransition(t);
		}
	}
}
