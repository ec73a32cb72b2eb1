/*
 * Reports whether the system has an active network by asking ConnectivityManager on every
 * isConnected() call, and keeps the latest answer in connected.
 */
package com.pridevio.velocity;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityChecker {
	private Context context;
	boolean connected;
	public ConnectivityChecker(Context context){
		this.context = context;
		
	}
	public boolean isConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts as connected.
		connected = connectivityManager.getActiveNetworkInfo() != null;
				
		return connected;
	}
	
	

}
