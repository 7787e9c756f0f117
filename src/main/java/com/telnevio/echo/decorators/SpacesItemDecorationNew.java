/*
 * Gives every row of a RecyclerView the same dp-based spacing by filling the offset rectangle for
 * each child.
 */
package com.telnevio.echo.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves an 8dp space around every row of a vertical list; the first row also gets it on top, so
 * every gap between rows and edges is the same.
 */
public class SpacesItemDecorationNew extends RecyclerView.ItemDecoration {

    private int mSpace;

    public SpacesItemDecorationNew(Context context) {
        // Pixels are computed once, e.g. 8dp at density 3.0 gives 24px.
        mSpace = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        // Adapter position 0 is the first row; a view being removed reports -1 (NO_POSITION) and
        // gets no top space.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mSpace;
        }
    }
}
