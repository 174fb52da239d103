/*
 * Draws a drawable divider across the RecyclerView's padded width just below each visible child.
 * It uses onDrawOver, so the divider paints on top of the items. Item offsets are not overridden,
 * so no space is reserved and the divider overlaps whatever lies beneath it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vip.qfq.wifi.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public Drawable divider;
    public boolean showLastDivider = false;

    public DividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.shape_recyclerview_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        
        // Counts attached children only. With showLastDivider false the last one gets no divider,
        // e.g. 5 children get 4 dividers. With no children the count is -1 and nothing draws.
        final int childCount = parent.getChildCount() - (showLastDivider ? 0 : 1);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;

            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
