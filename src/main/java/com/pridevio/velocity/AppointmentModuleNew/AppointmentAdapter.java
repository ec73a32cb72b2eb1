/*
 * Binds a list of AppointmentItem records into appointment_item rows of a RecyclerView and drives
 * the actions a user can take on each row. onBindViewHolder fills the texts from the item and
 * picks visibility and click listeners by its status code: 1 is pending, 2 completed and 3
 * cancelled. It also wires dialogs whose submit buttons build a JSON body. That body goes to
 * cancelAppointment or completeAppointment, which post it through JsonPostTask to the server base
 * URL plus an ApiUrls path. On a "success" status in the reply the appointment activity is started
 * again; otherwise a toast reports the failure.
 */
package com.pridevio.velocity.AppointmentModuleNew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.network.JsonPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder> {
    Context context;
    /**
     * schoolId is sent as school_id in every request body; cancelledBy is sent as canceled_by, and
     * only on cancel.
     */
    String schoolId,cancelledBy;
    /**
     * Rewritten on each bind with the status of the row being bound; the branches below read it
     * within that same bind.
     */
    int itemStatus;
    /**
     * Built from the activity context and used for the base URL that every request is posted to.
     */
    ServerConfig serverConfig;
    ArrayList<AppointmentItem> appointments;

    /**
     * The list is kept as the same reference the caller passed, so the caller's later changes to
     * it show here once the adapter is notified.
     */
    public AppointmentAdapter(AppointmentActivity context, ArrayList<AppointmentItem> appointments,
                              String schoolId,String cancelledBy) {
        this.context=context;
        this.appointments=appointments;
        this.schoolId=schoolId;
        this.cancelledBy=cancelledBy;
        serverConfig=new ServerConfig(context);
    }


    @Override
    public AppointmentAdapter.AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the row XML's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_item, parent, false);
        return new AppointmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppointmentAdapter.AppointmentViewHolder holder, int position) {
        itemStatus=appointments.get(position).getStatus();
        // appointmentId and the two feedback strings are final because the click listeners created
        // below capture them.
        final String appointmentId=appointments.get(position).getAppointmentId();
        String date =appointments.get(position).getDate();
        String employeeName =appointments.get(position).getEmployeeName();
        String time=appointments.get(position).getTime();
        String agenda=appointments.get(position).getAgenda();
        String reason=appointments.get(position).getReason();
        final String schoolFeedback=appointments.get(position).getSchoolFeedback();
        final String userFeedback=appointments.get(position).getUserFeedback();
        String cancelReason=appointments.get(position).getCancelReason();
/*-----Date Format conversion-------------*/
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
         SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        String sdate=d==null ? date : outputFormat.format(d);
         // The stored time is HH:mm:ss and is shown in 12-hour form, e.g. 14:30:00 becomes 02:30
         // PM in an English locale; a time that can't be parsed is shown unchanged.
         holder.dateText.setText(sdate+" - "+TimeSlotAdapter.convertTimeFormat(time,"HH:mm:ss","hh:mm a"));
        holder.employeeNameText.setText(employeeName);
        holder.agendaText.setText(agenda);
         holder.reasonText.setText(reason);
         // Each branch sets moreImage and the comments views explicitly because holders are
         // recycled, and a row last used for a cancelled item would otherwise keep its cancel
         // reason. A status outside 1 to 3 matches no branch and leaves these views as the
         // previous bind set them.
         if(itemStatus==1){
             // Only pending rows show the more-options icon, so the cancel and complete popup can
             // be opened only from them.
             holder.moreImage.setVisibility(View.VISIBLE);
             holder.statusText.setText(" Pending");
             holder.commentsText.setVisibility(View.GONE);
             holder.commentsLabel.setVisibility(View.GONE);

         }
         else if(itemStatus==2)
         {
             holder.moreImage.setVisibility(View.GONE);
             holder.commentsText.setVisibility(View.GONE);
             holder.commentsLabel.setVisibility(View.GONE);
             holder.statusText.setText(" Completed");

         }
         else if (itemStatus==3)
         {
             holder.moreImage.setVisibility(View.GONE);
             holder.statusText.setText(" Cancelled");
             // Cancelled rows reuse the comments views to show the cancel reason under a
             // relabelled heading.
             holder.commentsText.setVisibility(View.VISIBLE);
             holder.commentsLabel.setVisibility(View.VISIBLE);
             holder.commentsLabel.setText("Cancel Reason : ");
             holder.commentsText.setText(""+cancelReason);

         }
/*----------On item click for Feedback---------------------*/

         if(itemStatus==2) {
             holder.itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     final Dialog dialog = new Dialog(context);
                     dialog.setContentView(R.layout.feedback_custom);
                     dialog.setCancelable(true);
                     TextView schoolfeedback=(TextView)dialog.findViewById(R.id.school_feedback);
                     final EditText userfeedback=(EditText)dialog.findViewById(R.id.user_feedback);
                     Button submit=(Button)dialog.findViewById(R.id.submit);
                     // Both feedback texts captured at bind time pre-fill the dialog, so the user
                     // edits the existing feedback rather than starting blank.
                     schoolfeedback.setText(schoolFeedback);
                     userfeedback.setText(userFeedback);
                     submit.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                             // An empty entry only marks the field with an error and sends
                             // nothing; the dialog stays open.
                             if(userfeedback.getText().toString().equals(""))
                             {
                                 userfeedback.setError(" Please enter Feedback");
                             }
                             else{
                                 try{
/*------------------Create Json Object for api-----------------*/
                                     JSONObject jsonObject= new JSONObject();
                                     jsonObject.put("school_id",schoolId);
                                     jsonObject.put("user_feed_back",userfeedback.getText().toString());
                                     jsonObject.put("employee_appointment_id",appointmentId);
                                     Log.e("completeAppointmentJson",jsonObject.toString());
                                     // Action 2 tells completeAppointment that this was a feedback
                                     // update, which changes only the success toast.
                                     completeAppointment(jsonObject,serverConfig.getBaseUrl()+ApiUrls.completeAppointment,2);
                                 }
                                 catch (Exception e)
                                 {
                                     e.printStackTrace();
                                 }


                             }
                         }
                     });
                     dialog.show();

                 }
             });
         } else holder.itemView.setOnClickListener(null);

