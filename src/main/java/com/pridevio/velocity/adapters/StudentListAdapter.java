package com.pridevio.velocity.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridevio.velocity.R;
import com.pridevio.velocity.model.UserInfo;
import com.pridevio.velocity.views.CircularImageView;

import java.util.ArrayList;

/**
 * Renders each UserInfo as a row with a circular avatar and a name, using a row layout chosen by
 * the caller. Rows are recycled, and their child views are cached in a ViewHolder stored as the
 * row's tag. A photo URL equal to the literal "add" shows a bundled add icon, and any other value
 * is loaded with Glide.
 */
public class StudentListAdapter extends BaseAdapter {

    Context context;

    ArrayList<UserInfo> students;

    /**
     * The layout passed in must contain views with the ids circularImageView and name, because
     * getView looks both up.
     */
    int layoutResId;

    LayoutInflater inflater;
    String label;

    public StudentListAdapter(Context context, int layoutResourceId, ArrayList<UserInfo> students,String label) {
        this.context = context;
        this.students = students;
        this.layoutResId = layoutResourceId;
        this.label = label;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // This fresh holder is filled only when a new row is inflated. A recycled row replaces it
        // with the holder saved in its tag.
        ViewHolder holder = new ViewHolder();
        View rowView = convertView;
        if (rowView== null) {
            rowView = inflater.inflate(layoutResId, parent, false);
            holder.avatar = (CircularImageView) rowView.findViewById(R.id.circularImageView);
            holder.nameView = (TextView) rowView.findViewById(R.id.name);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The string "add" acts as a marker for an add entry rather than a real address, and it
        // shows a local drawable instead.
        if(students.get(position).getPhotoUrl().equals("add")){
            holder.avatar.setImageResource(R.drawable.add);
        }else {
            Log.e("student_profilee",students.get(position).getPhotoUrl());
            // Glide shows the duser placeholder until the image loads, which also replaces
            // whatever image a recycled row was still showing.
            Glide.with(context).load(students.get(position).getPhotoUrl()).placeholder(R.drawable.duser).into(holder.avatar);
        }

        Log.e("student_datas",students.get(position).getName());
        holder.nameView.setText(students.get(position).getName());

        return rowView;
    }

    class ViewHolder {
        CircularImageView avatar;
        TextView nameView;
    }

}
