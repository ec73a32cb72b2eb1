/*
 * Shows a list of Lesson entries as rows of the activity_timetable_data layout, reusing inflated
 * rows through a holder stored in each view's tag. Each row shows the subject's first letter, the
 * subject, the teacher, and the start and end times. The times are converted from 24-hour
 * "HH:mm:ss" text to 12-hour time with AM/PM, using two formatters shared by all rows of the
 * adapter.
 */
package com.pridevio.velocity.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.pridevio.velocity.R;
import com.pridevio.velocity.model.Lesson;
import com.pridevio.velocity.views.RoundedLetterView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TimetableAdapter extends BaseAdapter {

    Context context;
    ArrayList<Lesson> entries;
    /**
     * Both formats use the device's default locale, so the AM/PM marker follows it.
     * SimpleDateFormat is not thread-safe, and here these formatters are used only from getView.
     */
    SimpleDateFormat timeParser = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public TimetableAdapter(Context context, ArrayList<Lesson> entries){

        this.context = context;

        this.entries = entries;

    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the Lesson at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates and caches child views only when no recycled row is given, then rewrites the
     * subject, teacher and time texts for this position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        TimetableViewHolder holder;

        if (view == null){
            holder = new TimetableViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);

            view = layoutInflater.inflate(R.layout.activity_timetable_data,viewGroup,false);

            holder.letterView = view.findViewById(R.id.rlv_name_view);
            holder.subjectText = view.findViewById(R.id.textViewTitle11);
            holder.teacherText = view.findViewById(R.id.textViewTitle22);
            holder.firstTimeText = view.findViewById(R.id.textViewTitle3);
            holder.secondTimeText = view.findViewById(R.id.textViewTitle4);
            holder.arrowImage = view.findViewById(R.id.imageSecondArrow);

            view.setTag(holder);
        } else {
            holder = (TimetableViewHolder) view.getTag();
        }

        // The subject must be non-empty, since substring(0,1) throws on an empty string.
        holder.letterView.setTitleText(entries.get(position).getSubject().substring(0,1).toUpperCase());
        holder.subjectText.setText(entries.get(position).getSubject());
        holder.teacherText.setText(entries.get(position).getTeacher());
        try {
            // getStartTime and getEndTime must hold 24-hour times. For example, "14:30:00" becomes
            // "02:30 PM" and "09:05:00" becomes "09:05 AM".
            holder.firstTimeText.setText(timeFormatter.format(timeParser.parse(entries.get(position).getStartTime())));
            holder.secondTimeText.setText(timeFormatter.format(timeParser.parse(entries.get(position).getEndTime())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Holds one row's child views so that recycled rows skip the findViewById lookups.
     */
    static class TimetableViewHolder{
        TextView subjectText,teacherText,firstTimeText,secondTimeText;
        RoundedLetterView letterView;
        ImageView arrowImage;
    }

}
