/*
 * Gives each child of a RecyclerView the row and column that a gridLayoutAnimation needs to
 * stagger cells across a grid. The framework calls attachLayoutAnimationParameters once per child
 * during a layout animation. The override fills that child's parameters from the
 * GridLayoutManager's span count.
 */
package com.galvora.soundboard;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

/**
 * A RecyclerView whose children get the column and row that a gridLayoutAnimation needs, taken
 * from its GridLayoutManager's span count.
 */
public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        GridLayoutAnimationController.AnimationParameters animationParams =
                (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
        // The parameters object stays on the child's layout params, so later animation passes
        // reuse it instead of allocating a new one.
        if (animationParams == null) {
            animationParams = new GridLayoutAnimationController.AnimationParameters();
            params.layoutAnimationParameters = animationParams;
        }
        int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();
        animationParams.count = count;
        animationParams.index = index;
        animationParams.columnsCount = columns;
        // Rounds up so that a partly filled last row still counts: 7 children in 3 columns gives
        // (7+2)/3 = 3 rows, and child 4 lands in column 1, row 1.
        animationParams.rowsCount = (count + columns - 1) / columns;
        animationParams.column = index % columns;
        animationParams.row = index / columns;
    }
}
