/*
 * Toggles a text view between three lines with a trailing ellipsis and unlimited lines on each
 * tap. Every constructor runs init for the collapsed look and the click listener; setText with a
 * position reads the shared SparseBooleanArray and onClick writes it, so a recycled row shows the
 * state of its new position.
 */
package com.telnevio.echo.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

/**
 * A text shown collapsed to its first lines, ending in an ellipsis; a tap expands it to all its
 * lines and another tap collapses it again. In a list, setText with a SparseBooleanArray keeps
 * the collapsed state of each position while its rows are recycled.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_MAX_LINES = 3;

    /**
     * Matches the array entry for mPosition after each setText or tap.
     */
    private boolean mCollapsed = true;
    /**
     * Owned by the caller and shared across rows; it stays null until the three-argument setText
     * is used, and then taps change only this view.
     */
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_MAX_LINES);
        setOnClickListener(this);
    }

    /**
     * Shows the text in the state stored for this position (collapsed if none is stored).
     */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        // A position with no entry reads as true, so a fresh list shows every row collapsed.
        mCollapsed = collapsedStatus.get(position, true);
        setMaxLines(mCollapsed ? COLLAPSED_MAX_LINES : Integer.MAX_VALUE);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        if (mCollapsedStatus != null)
            mCollapsedStatus.put(mPosition, mCollapsed);
        setMaxLines(mCollapsed ? COLLAPSED_MAX_LINES : Integer.MAX_VALUE);
    }
}
