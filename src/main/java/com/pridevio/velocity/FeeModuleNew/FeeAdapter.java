/*
 * Binds a list of FeeItem rows, each showing a fee name, total, balance, a PAID or UNPAID status,
 * a pay button and a nested ListView of sub-items backed by FeeSublistAdapter. Rows are recycled
 * through a ViewHolder stored as the view's tag, so every bind resets text, visibility and
 * listeners. A press on a button labelled "PAY NOW" forwards the row's data to the
 * FeeActionListener given through setActionListener. That listener has to be set before any click
 * for a payment to start.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.pridevio.velocity.R;

import java.util.ArrayList;

public class FeeAdapter extends BaseAdapter {

    Context context;
    ArrayList<FeeItem> feeItems;
    /**
     * This stays null until setActionListener is called. The click handler in getView is its only
     * user.
     */
    FeeActionListener actionListener;

    // Allow vector drawables to be loaded from resources on older platforms
    static {
        // The static block runs once when the class loads, before any row layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public FeeAdapter(Context context, ArrayList<FeeItem> items) {
        this.context = context;
        this.feeItems = items;
    }

    public void setActionListener(FeeActionListener listener){
        this.actionListener = listener;
    }

    public interface FeeActionListener{
        /**
         * The hosting screen implements this interface. getView is its only caller and passes the
         * row position first.
         */
        void onPayNow(int pos, String amount, String amounts, String term, String description, String date, String feeIds);
    }

    @Override
    public int getCount() {
        return feeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position rather than the FeeItem, so callers that need row data must
        // index the list they passed to the constructor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A layout is inflated only when the ListView has no recycled view to offer. Otherwise the
        // holder comes from the tag, and all fields below are overwritten so nothing is left over
        // from the previous row.
        if (view == null){
            holder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(this.context);
            view = mInflater.inflate(R.layout.fee_listitem, parent, false);
            holder.termView = (TextView)view.findViewById(R.id.term);
            holder.amountView = (TextView)view.findViewById(R.id.amount);
            holder.statusView = (TextView)view.findViewById(R.id.status);
            holder.totalAmountView = (TextView)view.findViewById(R.id.total_amount);
            holder.balanceView = (TextView)view.findViewById(R.id.balance);
            holder.payNowButton = (Button)view.findViewById(R.id.paynow);
            holder.feeInfoList = (ListView)view.findViewById(R.id.feeInfo);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        holder.termView.setText(feeItems.get(position).getFeeName());
        holder.totalAmountView.setText("₹ " + feeItems.get(position).getTotalAmount());
        // The total label reads getTotalAmount and the balance label reads getBalance. onPayNow
        // also receives getBalance as the amount.
        holder.balanceView.setText("₹ " + feeItems.get(position).getBalance());

        // Status "No" always hides the button. Paid flag "2" alone decides between the UNPAID and
        // PAID labels.
        if(feeItems.get(position).getStatus().equals("No")){
            if(feeItems.get(position).getPaidFlag().equals("2"))
                holder.statusView.setText("UNPAID");
            else
                holder.statusView.setText("PAID");
            holder.payNowButton.setVisibility(View.GONE);
        } else {
            if(feeItems.get(position).getPaidFlag().equals("2")){
                holder.statusView.setText("UNPAID");
                holder.payNowButton.setVisibility(View.VISIBLE);
                holder.payNowButton.setText("PAY NOW");
                holder.payNowButton.setBackgroundColor(Color.parseColor("#ffc300"));
            }else{
                holder.statusView.setText("PAID");
                holder.payNowButton.setVisibility(View.VISIBLE);
                holder.payNowButton.setText("PAID");
                holder.payNowButton.setBackgroundColor(Color.parseColor("#777777"));
            }
        }

        // A new sub-adapter is built on every bind, so a recycled row's nested list always shows
        // the current item's sub-items.
        FeeSublistAdapter adapter = new FeeSublistAdapter(context, feeItems.get(position).getSubItems());
        holder.feeInfoList.setAdapter(adapter);

        final ViewHolder finalHolder = holder;
        // Setting a listener on each bind replaces the one left by the previous row, so a click
        // always uses the position currently bound.
        holder.payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The button's label, not the item, decides the action. "PAY NOW" is set only
                    // when the status is not "No" and the paid flag is "2", and the label "PAID"
                    // leads to the toast instead.
                    if(finalHolder.payNowButton.getText().toString().equals("PAY NOW")) {
                        // Arguments in order: amount is getBalance, amounts is getAmounts, term and
                        // description are both getFeeName, date is getDate, feeId is
                        // getFeeId. If no listener was set, this throws and the catch below
                        // swallows it, so the click does nothing.
                        actionListener.onPayNow(position, feeItems.get(position).getBalance(), feeItems.get(position).getAmounts(),
                                feeItems.get(position).getFeeName(), feeItems.get(position).getFeeName(), feeItems.get(position).getDate(),
                                feeItems.get(position).getFeeId());
                    } else
                        Toast.makeText(context,"You don't have any  dues",Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * The holder keeps view references so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView termView, amountView, statusView, totalAmountView, balanceView;
        Button payNowButton;
        ListView feeInfoList;
    }
}
