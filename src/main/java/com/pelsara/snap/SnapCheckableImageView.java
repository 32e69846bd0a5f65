package com.pelsara.snap;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image view that can be checked while {@link #checkable} is set. A checked view is drawn with
 * a translucent tint and reports the checked drawable state.
 */
public class SnapCheckableImageView extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private static final int CHECKED_TINT = 0x800288D1;

    public boolean checkable;
    private boolean mChecked;

    public SnapCheckableImageView(Context context) {
        super(context);
    }

    public SnapCheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Ignored (the view stays unchecked) while the view is not checkable.
     */
    @Override
    public void setChecked(boolean checked) {
        checked = checked && checkable;
        if (mChecked != checked) {
            mChecked = checked;
            if (checked) {
                setColorFilter(CHECKED_TINT, PorterDuff.Mode.SRC_ATOP);
            } else {
                clearColorFilter();
            }
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
