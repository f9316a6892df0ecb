package listeners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical column of steps: one icon per step joined by a line, each with its label to the
 * right. Steps before the completing position show the complete icon, the step at it the
 * attention icon, and later steps the default icon; the line and the labels up to that position
 * take the completed colours. Step 0 is at the top, or at the bottom when drawn reversed.
 */
public class VerticalStepView extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mCircleDiameter;
    private final float mTextGap;

    private List<String> mTexts = new ArrayList<>();
    private int mComplectingPosition;
    private boolean mReverseDraw;
    private float mLinePaddingProportion = 0.5f;
    private int mCompletedLineColor = Color.WHITE;
    private int mUnCompletedLineColor = Color.GRAY;
    private int mComplectedTextColor = Color.WHITE;
    private int mUnComplectedTextColor = Color.GRAY;
    private Drawable mCompleteIcon;
    private Drawable mDefaultIcon;
    private Drawable mAttentionIcon;

    public VerticalStepView(Context context) {
        this(context, null);
    }

    public VerticalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircleDiameter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        mTextGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * @param complectingPosition index of the current step
     */
    public VerticalStepView setStepsViewIndicatorComplectingPosition(int complectingPosition) {
        mComplectingPosition = complectingPosition;
        invalidate();
        return this;
    }

    /**
     * @param reverseDraw true to draw step 0 at the bottom
     */
    public VerticalStepView reverseDraw(boolean reverseDraw) {
        mReverseDraw = reverseDraw;
        invalidate();
        return this;
    }

    /**
     * @param texts one label per step; their number is the number of steps
     */
    public VerticalStepView setStepViewTexts(List<String> texts) {
        mTexts = texts;
        requestLayout();
        invalidate();
        return this;
    }

    /**
     * @param linePaddingProportion length of the line between two icons, as a proportion of two
     *                              icon diameters
     */
    public VerticalStepView setLinePaddingProportion(float linePaddingProportion) {
        mLinePaddingProportion = linePaddingProportion;
        requestLayout();
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        mCompletedLineColor = color;
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        mUnCompletedLineColor = color;
        invalidate();
        return this;
    }

    public VerticalStepView setStepViewComplectedTextColor(int color) {
        mComplectedTextColor = color;
        invalidate();
        return this;
    }

    public VerticalStepView setStepViewUnComplectedTextColor(int color) {
        mUnComplectedTextColor = color;
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        mCompleteIcon = icon;
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        mDefaultIcon = icon;
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        mAttentionIcon = icon;
        invalidate();
        return this;
    }

    private float stepDistance() {
        return mCircleDiameter * (1 + 2 * mLinePaddingProportion);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int steps = mTexts.size();
        int desiredHeight = getPaddingTop() + getPaddingBottom()
                + (steps == 0 ? 0 : Math.round(mCircleDiameter + (steps - 1) * stepDistance()));
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int steps = mTexts.size();
        if (steps == 0) {
            return;
        }
        float radius = mCircleDiameter / 2f;
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        // Spread the steps over the height the view was given.
        float distance = steps > 1 ? (bottom - top) / (steps - 1) : 0;
        float centerX = getPaddingLeft() + radius;
        float textX = getPaddingLeft() + mCircleDiameter + mTextGap;
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();

        for (int i = 0; i < steps; i++) {
            float centerY = mReverseDraw ? bottom - i * distance : top + i * distance;
            if (i < steps - 1) {
                float nextCenterY = mReverseDraw ? centerY - distance : centerY + distance;
                float direction = Math.signum(nextCenterY - centerY);
                mLinePaint.setColor(i < mComplectingPosition ? mCompletedLineColor : mUnCompletedLineColor);
                canvas.drawLine(centerX, centerY + direction * radius, centerX, nextCenterY - direction * radius, mLinePaint);
            }

            Drawable icon = i < mComplectingPosition ? mCompleteIcon : i == mComplectingPosition ? mAttentionIcon : mDefaultIcon;
            icon.setBounds(Math.round(centerX - radius), Math.round(centerY - radius), Math.round(centerX + radius), Math.round(centerY + radius));
            icon.draw(canvas);

            mTextPaint.setColor(i <= mComplectingPosition ? mComplectedTextColor : mUnComplectedTextColor);
            canvas.drawText(mTexts.get(i), textX, centerY - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
        }
    }
}
