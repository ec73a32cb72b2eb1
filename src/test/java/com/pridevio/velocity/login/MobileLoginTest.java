/*
 * Drives MobileLogin_SingleSchool against the test server: on start the screen asks for the school
 * list, then it sends an OTP for a typed or picked mobile number, compares the typed OTP without a
 * request, and on a match updates the token and stores the child in the Users preferences and the
 * SchoolParent database before opening GridActivity. sendOtp and submitOtp are static so
 * ChooseStudentTest can reuse them, and they must run in that order because the OTP to type exists
 * in the otps table only after sending. Tests edit the server's tables to produce other answers:
 * one matching school, an unknown mobile, an inactive child, or a removed student that makes the
 * token update fail.
 */
package com.pridevio.velocity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.gson.JsonArray;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.MobileLogin.MobileLogin_SingleSchool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mobile number + OTP login. */
public class MobileLoginTest extends ServerTest {

    /** The login screen, its schools arrived. */
    MobileLogin_SingleSchool open(int schools) throws Exception {
        // The school list is the first request; open waits for it, then either for the spinner to
        // hold the given count or, for one school, for a fixed settle, since a hidden spinner
        // gives nothing to wait on.
        MobileLogin_SingleSchool login = Robolectric.buildActivity(MobileLogin_SingleSchool.class).setup().get();
        Spinner spinner = login.findViewById(R.id.SpSchools);
        assertTrue(idleUntil(() -> server.requests.size() == 1));
        if (schools > 1) {
            assertTrue(idleUntil(() -> spinner.getAdapter().getCount() == schools));
        } else {
            settle();
        }
        return login;
    }

