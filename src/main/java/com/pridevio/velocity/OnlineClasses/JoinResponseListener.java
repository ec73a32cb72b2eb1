package com.pridevio.velocity.OnlineClasses;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.pridevio.velocity.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the attendance reply and then opens the class link or reports that it is unusable.
 */
class JoinResponseListener implements ResultCallback {
    final JoinClickListener joinClickListener;

    JoinResponseListener(JoinClickListener joinClickListener) {
        this.joinClickListener = joinClickListener;
    }

    @Override
    public void onResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            // Any status other than "success" ends here with nothing shown.
            if (status.equals("success")) {

                // The class description carries the meeting link
                if (joinClickListener.adapter.classes.get(joinClickListener.position).getDescription().contains("http")) {
                    // The check above passes "http" anywhere in the text, so the link is taken from
                    // there up to the next blank, leaving out any text around it.
                    String description = joinClickListener.adapter.classes.get(joinClickListener.position).getDescription();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(description.substring(description.indexOf("http")).split("\\s")[0]));
                    // Starting an activity from a non-activity context requires a new task; from
                    // the activity OnlineActivity gives the adapter it does no harm.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    joinClickListener.adapter.context.startActivity(browserIntent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(joinClickListener.adapter.context);
                    builder.setMessage("Invalid Url, Please contact School Admin");
                    builder.setPositiveButton("Okay", new DismissListener());
                    // Not cancelable, so "Okay" is the only way to close it.
                    builder.setCancelable(false);
                    builder.show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
