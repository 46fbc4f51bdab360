package com.melrimex.mvp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behaviour of the map's bars, named in activity_map's layout_behavior. The bars are
 * shown and hidden by the activity, which sets each bar's peek height from its content and starts
 * it collapsed; a drag moves a bar between that peek and its full height.
 */
public class ExpandedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public ExpandedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
