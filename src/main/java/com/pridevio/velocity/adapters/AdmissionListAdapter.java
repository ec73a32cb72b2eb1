/*
 * Lists admission enquiries as two-line rows and, on tap, asks the server for that enquiry before
 * choosing where to go. openEnquiry posts the enquiry's school id and enquiry id. On success it
 * opens Payment_Activity when the returned enquiry's payment is due, or AdmissionFormActivity
 * otherwise; any other answer ends in a retry toast. The list passed to the constructor is read
 * directly, so changes to it appear once the adapter is notified.
 */
package com.pridevio.velocity.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;
import com.pridevio.velocity.ResultCallback;
import com.pridevio.velocity.activities.AdmissionFormActivity;
import com.pridevio.velocity.activities.Payment_Activity;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.model.UserInfo;
import com.pridevio.velocity.network.LoadingJsonPostTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists earlier admission enquiries (ward name and class opted for). Tapping one asks the server
 * for the enquiry: where its fee is due it opens the payment, otherwise its admission form. Fields
 * as StudentsActivity fills them: birthDate the ward name, gender the class, section the enquiry
 * id, firstName the school id and grade the mobile.
 */
public class AdmissionListAdapter extends RecyclerView.Adapter<AdmissionListAdapter.AdmissionViewHolder> {

    Context context;
    ArrayList<UserInfo> enquiries;

    public AdmissionListAdapter(Context context, ArrayList<UserInfo> enquiries) {
        this.context = context;
        this.enquiries = enquiries;
    }

    @Override
    public AdmissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the platform two-line layout, so the holder finds its views by android.R.id.text1
        // and text2.
        return new AdmissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(AdmissionViewHolder holder, int position) {
        final UserInfo enquiry = enquiries.get(position);
        holder.nameView.setText(enquiry.getName());
        holder.classView.setText(enquiry.getClassOptedFor());
        // The listener captures this row's enquiry, so a recycled holder gets a new listener on
        // each bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEnquiry(enquiry);
            }
        });
    }

    void openEnquiry(final UserInfo enquiry) {
        try {
            JSONObject request = new JSONObject();
            request.put("school_id", enquiry.getSchoolId());
            request.put("enquiry_id", enquiry.getEnquiryId());
            // A ServerConfig built from the adapter's context supplies the base URL.
            new LoadingJsonPostTask(context, request, new ServerConfig(context).getBaseUrl() + ApiUrls.ExtendedApiUrls.enquiry, new ResultCallback() {
                public void onResult(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.getString(context.getString(R.string.resp)).equals("success")) {
                            JSONObject details = response.getJSONObject("enquiry");
                            Intent intent;
                            // NEW_TASK because the caller hands in the application context.
                            if (details.getString("payment_status").equals("due")) {
                                // The payment status and enquiry number come from the nested
                                // enquiry object, gateway_details from the top level of the
                                // response, and the enquiry id from the local row rather than the
                                // response.
                                intent = new Intent(context, Payment_Activity.class)
                                        .putExtra("gateway_details", response.getJSONObject("gateway_details").toString())
                                        .putExtra("enquiry_id", enquiry.getEnquiryId())
                                        .putExtra("enquiry_number", details.getString("enquiry_number"));
                            } else {
                                // The form gets the school id, mobile and enquiry id; because the
                                // enquiry id is non-empty, AdmissionFormActivity loads this
                                // enquiry into its fields.
                                intent = new Intent(context, AdmissionFormActivity.class)
                                        .putExtra("school_id", enquiry.getSchoolId())
                                        .putExtra("father_mobile", enquiry.getMobile())
                                        .putExtra("enquiry_id", enquiry.getEnquiryId());
                            }
                            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            // Returning skips the retry toast. A non-success answer, or a
                            // JSONException such as a missing payment_status, falls through to it.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(context, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    public class AdmissionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, classView;

        public AdmissionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(android.R.id.text1);
            classView = itemView.findViewById(android.R.id.text2);
        }
    }
}
