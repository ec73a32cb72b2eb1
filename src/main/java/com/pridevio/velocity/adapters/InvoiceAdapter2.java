package com.pridevio.velocity.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.velocity.model.Profile;

import java.util.ArrayList;

/**
 * Lists progress reports by exam name. Tapping a row opens the report link. Fields as
 * ProgressnewActivity fills them: name the exam type, email the report link.
 */
public class InvoiceAdapter2 extends BaseAdapter {

    Context context;
    ArrayList<Profile> reports;

    public InvoiceAdapter2(Context context, ArrayList<Profile> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(reports.get(position).getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reports.get(position).getEmail())));
            }
        });
        return convertView;
    }
}
