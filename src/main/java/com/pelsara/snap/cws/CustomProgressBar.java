package com.pelsara.snap.cws;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal upload bar filled to a percentage, with a centred text: the label when one is
 * given, else "done of total". Once complete it is drawn full, whatever the percentage.
 */
public class CustomProgressBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mPercent;
    private int mDone;
    private int mTotal;
    private String mLabel;
    private boolean mComplete;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.LTGRAY);
        mBarPaint.setColor(0xFF0288D1);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * @param percent  how much of the bar to fill, 0 to 100
     * @param done     photos sent so far
     * @param total    photos to send
     * @param label    the text to show, or null for "done of total"
     * @param complete true once every photo is sent
     */
    public void setProgress(int percent, int done, int total, String label, boolean complete) {
        mPercent = Math.max(0, Math.min(100, percent));
        mDone = done;
        mTotal = total;
        mLabel = label;
        mComplete = complete;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(mTextPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, mTrackPaint);
        float fill = mComplete ? 1f : mPercent / 100f;
        canvas.drawRect(left, top, left + (right - left) * fill, bottom, mBarPaint);
        String text = mLabel != null ? mLabel : mDone + " of " + mTotal;
        float baseline = (top + bottom) / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text, (left + right) / 2, baseline, mTextPaint);
    }
}
