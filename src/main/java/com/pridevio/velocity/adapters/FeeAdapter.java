/*
 * Binds fee records to list rows showing term, amount paid, pending fee, total, status and due
 * date. For each row the code chooses the status text, the pay-now and terms visibility and the
 * discount views in three steps: first status with paidFlag, then due-date colouring, then
 * discountPercent. The last step can override pay-now. Tapping pay-now, or the discount label that
 * forwards to it, reports the row's fields to the FeeActionListener. Tapping the terms link reads
 * the school name from the local SQLite database and shows a full-screen terms dialog.
 */
package com.pridevio.velocity.adapters;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.velocity.R;
import com.pridevio.velocity.model.ItemRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FeeAdapter extends BaseAdapter {
    Context context;
    /**
     * Kept as the caller's list, not a copy; getCount and every bind read it directly.
     */
    ArrayList<ItemRecord> feeItems;
    FeeActionListener listener;
    /**
     * These three are filled only by a terms tap and are shared by all rows. They keep their last
     * values, or stay empty, when the database read fails.
     */
    String schoolName = "";
    String schoolId = "";
    String studentId = "";
    private static String DATABASE_NAME = "SchoolParent";
    /**
     * Static, so it is shared by all instances; each terms tap recomputes it.
     */
    private static String databasePath = "";
    String dbFilePath;
    SQLiteDatabase database;

    static {
        // Runs once when the class loads, turning on AppCompat's support for vector drawables
        // loaded from resources.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Must be called before any pay-now tap. With no listener, the onPayNow call throws inside the
     * tap handler's try and is only printed.
     */
    public void setListener(FeeActionListener actionListener) {
        this.listener = actionListener;
    }


    public FeeAdapter(Context context, ArrayList<ItemRecord> feeItems) {
        this.context = context;
        this.feeItems = feeItems;
    }

    @Override
    public int getCount() {
        return feeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ItemRecord, so callers must index feeItems
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView termView;
        TextView amountView;
        TextView dueDateView;
        TextView pendingFeeView;
        TextView statusView;
        TextView totalAmountView;
        Button payNowButton;
        TextView discountLabelView;
        TextView discountView;
        TextView discountAmountView;
        TextView termsView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row keeps the state of whatever it showed before. That is why each branch
        // below sets status text and every visibility explicitly rather than relying on layout
        // defaults.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fee_list_item_row, parent, false);
            holder.termView = convertView.findViewById(R.id.term);
            holder.amountView = convertView.findViewById(R.id.amount);
            holder.dueDateView = convertView.findViewById(R.id.due_date);
            holder.pendingFeeView = convertView.findViewById(R.id.pendingFee);
            holder.statusView = convertView.findViewById(R.id.status);
            holder.totalAmountView = convertView.findViewById(R.id.total_amount);
            holder.termsView = convertView.findViewById(R.id.tandc);
            holder.payNowButton = convertView.findViewById(R.id.paynow);
            holder.discountView = convertView.findViewById(R.id.disAmount);
            holder.discountAmountView = convertView.findViewById(R.id.discountAmount);
            holder.discountLabelView = convertView.findViewById(R.id.tvPay_Discount);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        holder.termView.setText(feeItems.get(position).getFeeTerm());
        // Amount shown is totalFee minus balance, both parsed as integers. For example, "5000" and
        // "500" show "₹ 4500". A non-numeric value throws NumberFormatException out of getView.
        holder.amountView.setText("\u20B9 " + (Integer.parseInt(feeItems.get(position).getTotalFee()) - Integer.parseInt(feeItems.get(position).getBalance())));
        // The pay-now handler compares this exact text, currency prefix included, against "₹ 0" to
        // decide whether anything is due.
        holder.pendingFeeView.setText("\u20B9 " + feeItems.get(position).getPayNowAmount());
        holder.totalAmountView.setText("\u20B9 " + feeItems.get(position).getTotalFee());
        final ViewHolder finalHolder = holder;
        holder.discountLabelView.setText("PAY NOW and Get "
                + feeItems.get(position).getDiscountPercent() + "% DISCOUNT");
        // callOnClick runs whatever listener pay-now holds when the label is tapped, even while
        // the button is GONE. That is how discounted rows, which hide pay-now below, still reach
        // onPayNow.
        holder.discountLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.payNowButton.callOnClick();
            }
        });
        // Status "No" rows never show pay-now or terms. paidFlag "2" means UNPAID and anything
        // else means PAID. All comparisons are case-sensitive.
        if (feeItems.get(position).getStatus().equals("No")) {
            if (feeItems.get(position).getPaidFlag().equals("2")) {
                holder.statusView.setText("UNPAID");
                holder.payNowButton.setVisibility(View.GONE);
                holder.termsView.setVisibility(View.GONE);
                holder.dueDateView.setVisibility(View.VISIBLE);
                holder.dueDateView.setTextColor(Color.RED);
            } else {
                holder.statusView.setText("PAID");
                holder.payNowButton.setVisibility(View.GONE);
                holder.termsView.setVisibility(View.GONE);
                holder.dueDateView.setVisibility(View.VISIBLE);
                holder.dueDateView.setTextColor(context.getResources().getColor(R.color.card_text_color));
            }

        } else {
            // Only these rows show pay-now and terms: status other than "No" and paidFlag "2".
            if (feeItems.get(position).getPaidFlag().equals("2")) {
                holder.statusView.setText("UNPAID");
                holder.payNowButton.setVisibility(View.VISIBLE);
                holder.termsView.setVisibility(View.VISIBLE);
                holder.dueDateView.setVisibility(View.VISIBLE);
                holder.dueDateView.setTextColor(Color.RED);
            } else {
                holder.statusView.setText("PAID");
                holder.payNowButton.setVisibility(View.GONE);
                holder.termsView.setVisibility(View.GONE);
                holder.dueDateView.setVisibility(View.VISIBLE);
                holder.dueDateView.setTextColor(context.getResources().getColor(R.color.card_text_color));
            }

        }
        // Due dates must arrive in year-month-day form and are shown day-month-year. Only this
        // step and the status colouring depend on a successful parse.
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date dt;
        try {
            dt = formatter.parse(feeItems.get(position).getDueDate());
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String date = format.format(dt);
            holder.dueDateView.setText("Due Date : " + date);
            // The parsed date is midnight at the start of the due day. So a row due today already
            // counts as past due for the whole day, and a row that is not PAID turns red.
            if (dt.getTime()
                    < Calendar.getInstance().getTimeInMillis() && !holder.statusView.getText().toString().equals("PAID")) {
                holder.dueDateView.setTextColor(Color.RED);

            }
            // Reads back the status text set by the branches above, so status colour follows the
            // same paidFlag decision.
            if (holder.statusView.getText().toString().trim().equals("PAID"))
                holder.statusView.setTextColor(Color.parseColor("#0c903e"));
            else
                holder.statusView.setTextColor(Color.RED);
        } catch (ParseException e) {
            // On a parse failure the due-date text and status colour are not set in this bind, so
            // a recycled view shows its earlier values.
            e.printStackTrace();

        }

        holder.termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // From API 17 the app's dataDir is used; below that, the parent of the files
                    // directory. Both lead to the app's databases folder.
                    databasePath = (Build.VERSION.SDK_INT >= 17) ? context.getApplicationInfo().dataDir + "/databases/"
                            : context.getFilesDir().getParentFile().getPath() + "/databases/";
                    dbFilePath = databasePath + DATABASE_NAME;
                    // openOrCreateDatabase creates an empty file if none exists. The query then
                    // fails on the missing table, and the catch below leaves the school fields
                    // unchanged.
                    database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
                    Cursor c = database.rawQuery("select school_name,school_id,student_id,gcm_id from SchoolParent",
                            null);
                    Log.e("schol name", DatabaseUtils.dumpCursorToString(c));
                    // Only the first row is read. On an empty table getString throws and is caught
                    // here.
                    c.moveToFirst();

                    schoolName = c.getString(c.getColumnIndex("school_name"));
                    schoolId = c.getString(c.getColumnIndex("school_id"));
                    studentId = c.getString(c.getColumnIndex("student_id"));
                    c.close();
                    database.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Built after the try, so the terms dialog appears even when the database read
                // failed, with whatever schoolName currently holds.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_terms__condicctions);
                Button btnaccept = dialog.findViewById(R.id.accept);
                TextView termsText = dialog.findViewById(R.id.descc);
                termsText.setText("1." + schoolName + "will not store any of your Bank credentials / Card details, the system will redirect you to concerned Bank pages only to complete your transaction.\n\n" +
                        "2. There is No refund(s) / No Cancellations / No charge backs are allowed for the transactions done through this channel.\n\n" +
                        "3. In case of any dispute regarding the payments, you are requested to contact school administrator.\n\n" +
                        "4. Transaction fees charged would be borne by cardholder for any payment.\n\n" +
                        "5.Transaction fees charged would not be refunded/ reversed for any refund or reversal and chargeback of any transaction.\n");
                btnaccept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                Window window = dialog.getWindow();
                // Full screen on a white background, closed only by the accept button or the usual
                // dialog dismissal.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.show();
            }
        });

        // discountPercent "0" means no discount. Pay-now is then hidden for paidFlag "1", shown for
        // status "yes", and otherwise left as set above. A nonzero discountPercent shows the discount
        // views and hides pay-now, so payment goes through the discount label.
        if (feeItems.get(position).getDiscountPercent().equals("0")) {
            holder.discountLabelView.setVisibility(View.GONE);
            if (feeItems.get(position).getPaidFlag().equals("1"))
                holder.payNowButton.setVisibility(View.GONE);
            else if (feeItems.get(position).getStatus().equals("yes"))
                holder.payNowButton.setVisibility(View.VISIBLE);

            holder.discountView.setVisibility(View.GONE);
            holder.discountAmountView.setVisibility(View.GONE);
        } else {
            holder.discountAmountView.setVisibility(View.VISIBLE);
            holder.discountView.setText("\u20B9 " + feeItems.get(position).getDiscountAmount());
            holder.discountLabelView.setVisibility(View.VISIBLE);
            holder.payNowButton.setVisibility(View.GONE);
            holder.discountView.setVisibility(View.VISIBLE);
        }
        // Captured so the tap handler reads this row's pending-fee text as it is at tap time.
        final ViewHolder rowHolder = holder;
        holder.payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in the handler, including one from a missing listener or a bad
                // index, is printed and swallowed.
                try {
                    // The row's due (pending fee, shown with its currency prefix) is what a tap
                    // pays; the amount view shows the part already paid.
                    if (!rowHolder.pendingFeeView.getText().toString().equals("\u20B9 0")) {
                        // A non-empty discountPercent sends payNowAmount, the pending fee, as the amount. An
                        // empty one sends balance. feeTerm is passed as both term and feeName.
                        if (!feeItems.get(position).getDiscountPercent().equals("")) {

                            listener.onPayNow(position,
                                    feeItems.get(position).getPayNowAmount(),
                                    feeItems.get(position).getFeeTerm(),
                                    feeItems.get(position).getFeeTerm(),
                                    feeItems.get(position).getDueDate(),
                                    feeItems.get(position).getFeeId(),
                                    feeItems.get(position).getDiscountAmount());
                        } else {
                            listener.onPayNow(position,
                                    feeItems.get(position).getBalance(),
                                    feeItems.get(position).getFeeTerm(),
                                    feeItems.get(position).getFeeTerm(),
                                    feeItems.get(position).getDueDate(),
                                    feeItems.get(position).getFeeId(),
                                    feeItems.get(position).getDiscountAmount());
                        }
                    } else
                        Toast.makeText(context, "You don't have any  dues", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * onPayNow receives, in order: row position, amount to pay, term, fee name, due date, fee id
     * and discount amount. FeeAdapter passes feeTerm for both term and fee name.
     */
    public interface FeeActionListener {
        void onPayNow(int position, String amount, String term, String feeName, String dueDate,
                      String feeId, String discountAmount);
    }


}
