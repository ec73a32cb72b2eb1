/*
 * Shows the pay-fees screen. It styles the action bar with the ab_bg color, the title "PAY FEES"
 * and a left-arrow up indicator, and it looks up the term, amount, due date, status and total
 * views. The home button leads back through onBackPressed.
 */
package com.pridevio.velocity.FeeModuleNew;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pridevio.velocity.R;

public class Pay_fees extends AppCompatActivity {
    TextView termView,amountView,statusView,dueDateView,totalAmountView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fees);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this screen
        // depends on an action-bar theme.
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("PAY FEES");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // A transparent icon leaves home display enabled without showing an app icon next to the
        // title.
        actionBar.setIcon(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        termView = (TextView)findViewById(R.id.term);
        amountView = (TextView)findViewById(R.id.amount);
        dueDateView = (TextView)findViewById(R.id.due_date);
        statusView = (TextView)findViewById(R.id.status);
        totalAmountView = (TextView)findViewById(R.id.tamount);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // After handling home, the event is still passed to the superclass, so its return value
        // decides the result.
        return super.onOptionsItemSelected(item);
    }
}
