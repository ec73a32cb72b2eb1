/*
 * Binds each OnlineClass in a shared list to a row showing subject, date, teacher and time range,
 * and wires the row's join button. Rows whose availability is "true" get a JoinClickListener
 * holding this adapter and the row position. Through it the join flow reads the list, the school,
 * class and student IDs, the context and the server config. Other rows show a toast instead. The
 * list is the one the activity refills, so the item count follows it.
 */
package com.pridevio.velocity.OnlineClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;
import com.pridevio.velocity.config.ServerConfig;

import java.util.ArrayList;

public class OnlineClassAdapter extends RecyclerView.Adapter<OnlineClassAdapter.OnlineClassViewHolder> {

    ArrayList<OnlineClass> classes;
    /**
     * Built from the context in the constructor, and used by join taps to get the base URL.
     */
    ServerConfig apiConfig;
    Context context;
    String classId, studentId, schoolId;


    public OnlineClassAdapter(Context context, ArrayList<OnlineClass> classes, String schoolId, String classId, String studentId) {
        this.context = context;
        this.classes = classes;
        this.schoolId = schoolId;
        this.classId = classId;
        this.studentId = studentId;
        apiConfig = new ServerConfig(context);
    }

    @Override
    public OnlineClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new OnlineClassViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.online_class_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OnlineClassViewHolder holder, final int position) {
        holder.subjectName.setText(classes.get(position).getSubjectName());
        holder.dateText.setText(classes.get(position).getStartDate());
        // Prefixes the label, so a null name shows as "Teacher : null".
        holder.teacherName.setText("Teacher : "+classes.get(position).getTeacherName());
        holder.timingsText.setText(classes.get(position).getStartTime() + " - " + classes.get(position).getEndTime());

        // The comparison is exact, so only the text "true" makes a row joinable.
        if (classes.get(position).getAvailability().equals("true")) {
            // The listener keeps the position from bind time, and the join later reads that index
            // in the shared list.
            holder.joinButton.setOnClickListener(new JoinClickListener(this,position));
            // A recycled row may have shown an unavailable class, so the layout's own look is set back.
            holder.joinButton.setBackgroundColor(this.context.getResources().getColor(R.color.green));
        } else {
            // Unavailable rows get the gray border drawable and a toast in place of a join
            // request.
            holder.joinButton.setBackground(this.context.getResources().getDrawable(R.drawable.border2_gray));
            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the context given to the adapter, which is the activity itself when
                    // built from OnlineActivity.
                    Toast.makeText(context, "Class Not Available / Completed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count matches whatever the activity last put in
        // it.
        return classes.size();
    }

    /**
     * Caches the row's views once per inflated row, so binding does not look them up again.
     */
    public class OnlineClassViewHolder extends RecyclerView.ViewHolder {

        TextView subjectName, dateText, timingsText, teacherName;
        Button joinButton;

        public OnlineClassViewHolder(View itemView) {
            super(itemView);
            subjectName = itemView.findViewById(R.id.subject_name);
            dateText = itemView.findViewById(R.id.incoming_date);
            timingsText = itemView.findViewById(R.id.timings);
            joinButton = itemView.findViewById(R.id.join_btn);
            teacherName=itemView.findViewById(R.id.teacher_name);
        }
    }
}
