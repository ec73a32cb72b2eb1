/*
 * Abstract base activity that loads ServerConfig into preferences when created, shows a toast when
 * the debug mode setting reads "1", and checks connectivity. When no network is active it shows an
 * alert that cannot be cancelled, and its Retry button restarts at SplashActivity. isOnline() asks
 * ConnectivityManager for the active network and toasts when there is none. Subclasses share
 * context, preferences and showToast().
 */
package com.pridevio.velocity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pridevio.velocity.config.ServerConfig;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds the activity itself, so it is usable from anonymous listeners, where this would mean
     * the listener.
     */
    public Context context = this;
    private Dialog dialog = null;

    protected boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is queried twice, once for the toast and once for the result.
        if (connectivity.getActiveNetworkInfo() == null) {
            showToast("Check your internet connection");
        }
        return (connectivity.getActiveNetworkInfo() != null);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public ServerConfig preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences stays null until this line runs, so subclasses must call super.onCreate
        // before reading it.
        preferences = new ServerConfig(context);
        if (preferences.getDebugMode().equals("1")) {
            showToast("Ur on Debug Mode");
        }
        // When offline, isOnline() has already shown its toast, so the user sees that toast and
        // this dialog together.
        if (!isOnline()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(context, SplashActivity.class);
                    startActivity(i);
                    // Finishing means Retry replaces this activity with a fresh SplashActivity
                    // rather than stacking on top of it.
                    finish();
                }
            });
            // With cancel disabled, back or an outside tap cannot dismiss the dialog, so Retry is
            // the only way out.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

}
