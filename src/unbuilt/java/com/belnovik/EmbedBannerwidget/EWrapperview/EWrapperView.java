package com.belnovik.EmbedBannerwidget.EWrapperview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;

/**
 * A FrameLayout that sizes itself to fit its children and re-measures and re-lays itself out after every layout
 * request.
 */
public class EWrapperView extends FrameLayout {

    /**
     * Passed as the child's height spec; a zero spec is UNSPECIFIED with size 0, so each child
     * picks its own height.
     */
    public static final int ZERO = 0;
    public View contentView;

    /**
     * Re-measures at the current width and height exactly, then lays out at the current bounds, so
     * content added outside a normal layout pass still gets sized and placed.
     */
    public final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * @param context the app context
     */
    public EWrapperView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childrenWidth = 0;
        int childrenHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                // Children take the parent's width constraint but no height limit, so the measured
                // height is the tallest child's natural height.
                child.measure(widthMeasureSpec, ZERO);

                childrenWidth = Math.max(childrenWidth, child.getMeasuredWidth());
                childrenHeight = Math.max(childrenHeight, child.getMeasuredHeight());
            }
        }

        // With no children, or with all of them GONE, the size falls back to the suggested
        // minimum.
        int width = Math.max(childrenWidth, getSuggestedMinimumWidth());
        int height = Math.max(childrenHeight, getSuggestedMinimumHeight());

        // Report our final dimensions.
        setMeasuredDimension(width, height);

        // Calculate all children dimensions
        final int finalChildrenWidth = width;
        // Every child, GONE ones included, is then measured and laid out at the full measured size
        // of this view, on the UI queue thread.
        final int finalChildrenHeight = height;
        ((ThemedReactContext) getContext()).runOnUiQueueThread(
                new Runnable() {
                    public void run() {
                        for (int i = 0; i < getChildCount(); i++) {
                            View view = getChildAt(i);
                            view.measure(
                                    View.MeasureSpec.makeMeasureSpec(
                                            finalChildrenWidth, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(
                                            finalChildrenHeight, View.MeasureSpec.EXACTLY));
                            view.layout(0, 0, finalChildrenWidth, finalChildrenHeight);
                        }
                    }
                });
    }

    @Override
    public final void requestLayout() {
        // Each request posts one more layoutRunnable to the view's message queue.
        super.requestLayout();
        // Re-measure and re-layout once the request has been handled.
        post(layoutRunnable);
    }

    public void setContentView(View view) {
        contentView = view;
        addView(view);
    }

    public View getContentView() {
        return contentView;
    }
}
