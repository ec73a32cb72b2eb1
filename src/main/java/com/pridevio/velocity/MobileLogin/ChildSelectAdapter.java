/*
 * Shows the parent's children as cards in a RecyclerView and lets the parent switch the active
 * child. Creating a view holder opens the local SchoolParent SQLite database, creates its table if
 * needed and keeps the handle in a field. Binding a row copies that child's school, student and
 * class details, and a card tap passes them to selectChild. selectChild overwrites the logged-in
 * rows of that table with the chosen child and starts GridActivity. A holder must therefore be
 * created, which opens the database, before any tap can update it.
 */
package com.pridevio.velocity.MobileLogin;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.views.CircularImageView;

import java.util.ArrayList;

public class ChildSelectAdapter extends RecyclerView.Adapter<ChildSelectAdapter.ChildViewHolder> {

    /**
     * The caller's list, kept by reference with no copy. getItemCount and every bind read it
     * directly, so changes to it appear only after the caller notifies the adapter.
     */
    ArrayList<ChildStudentItem> children;
    Context context;
    com.pridevio.velocity.config.ServerConfig prefs;
    int childCount;
    /**
     * Opened in onCreateViewHolder and written through in selectChild. It is reassigned every time
     * a holder is created.
     */
    SQLiteDatabase database;
    Cursor cursor;

    public ChildSelectAdapter(Context context,ArrayList<ChildStudentItem> children) {
        this.context=context;
        this.children=children;
        prefs = new com.pridevio.velocity.config.ServerConfig(context);
    }


    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.childsselect_item,parent,false);
        ChildViewHolder childViewHolder=new ChildViewHolder(itemView);

        try{

            // The schema holds the columns selectChild writes. CREATE TABLE IF NOT EXISTS leaves
            // an existing table and its rows untouched.
            database=context.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");

            // childCount is refreshed with the number of stored rows each time a holder is
            // inflated.
            cursor=database.rawQuery("select count(*) from SchoolParent",null);
            cursor.moveToFirst();
            childCount=cursor.getInt(0);
            cursor.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return childViewHolder;
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position) {
        holder.nameView.setText(children.get(position).getStudentName());
        holder.classView.setText(children.get(position).getClassName());


        Glide.with(context).load(children.get(position).getImageUrl()).dontAnimate().placeholder(R.drawable.duser).into(holder.avatarView);

        holder.statusView.setVisibility(View.GONE);

        // Values are copied into finals at bind time, so the click listener uses the child bound
        // to this holder at that moment. The push id from preferences is also read now, not at
        // click time.
        final String schoolId=children.get(position).getSchoolId();
        final String uemail=children.get(position).getEmail();
        final String utype=children.get(position).getUserType();
        final String schoolName=children.get(position).getSchoolName();
        final String studentName=children.get(position).getStudentName();
        final String studentId=children.get(position).getStudentId();
        final String classId=children.get(position).getClassId();
        final String classType=children.get(position).getClassType();
        final String gcmId=prefs.getGcmId();

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialog pg=new ProgressDialog(context);
                pg.setMessage("Switching..");
                // The tick marks the tapped card before selectChild runs and moves to the next
                // screen.
                holder.tickView.setVisibility(View.VISIBLE);
                selectChild(schoolId,uemail,utype,schoolName,studentName,studentId,classId,classType,gcmId);

            }
        });

        // Both elevations go through dpToPx so they scale with screen density.
        holder.cardView.setMaxCardElevation(dpToPx(30));
        holder.cardView.setCardElevation(dpToPx(6));
    }

    private void selectChild(String schoolId,String uemail,String utype,String schoolName,String studentName,String studentId,String classId,String classType,String gcmId) {
        ContentValues values=new ContentValues();
        values.put("school_id",schoolId);
        values.put("uemail",uemail);
        values.put("upwd","");
        values.put("utype",utype);
        values.put("mute","1");
        values.put("ulogin","1");
        values.put("school_name",schoolName);
        values.put("student_name",studentName);
        values.put("student_id",studentId);
        values.put("class_id",classId);
        values.put("class_type",classType);
        values.put("gcm_id",gcmId);
        // Every row with ulogin=1 gets the chosen child's details. Because ulogin is written as 1
        // again, the same rows match on the next switch. The password column is emptied. If no row
        // has ulogin=1, nothing changes.
        database.update("SchoolParent",values,"ulogin=1",null);

        if(cursor!=null){
            cursor.close();
        }

        Intent intent=new Intent(context,GridActivity.class);
        // NEW_TASK lets startActivity work even when the adapter's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates. For example, 30
     * dp at density 1.5 gives 45 px, and 6 dp at 2.75 gives 16.5, which becomes 16.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView nameView,classView,statusView;
        CircularImageView avatarView;
        ImageView tickView;
        /**
         * Looks up the row's views once per holder so each bind can reuse them.
         */
        public ChildViewHolder(View itemView) {
            super(itemView);
            nameView =  itemView.findViewById(R.id.tvChildName);
            classView =  itemView.findViewById(R.id.tvChildClass);
            avatarView =  itemView.findViewById(R.id.cvImg);
            tickView =  itemView.findViewById(R.id.ivTick);
            cardView =  itemView.findViewById(R.id.cardViewClick);
            statusView =  itemView.findViewById(R.id.tvStudentStatus);
        }
    }
}
