/*
 * Base for action-bar style containers: holds the action menu, its presenter and a content height,
 * and fades itself in or out. animateToVisibility starts an alpha animation and records the target
 * visibility in a shared listener; the listener applies that visibility when the animation ends
 * unless it was canceled. setVisibility and each new animation cancel the running one first, so
 * only the latest animation applies its target. Configuration changes reload the content height
 * and tell the presenter how many action items to show.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public abstract class AbstractToolbarLayout extends ViewGroup {
    public ActionMenuView menuView;
    public ActionMenuPresenter menuPresenter;
    public int contentHeight;
    public ViewPropertyAnimatorCompat currentAnimator;
    /**
     * Context for popups, themed with actionBarPopupTheme when that attribute resolves to a
     * non-zero resource, else the constructor's context.
     */
    public final Context popupContext;
    /**
     * Set when the view ignored a DOWN event, so the rest of that gesture skips super handling.
     */
    public boolean touchSuppressed;
    public boolean hoverSuppressed;
    public final VisibilityAnimatorListener visibilityListener = new VisibilityAnimatorListener();

    public final class VisibilityAnimatorListener implements ViewPropertyAnimatorListener {
        /**
         * Set by onAnimationCancel so that onAnimationEnd leaves the visibility alone.
         */
        public boolean canceled = false;
        public int finalVisibility;

        @Override // ViewPropertyAnimatorListener
        public final void onAnimationCancel(final View view) {
            this.canceled = true;
        }

        @Override // ViewPropertyAnimatorListener
        public final void onAnimationStart(final View view) {
            // Goes through super.setVisibility so that making the view visible at animation start
            // does not cancel this animation through the overridden setVisibility.
            AbstractToolbarLayout.super.setVisibility(View.VISIBLE);
            this.canceled = false;
        }

        @Override // ViewPropertyAnimatorListener
        public final void onAnimationEnd(final View view) {
            if (this.canceled) {
                return;
            }
            AbstractToolbarLayout.this.currentAnimator = null;
            AbstractToolbarLayout.super.setVisibility(this.finalVisibility);
        }
    }

    public AbstractToolbarLayout(final Context context, final AttributeSet attributeSet, final int i) {
        super(context, attributeSet, i);
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarPopupTheme, typedValue, true)) {
            int resourceId = typedValue.resourceId;
            if (resourceId != 0) {
                this.popupContext = new ContextThemeWrapper(context, resourceId);
                return;
            }
        }
        this.popupContext = context;
    }

    public AbstractToolbarLayout(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public static int measureViewWidth(final View view, final int availableWidth, final int heightSpec) {
        // Integer.MIN_VALUE is the AT_MOST mode, so the child may take up to availableWidth. The
        // remaining width is returned, floored at 0: 100 available and a 30-wide child give 70.
        view.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, Integer.MIN_VALUE), heightSpec);
        return Math.max(0, (availableWidth - view.getMeasuredWidth()) - 0);
    }

    public static int positionChild(final int x, final int y, final int height, final View view, final boolean reverse) {
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        // Centres the child vertically in the band: y 0, height 56 and a child 24 high give top
        // 16.
        int childTop = y + ((height - measuredHeight) / 2);
        if (reverse) {
            view.layout(x - measuredWidth, childTop, x, measuredHeight + childTop);
        } else {
            view.layout(x, childTop, x + measuredWidth, measuredHeight + childTop);
        }
        // The signed advance lets a caller add it to x whether laying out rightward or leftward.
        return reverse ? -measuredWidth : measuredWidth;
    }

    public final ViewPropertyAnimatorCompat animateToVisibility(final long duration, final int visibility) {
        ViewPropertyAnimatorCompat animator = this.currentAnimator;
        if (animator != null) {
            animator.cancel();
        }
        // Any non-visible target fades alpha to 0; the listener then applies that visibility at
        // the end.
        if (visibility != 0) {
            ViewPropertyAnimatorCompat fadeOut = ViewCompat.animate(this);
            fadeOut.alpha(0.0f);
            fadeOut.setDuration(duration);
            VisibilityAnimatorListener listener = this.visibilityListener;
            this.currentAnimator = fadeOut;
            listener.finalVisibility = visibility;
            fadeOut.setListener(listener);
            return fadeOut;
        }
        // A hidden view starts its fade-in from fully transparent instead of its last alpha.
        if (getVisibility() != 0) {
            setAlpha(0.0f);
        }
        ViewPropertyAnimatorCompat fadeIn = ViewCompat.animate(this);
        fadeIn.alpha(1.0f);
        fadeIn.setDuration(duration);
        VisibilityAnimatorListener listener = this.visibilityListener;
        this.currentAnimator = fadeIn;
        listener.finalVisibility = visibility;
        fadeIn.setListener(listener);
        return fadeIn;
    }

    public int getAnimatedVisibility() {
        // While an animation runs, reports the visibility it is heading to rather than the current
        // one.
        return this.currentAnimator != null ? this.visibilityListener.finalVisibility : getVisibility();
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TypedArray array = getContext().obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        setContentHeight(array.getLayoutDimension(R.styleable.ActionBar_height, 0));
        array.recycle();
        ActionMenuPresenter presenter = this.menuPresenter;
        if (presenter != null) {
            Configuration presenterConfiguration = getContext().getResources().getConfiguration();
            int screenWidthDp = presenterConfiguration.screenWidthDp;
            int screenHeightDp = presenterConfiguration.screenHeightDp;
            // Number of action items that fit the current screen size.
            int maxItems;
            // For example, a 400x700 dp screen (smallest 400) fails the first two tests and gets 3
            // items; a width of 500 dp or more gets 4.
            if (presenterConfiguration.smallestScreenWidthDp > 600 || screenWidthDp > 600
                    || (screenWidthDp > 960 && screenHeightDp > 720)
                    || (screenWidthDp > 720 && screenHeightDp > 960)) {
                maxItems = 5;
            } else if (screenWidthDp >= 500
                    || (screenWidthDp > 640 && screenHeightDp > 480)
                    || (screenWidthDp > 480 && screenHeightDp > 640)) {
                maxItems = 4;
            } else if (screenWidthDp >= 360) {
                maxItems = 3;
            } else {
                maxItems = 2;
            }
            presenter.setItemLimit(maxItems);
            MenuBuilder menu = this.menuView != null ? this.menuView.peekMenu() : null;
            if (menu != null) {
                // Marks the menu changed so the presenter rebuilds its items with the new limit.
                menu.onItemsChanged(true);
            }
        }
    }

    @Override // android.view.View
    public final boolean onHoverEvent(final MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // 9 is HOVER_ENTER; a new hover sequence clears the suppression left from the previous
        // one.
        if (actionMasked == 9) {
            this.hoverSuppressed = false;
        }
        if (!this.hoverSuppressed) {
            boolean handled = super.onHoverEvent(motionEvent);
            if (actionMasked == 9 && !handled) {
                this.hoverSuppressed = true;
            }
        }
        // Hover exit (10) or cancel (3) clears the flag; true is always returned, so hover never
        // passes to views behind this one.
        if (actionMasked == 10 || actionMasked == 3) {
            this.hoverSuppressed = false;
        }
        return true;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == 0) {
            this.touchSuppressed = false;
        }
        if (!this.touchSuppressed) {
            boolean handled = super.onTouchEvent(motionEvent);
            // If super ignores DOWN (0), later moves of that gesture are not offered to it; UP (1)
            // or CANCEL (3) resets, and the event is always consumed.
            if (actionMasked == 0 && !handled) {
                this.touchSuppressed = true;
            }
        }
        if (actionMasked == 1 || actionMasked == 3) {
            this.touchSuppressed = false;
        }
        return true;
    }

    public void setContentHeight(final int i) {
        this.contentHeight = i;
        requestLayout();
    }

    @Override // android.view.View
    public void setVisibility(final int i) {
        // Only a real change cancels the running animation; repeating the current visibility lets
        // an animation continue.
        if (i != getVisibility()) {
            ViewPropertyAnimatorCompat animator = this.currentAnimator;
            if (animator != null) {
                animator.cancel();
            }
            super.setVisibility(i);
        }
    }
}
