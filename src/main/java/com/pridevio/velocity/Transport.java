/*
 * Displays two values passed by the launching Intent, the vehicleNumber and transport_account_id
 * extras, in two text views under the styled action bar. Nothing is fetched or refreshed here, so
 * the text stays as given at launch.
 */
package com.pridevio.velocity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

/**
 * Screen that tracks the student's school transport trip. GridActivity opens it once track-trip.php
 * reports the trip running; it shows the vehicle the extras name (vehicleNumber and
 * transport_account_id, sent for vehicle_type "2").
 */
public class Transport extends BaseActivity {
    TextView vehicleView, accountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        final ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Transport.this, R.color.ab_bg)));
        ab.setTitle("TRANSPORT");
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        vehicleView = findViewById(R.id.tvVehicleNumber);
        accountView = findViewById(R.id.tvTransportAccount);
        // getStringExtra returns null when an extra is missing or not a String, and the view then
        // shows no text.
        vehicleView.setText(getIntent().getStringExtra("vehicleNumber"));
        accountView.setText(getIntent().getStringExtra("transport_account_id"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