    /** Runs the main looper for two seconds, for answers that change nothing to be seen. */
    static void settle() throws Exception {
        // The idleUntil result is ignored here: the condition is plain wall-clock time, so the
        // main looper keeps running until two seconds have passed.
        long end = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Types the mobile number and taps SEND OTP; waits for the answer. */
    static void sendOtp(Activity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText(mobile);
        login.findViewById(R.id.btnSubmit).performClick();
        // The result is not asserted, because either outcome, the OTP section showing or an
        // androidx AlertDialog, is what the calling test goes on to check.
        idleUntil(() -> login.findViewById(R.id.lay2).getVisibility() == View.VISIBLE
                || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The OTP the stand-in sent last. */
    String sentOtp() {
        // The last row is read, so after a resend the newest entry is used; the resend keeps the
        // same OTP value.
        JsonArray otps = server.table("otps");
        return otps.get(otps.size() - 1).getAsJsonObject().get("otp").getAsString();
    }

    /** Types the OTP (tapping the field shows SUBMIT) and taps SUBMIT. */
    static void submitOtp(Activity login, String otp) {
        EditText field = login.findViewById(R.id.etOtp);
        field.setText(otp);
        field.performClick();
        // The same btnSubmit sent the OTP earlier; by now its text reads SUBMIT.
        login.findViewById(R.id.btnSubmit).performClick();
    }


    @Test
    public void severalSchoolsFillTheSpinnerOneIsChosenByItself() throws Exception {
        MobileLogin_SingleSchool login = open(2);
        Spinner spinner = login.findViewById(R.id.SpSchools);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals("Velocity Public School", spinner.getAdapter().getItem(0));
        assertEquals("Velocity High School", spinner.getAdapter().getItem(1));

        // Changing SC1639's package_name leaves SC1634 as the only school the screen offers, so
        // the spinner hides and SC1634 is chosen.
        server.first("schools", "school_id", "SC1639").addProperty("package_name", "com.pridevio.other");
        // The log is cleared so open(1) can wait for a size of 1 again and get(1) is the OTP
        // request.
        server.requests.clear();
        MobileLogin_SingleSchool single = open(1);
        assertEquals(View.GONE, ((Spinner) single.findViewById(R.id.SpSchools)).getVisibility());
        sendOtp(single, "9876543210");
        assertTrue(server.requests.get(1).startsWith("updatedParentLoginSendOtp.php {\"school_id\":\"SC1634\",\"mobile\":\"9876543210\""));
    }

    @Test
    public void mobileNumberChecksCountdownAndResend() throws Exception {
        MobileLogin_SingleSchool login = open(2);
        EditText mobile = login.findViewById(R.id.etMobileNumber);
        Button submit = login.findViewById(R.id.btnSubmit);
        // An empty and then a 5-digit number are refused on the field itself; the count stays at
        // 1, the school list only.
        submit.performClick();
        assertEquals("Cannot Be Empty", mobile.getError().toString());
        mobile.setText("98765");
        submit.performClick();
        assertEquals("Length should be 10", mobile.getError().toString());
        assertEquals(1, server.requests.size());

        sendOtp(login, "9876543210");
        assertEquals("OTP Sent to 9876543210", ((TextView) login.findViewById(R.id.otp_text)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, submit.getVisibility());
        assertEquals("SUBMIT", submit.getText().toString());

        // 31 seconds of looper time is taken as enough for the countdown to end, after which the
        // progress bar hides and SUBMIT returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, login.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, submit.getVisibility());
        String otp = sentOtp();
        login.findViewById(R.id.tvResend).performClick();
        assertTrue(idleUntil(() -> login.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE));
        // The resend sends the same OTP that was sent first, and the server's sent counter for it
        // reaches 2.
        assertEquals("parentLoginResendOtp.php {\"school_id\":\"SC1634\",\"mobile\":\"9876543210\",\"otp\":\"" + otp + "\"}",
                server.requests.get(server.requests.size() - 1));
        assertEquals(2, server.table("otps").get(0).getAsJsonObject().get("sent").getAsInt());
    }

    @Test
    public void rightOtpLogsTheOneChildInAndOpensTheGrid() throws Exception {
        MobileLogin_SingleSchool login = open(2);
        sendOtp(login, "9876543210");
        submitOtp(login, sentOtp());
        assertTrue(idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(GridActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Request 2 follows the school list and the OTP send, which shows that checking the OTP
        // made no request.
        assertTrue(server.requests.get(2).startsWith("parentLoginUpdateToken.php {\"school_id\":\"SC1634\",\"student_id\":\"ST101\""));

        assertEquals("9876543210", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mobile", ""));
        JSONObject user = new JSONArray(app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("user_data", "")).getJSONObject(0);
        assertEquals("ST101", user.getString("student_id"));
        assertEquals("VPS101", user.getString("uemail"));
        assertEquals(baseUrl + "files/ST101.png", user.getString("student_profile"));
        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        Cursor row = database.rawQuery("select id,school_name,school_id,student_name,student_id,gcm_id,uemail,upwd,utype,mute,ulogin,class_id,class_type from SchoolParent", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // id and gcm_id are not compared; each other column is checked in select order, joined
        // with bars.
        assertEquals("Velocity Public School|SC1634|Aarav|ST101|VPS101|2015-04-12|student|1|1|C5A|1",
                row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4) + "|"
                        + row.getString(6) + "|" + row.getString(7) + "|" + row.getString(8) + "|" + row.getString(9)
                        + "|" + row.getString(10) + "|" + row.getString(11) + "|" + row.getString(12));
        row.close();
        database.close();
    }

    @Test
    public void wrongOtpOrRefusedTokenKeepTheParentOnTheScreen() throws Exception {
        MobileLogin_SingleSchool login = open(2);
        sendOtp(login, "9876543210");
        // Picks whichever of two codes differs from the sent OTP, so the typed code is always
        // wrong.
        submitOtp(login, sentOtp().equals("1111") ? "2222" : "1111");
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // A wrong OTP sends no request and only shows a toast.
        assertEquals(2, server.requests.size());

        // With ST101 removed from the server, the token update fails; the test waits for that
        // third request, then settles, since the failure changes nothing visible.
        server.table("students").remove(server.first("students", "student_id", "ST101"));
        submitOtp(login, sentOtp());
        assertTrue(idleUntil(() -> server.requests.size() == 3));
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
        // Nothing was stored, so user_data stays at the default of an empty string.
        assertEquals("", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("user_data", ""));
    }

    @Test
    public void unknownMobileAndInactiveChildAreTold() throws Exception {
        MobileLogin_SingleSchool login = open(2);
        sendOtp(login, "9000000000");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your Mobile Number Doesn't match with Students in Selected School",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The first dialog is dismissed before the second send, so getLatestDialog then returns
        // the new one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A status of "0" makes the server report the account as inactive, and the OTP section
        // stays hidden.
        server.first("students", "student_id", "ST101").addProperty("status", "0");
        sendOtp(login, "9876543210");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your Account is Inactive.\nPlease Contact School Admin.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.lay2).getVisibility());
    }

    @Test
    public void phoneHintOffersNoNumberAndTheScreenGoesOn() throws Exception {
        MobileLogin_SingleSchool login = open(2);
        EditText mobile = login.findViewById(R.id.etMobileNumber);
        mobile.requestFocus();
        // Focusing the mobile field starts the Play services phone number hint picker; a cancelled
        // result leaves the field empty and typing still works.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.credentials.HintPickerActivity", picker.getComponent().getClassName());
        shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("", mobile.getText().toString());
        sendOtp(login, "9876543210");
        assertEquals(View.VISIBLE, login.findViewById(R.id.lay2).getVisibility());
    }

    @Test
    public void aNumberPickedFromTheHintStillNeedsItsOtp() throws Exception {
        MobileLogin_SingleSchool login = open(2);
        login.findViewById(R.id.etMobileNumber).requestFocus();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).clearNextStartedActivities();
        // A Parcel holding only the number string, rewound to position 0, is read back as a
        // Credential to build the picker's result.
        Parcel picked = Parcel.obtain();
        picked.writeString("+919876543210");
        picked.setDataPosition(0);
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("com.google.android.gms.credentials.Credential", Credential.CREATOR.createFromParcel(picked)));
        assertTrue(idleUntil(() -> login.findViewById(R.id.lay2).getVisibility() == View.VISIBLE));
        // The picked number is sent without its +91 prefix and with otp_status 1.
        assertTrue(server.requests.get(1).contains("\"mobile\":\"9876543210\",\"otp_status\":\"1\""));
        // Picking a number only sends the OTP; no activity is started until the OTP is submitted.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
