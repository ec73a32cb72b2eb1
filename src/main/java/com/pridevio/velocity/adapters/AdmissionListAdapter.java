package com.pridevio.velocity.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.activities.AdmissionFormActivity;
import com.pridevio.velocity.model.UserInfo;

import java.util.ArrayList;

/**
 * Lists earlier admission enquiries (ward name and class opted for). Tapping one opens its
 * admission form. Fields as StudentsActivity fills them: birthDate the ward name, gender the class,
 * section the enquiry id, firstName the school id and grade the mobile.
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
        return new AdmissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(AdmissionViewHolder holder, int position) {
        final UserInfo enquiry = enquiries.get(position);
        holder.nameView.setText(enquiry.getBirthDate());
        holder.classView.setText(enquiry.getGender());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK because the caller hands in the application context.
                context.startActivity(new Intent(context, AdmissionFormActivity.class)
                        .putExtra("school_id", enquiry.getFirstName())
                        .putExtra("father_mobile", enquiry.getGrade())
                        .putExtra("enquiry_id", enquiry.getSection())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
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
