package com.pridevio.velocity.MobileLogin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field the OTP is typed into on MobileLogin_SingleSchool.
 */
public class OtpEditText extends AppCompatEditText {

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
