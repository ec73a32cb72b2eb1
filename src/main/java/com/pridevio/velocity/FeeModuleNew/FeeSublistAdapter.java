/*
 * Binds a list of FeeItem objects to fee_sublist_item rows, showing each fee's name with its date,
 * and its amount. Rows are recycled through a view holder stored as the view's tag. Before
 * display, the date is converted from yyyy-MM-dd to dd/MM/yyyy and the amount is parsed as an
 * integer.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.pridevio.velocity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeeSublistAdapter extends BaseAdapter
{
    Context context;
    ArrayList<FeeItem> feeItems;

    /**
     * Runs once when the class loads and turns on loading of vector drawables from resources for
     * compat views.
     */
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public FeeSublistAdapter(Context context, ArrayList<FeeItem> feeItems)
    {
        this.context = context;
        this.feeItems = feeItems;
    }

    @Override
    public int getCount() {
        return feeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the FeeItem, so callers read feeItems directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeeSublistViewHolder holder;
        if (convertView == null)
        {
            holder      = new FeeSublistViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.fee_sublist_item, parent, false);

            holder.feeName  = (TextView) convertView.findViewById(R.id.feeName);
            holder.amount      = (TextView) convertView.findViewById(R.id.amount);

            convertView.setTag(holder);
        }
        else
        {
            holder = (FeeSublistViewHolder) convertView.getTag();
        }

        // One format object per row is reused for output by switching its pattern after parsing,
        // so a value with day 5 and month 4 comes out as 05/04 followed by the four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date convertedDate  ;
        try {
            convertedDate = format.parse(feeItems.get(position).getDate());
            format.applyPattern("dd/MM/yyyy");
            String date = format.format(convertedDate);

            // The row reads as the name, a space, then the converted date in parentheses with
            // spaces inside.
            holder.feeName.setText(feeItems.get(position).getFeeName() + " ( " + date + " ) ");
        }
        catch (ParseException e) {
            // If the date does not parse, the name text is not set, so a recycled row keeps
            // whatever name it showed before.
            e.printStackTrace();
        }

        // The amount must be a whole-number string: "1500" shows as the rupee sign, a space and
        // 1500, while "1500.00", an empty string or null throws NumberFormatException out of
        // getView.
        holder.amount.setText("\u20B9" + " "+Integer.parseInt(feeItems.get(position).getAmount()));

        return convertView;
    }

    static class FeeSublistViewHolder
    {
        TextView feeName;
        TextView amount;
    }
}
