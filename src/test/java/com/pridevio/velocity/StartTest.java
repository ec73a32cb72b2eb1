/*
 * Checks that a fresh start with nothing stored goes from the splash screen to the single-school
 * mobile login, and that the login screen it opens shows the mobile-number field.
 */
package com.pridevio.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pridevio.velocity.MobileLogin.MobileLogin_SingleSchool;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start on an empty store. */
public class StartTest extends ServerTest {
    @Test
    public void splashHandsOverToTheMobileLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MobileLogin_SingleSchool.class.getName(), next.getComponent().getClassName());

        // The login is built from the very intent the splash started, so any extras the splash put
        // on it reach the screen as they would in the app.
        MobileLogin_SingleSchool login = Robolectric.buildActivity(MobileLogin_SingleSchool.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.etMobileNumber).getVisibility());
    }
}
