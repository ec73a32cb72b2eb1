/*
 * Paints a filled circle, gray by default, then white text centred on it. setTitleText and
 * setBackgroundColor only change state and invalidate, so all drawing happens in onDraw.
 */
package com.pridevio.velocity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * View that draws a short title (usually one letter) centred on a filled circle.
 */
public class RoundedLetterView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String titleText = "";

    public RoundedLetterView(Context context) {
        this(context, null);
    }

    public RoundedLetterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 18 sp is turned into pixels once, using the display metrics at construction.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        // A null title draws only the circle; the default is an empty string.
        if (titleText != null) {
            // The baseline is shifted by the midpoint of descent and ascent. With ascent -14 and
            // descent 4 the shift is -(4 - 14) / 2 = 5, so the baseline sits at cy + 5 and the
            // glyphs centre on cy.
            canvas.drawText(titleText, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
