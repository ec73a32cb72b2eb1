/*
 * Paints the text with a diagonal two-colour gradient instead of a flat colour. onLayout builds a
 * LinearGradient running from the top-left corner (purple_bg) to the bottom-right corner
 * (inside_bg) and sets it as the paint's shader.
 */
package com.pridevio.velocity.MobileLogin;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.R;

public class gradientTextView  extends AppCompatTextView {

    public gradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shader is rebuilt only when the size or position changed, so its end point follows
        // the current width and height. MIRROR reflects the colours beyond those bounds.
        if (changed) {
            TextPaint paint = getPaint();


            Shader gradient = new LinearGradient(0, 0,
                            getWidth(), getHeight(),
                    ContextCompat.getColor(getContext(), R.color.purple_bg),
                    ContextCompat.getColor(getContext(), R.color.inside_bg),
                            Shader.TileMode.MIRROR);
            paint.setShader(gradient);
        }
    }
}
