/*
 * When a row's join button is tapped, this builds an attendance payload from that row's class and
 * the adapter's school, student and class IDs. It posts the payload to the online-class attendance
 * endpoint on the adapter's configured base URL. The reply goes to a JoinResponseListener that
 * keeps a reference back here, so it can reach the same adapter and position to open the meeting
 * link.
 */
package com.pridevio.velocity.OnlineClasses;

import android.view.View;

import com.pridevio.velocity.api.ApiUrls.ExtendedApiUrls;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import org.json.JSONException;
import org.json.JSONObject;

class JoinClickListener implements View.OnClickListener {
    final OnlineClassAdapter adapter;
    final int position;

    JoinClickListener(OnlineClassAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject job2send = new JSONObject();
            job2send.put("details_id",adapter.classes.get(position).getDetailsId());
            job2send.put("school_id",adapter.schoolId);
            job2send.put("student_id",adapter.studentId);
            job2send.put("class_id",adapter.classId);
            job2send.put("attd_date",adapter.classes.get(position).getStartDate());
            job2send.put("online_id",adapter.classes.get(position).getOnlineClassId());

            LoadingJsonPostTask loadingJsonPostTask = new LoadingJsonPostTask(adapter.context, job2send,
                    adapter.apiConfig.getBaseUrl() + ExtendedApiUrls.onlineClassAttendance, new JoinResponseListener(this));
            loadingJsonPostTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
