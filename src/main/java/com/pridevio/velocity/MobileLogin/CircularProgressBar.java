/*
 * Draws a closed ring inside the view's padding with one line of text centred in it. setTitle and
 * setTitleColor only change state and call invalidate. onDraw recomputes the ring bounds every
 * time, so the ring follows size changes.
 */
package com.pridevio.velocity.MobileLogin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a title in its centre, used for the OTP resend countdown on MobileLogin_SingleSchool.
 */
public class CircularProgressBar extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private String title = "";

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(Color.GRAY);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(16 * density);
        titlePaint.setColor(Color.BLACK);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setTitleColor(int color) {
        titlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc path, so an inset of half its width keeps the outer
        // edge inside the padding.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(arcBounds, -90, 360, false, arcPaint);
        // ascent is negative, so this puts the baseline half the text height below the centre.
        // With ascent -15 and descent 4, the baseline sits 5.5 px below centerY.
        float y = arcBounds.centerY() - (titlePaint.descent() + titlePaint.ascent()) / 2;
        canvas.drawText(title, arcBounds.centerX(), y, titlePaint);
    }
}
