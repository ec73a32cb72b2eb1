package com.pridevio.velocity.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.ServerTest;

import java.util.ArrayList;
import java.util.List;

/** Small helpers of the messaging tests: the texts a list's rows show, the requests sent to one endpoint. */
abstract class Screens extends ServerTest {

    /** Lays the list out and returns each row's visible texts joined by " | ". */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && !texts(child).isEmpty()) {
                    parts.add(texts(child));
                }
            }
        }
        return String.join(" | ", parts);
    }

    /** The requests the stand-in got for the endpoint, each as its JSON body. */
    List<String> sent(String endpoint) {
        List<String> bodies = new ArrayList<>();
        synchronized (server.requests) {
            for (String request : server.requests) {
                if (request.startsWith(endpoint + " ")) {
                    bodies.add(request.substring(endpoint.length() + 1));
                }
            }
        }
        return bodies;
    }

    /** Runs the main looper for half a second, time for a request that should not be sent. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the next activity the screen starts and returns its intent. */
    static Intent next(Activity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