/*-----------------on click More Image for more Option----------------------*/

         holder.moreImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The popup is anchored to this row's icon and offers the cancel and complete
                 // items handled below.
                 PopupMenu popup = new PopupMenu(context, holder.moreImage);
                 // Inflating the Popup using xml file
                 popup.inflate(R.menu.appointment_menu);

                 popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                     public boolean onMenuItemClick(MenuItem item) {
                         // Both menu cases reuse this variable to hold the submit handler of the
                         // dialog that case builds.
                         View.OnClickListener onSubmitClick;
                         switch (item.getItemId()) {

                             case R.id.cancel:
                                 // Cancel and complete both use the custom layout, relabelling its
                                 // two buttons and the hint of its text field for their own
                                 // purpose.
                                 final Dialog dialog = new Dialog(context);
                                 dialog.setContentView(R.layout.custom);
                                 // Not cancelable, so back presses and outside taps are ignored
                                 // and only the Dismiss button closes it.
                                 dialog.setCancelable(false);
                                 Button cancel=(Button)dialog.findViewById(R.id.cancel);
                                 Button complete=(Button)dialog.findViewById(R.id.complete);
                                 final EditText reason=(EditText)dialog.findViewById(R.id.feedback);

                                 reason.setHint("Please Enter Reason");
                                 cancel.setText("Dismiss");
                                 complete.setText("Submit");

                                 cancel.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         dialog.dismiss();
                                     }
                                 });

                                  onSubmitClick=new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {

                                         // An empty reason shows an error on the field and sends
                                         // nothing.
                                         if(reason.getText().toString().equals(""))
                                         {

                                             reason.setError("Please enter Reason");

                                         }
                                         else{

/*------Create Json Object for cancel Appointment---*/
                                             try{
                                                 JSONObject jsonObject= new JSONObject();
                                                 jsonObject.put("school_id",schoolId);
                                                 jsonObject.put("cancel_reason",reason.getText().toString());
                                                 // canceled_by comes from the constructor and is the
                                                 // same for every row of this adapter.
                                                 jsonObject.put("canceled_by",cancelledBy);
                                                 jsonObject.put("employee_appointment_id",appointmentId);
                                                 Log.e("CancelAppointmentJson",jsonObject.toString());
                                                  cancelAppointment(jsonObject,serverConfig.getBaseUrl()+ApiUrls.cancelAppointment);

                                             }
                                             catch (Exception e)
                                             {
                                                 e.printStackTrace();
                                             }

                                         }
                                     }
                                 };

                                 complete.setOnClickListener(onSubmitClick);

                                 dialog.show();

                                 // Returning true marks the menu click as handled; ids other than
                                 // these two cases fall through to false.
                                 return true;
                             // Completes a pending appointment with the user's feedback, using the
                             // same request as the completed-row dialog but with action 1.
                             case R.id.cmpltd:
                                 final Dialog dCompleted = new Dialog(context);
                                 dCompleted.setContentView(R.layout.custom);
                                 dCompleted.setCancelable(false);
                                 Button cancldCompleted=(Button)dCompleted.findViewById(R.id.cancel);
                                 Button comp=(Button)dCompleted.findViewById(R.id.complete);
                                 final EditText feedback=(EditText)dCompleted.findViewById(R.id.feedback);

                                 feedback.setHint("Enter Feedback");
                                 cancldCompleted.setText("Cancel");
                                 comp.setText("Complete");

                                 cancldCompleted.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         dCompleted.dismiss();
                                     }
                                 });

                                  onSubmitClick=new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {

                                         if(feedback.getText().toString().equals(""))
                                         {

                                             feedback.setError(" Please enter Feedback");

                                         }
                                         else{

/*----------------- Create JSon Object for completeAppointment------------*/
                                             try{
                                                 JSONObject jsonObject= new JSONObject();
                                                 jsonObject.put("school_id",schoolId);
                                                 jsonObject.put("user_feed_back",feedback.getText().toString());
                                                 jsonObject.put("employee_appointment_id",appointmentId);

                                                 Log.e("completeAppointmentJson",jsonObject.toString());
                                                  completeAppointment(jsonObject,serverConfig.getBaseUrl()+ApiUrls.completeAppointment,1);

                                             }
                                             catch (Exception e)
                                             {
                                                 e.printStackTrace();
                                             }
                                         }
                                     }
                                 };
                                 comp.setOnClickListener(onSubmitClick);

                                 dCompleted.show();

                                 return true;

                         }
                         return false;
                     }
                 });
                 popup.show();//showing popup menu


             }
         });

    }

    @Override
    public int getItemCount() {
        // One row per item; the list is read live, so changes to it must be followed by a notify
        // call on the adapter.
        return appointments.size();
    }

    /**
     * Looks each row view up once, when the holder is created, so that later binds reuse the
     * references instead of searching the layout again.
     */
    public class AppointmentViewHolder extends RecyclerView.ViewHolder {

        public TextView employeeNameText,dateText,agendaText,statusText,reasonText,commentsLabel,commentsText;
        public ImageView moreImage;

        public AppointmentViewHolder(View v) {
            super(v);
            employeeNameText=(TextView)v.findViewById(R.id.tv_empName);
            dateText=(TextView)v.findViewById(R.id.tv_date);
            agendaText=(TextView)v.findViewById(R.id.tv_Agenda);
            statusText=(TextView)v.findViewById(R.id.tv_status);
            moreImage=(ImageView)v.findViewById(R.id.image_more);
            reasonText=(TextView)v.findViewById(R.id.tv_Reason);
            commentsLabel=(TextView)v.findViewById(R.id.comments);
            commentsText=(TextView)v.findViewById(R.id.tv_comments);
        }
    }
