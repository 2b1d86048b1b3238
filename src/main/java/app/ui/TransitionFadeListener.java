/*
 * Layout-transition listener that returns a view to full opacity and zero offset once its
 * appearing or disappearing animation ends. A fade-out leaves the view at alpha 0, so this matters
 * when the same view is shown again later. Change animations and transition starts are left
 * untouched.
 */
package app.ui;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

public final class TransitionFadeListener implements LayoutTransition.TransitionListener {



    public TransitionFadeListener() {

    }

    /**
     * Nothing is prepared here, since the animators set their own starting values.
     */
    @Override
    public final void startTransition(final LayoutTransition layoutTransition, final ViewGroup viewGroup, final View view, final int n) {
    }

    @Override
    public final void endTransition(final LayoutTransition layoutTransition, final ViewGroup viewGroup, final View view, final int transitionType) {
        // Restores the view after an appearing or disappearing animation
        if (transitionType == LayoutTransition.APPEARING || transitionType == LayoutTransition.DISAPPEARING) {
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }
    }
}