/*-----------api to cancel Appointment------------*/
    private void cancelAppointment(JSONObject json, String url) {
         // Posts the cancel body through JsonPostTask; the listener receives the raw reply text.
         JsonPostTask jsonPostTask= new JsonPostTask(context, json, url,
                new ResponseListener() {
                    @Override
                    public void onResponse(String server_response) {
                        Log.e("CancelResult", server_response.toString());
                            // An empty reply counts as failure. A reply that isn't JSON, or that
                            // lacks status, throws JSONException, which is only printed, so the
                            // user sees no toast in that case.
                            if (!server_response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(server_response);
                                String status = jsonObject.getString("status");

                                if (status.equals("success")) {
                                    Toast.makeText(context, "Appointment Cancelled Successfully", Toast.LENGTH_SHORT).show();
                                    // On success the appointment activity is started again with
                                    // clear-task and clear-top flags instead of this adapter's
                                    // list being updated in place.
                                    context.startActivity(new Intent(context, AppointmentActivity.class).setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    ));
                                }
                                else{
                                    Toast.makeText(context, "Failed to Cancel Appointment, Please Try Again", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                        else{
                                Toast.makeText(context, "Failed to Cancel Appointment, Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                    }
                });
        jsonPostTask.execute();
    }
    /*-----------Api to Complete Appointment------------*/
    private void completeAppointment(JSONObject json,String url, final int action) {
         // Called from the popup complete path with action 1 and from the completed-row feedback
         // dialog with action 2; the action only picks the success toast, and both restart the
         // appointment activity.
         JsonPostTask jsonPostTask= new JsonPostTask(context, json, url,
                new ResponseListener() {
                    @Override
                    public void onResponse(String server_response) {
                        Log.e("CompleteResult", server_response.toString());
                        // Reply handling matches cancelAppointment: empty means failure, a status
                        // of success means done, and a JSON error is only printed.
                        if (!server_response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(server_response);
                                String status = jsonObject.getString("status");

                                if (status.equals("success")) {
                                    if(action==1){
                                        Toast.makeText(context, "Appointment Completed Successfully", Toast.LENGTH_SHORT).show();
                                        context.startActivity(new Intent(context, AppointmentActivity.class).setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        ));
                                    }

                                    if(action==2){
                                        Toast.makeText(context, "Appointment Feedback updated Successfully", Toast.LENGTH_SHORT).show();
                                        context.startActivity(new Intent(context, AppointmentActivity.class).setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        ));
                                    }

                                }
                                else{
                                    Toast.makeText(context, "Failed , Please Try Again", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                        else{
                            Toast.makeText(context, "Failed, Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        jsonPostTask.execute();
    }

}
