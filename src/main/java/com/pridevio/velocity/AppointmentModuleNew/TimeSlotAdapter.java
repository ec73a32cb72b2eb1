/*
 * Shows time slots as custom_time_slot rows and lets the user pick a single open slot. The
 * selection lives in the adapter as a count of 0 or 1 plus the chosen slot id. onBindViewHolder
 * colours each row from the slot's status and that selection, and its click listener updates the
 * selection and paints the tapped row directly. After each tap on an open slot, the current
 * selection id goes out as the slot_id extra on a local broadcast with action custom-message,
 * which is how a receiver learns the choice. The class is abstract and leaves onSlotClicked to
 * subclasses.
 */
package com.pridevio.velocity.AppointmentModuleNew;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class TimeSlotAdapter extends RecyclerView.Adapter implements TimeSlotViewHolder.SlotClickListener {

  private ArrayList<TimeSlot> slots;
  private boolean selectable = false;
  private int slotMode = 1;
  /**
   * 0 means nothing is chosen and 1 means selectedSlotId holds the chosen slot; the click code
   * only ever sets it to 0 or 1.
   */
  long selectedCount=0;
  String selectedSlotId;
  Context context;
  public TimeSlotAdapter(Context context,ArrayList<TimeSlot> slots) {
    this.slots = slots;
    this.context=context;

  }
  /**
   * Reformats a time string from one SimpleDateFormat pattern to another in the default locale,
   * e.g. 14:30:00 with HH:mm:ss to hh:mm a gives 02:30 PM in an English locale; input that can't
   * be parsed is returned as given. It is static, so AppointmentAdapter uses it too.
   */
  public static String convertTimeFormat(String inputTime, String inputFormat, String outputFormat) {
    SimpleDateFormat sdfInput = new SimpleDateFormat(inputFormat, Locale.getDefault());
    SimpleDateFormat sdfOutput = new SimpleDateFormat(outputFormat, Locale.getDefault());
    Date date = null;
    try {
      date = sdfInput.parse(inputTime);
    } catch (ParseException e) {
      // date stays null and the input is returned unchanged
    }
    if (date != null) {
      return sdfOutput.format(date);
    } else {
      return inputTime; // return original string if parsing fails
    }
  }


  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.custom_time_slot, viewGroup, false);
    // The adapter itself is passed in as the holder's SlotClickListener.
    return new TimeSlotViewHolder(view, this);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
   final TimeSlotViewHolder holder = (TimeSlotViewHolder) viewHolder;

    TimeSlot slot = slots.get(i);
    String time=convertTimeFormat(slot.getStartTime(),"HH:mm:ss","hh:mm a");
   final String slotId=slot.getSlotId();
    final String status=slot.getSlotStatus();

    holder.timeView.setText(time);

    // Any status other than "open" is drawn red with white text and refuses selection. An open
    // slot is drawn green when it is the one selected, else white, whatever a recycled row showed.
    if(!status.equals("open")){
      holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.red));
      holder.timeView.setTextColor(context.getResources().getColor(R.color.white));
    }
    else if(selectedCount>0 && slotId.equals(selectedSlotId)){
      holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.green));
      holder.timeView.setTextColor(context.getResources().getColor(R.color.white));
    }
    else{
      holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.white));
      holder.timeView.setTextColor(context.getResources().getColor(R.color.quantum_black_100));
    }
    // Set on every bind, which replaces any click listener already on timeView, including the one
    // the holder's constructor installs.
    holder.timeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(!status.equals("open")){
          Toast.makeText(context, "Slot Closed", Toast.LENGTH_SHORT).show();
        }
        else{
          // With no selection yet, this slot becomes the selection and turns green at once,
          // without a rebind.
          if(selectedCount==0){
            selectedSlotId=slotId;
            selectedCount=1;
            holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.green));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.white));
            Log.e("slot_id",selectedSlotId);
          }
          else if(selectedCount>0) {
            // Tapping the selected slot again clears the selection, stores noId and repaints the
            // row white; tapping another open slot while one is held is refused with a toast.
            if (selectedSlotId == slotId) {

              selectedCount = 0;
              selectedSlotId = "noId";
              holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.white));
              holder.timeView.setTextColor(context.getResources().getColor(R.color.quantum_black_100));
              Log.e("slot_id1",selectedSlotId);
            } else {
              Toast.makeText(context, "You can choose only one slot", Toast.LENGTH_SHORT).show();
            }

          }
          Log.e("slot_idFinal",selectedSlotId);
          // Sent after every tap on an open slot, so the receiver gets noId after a deselect and
          // the unchanged id after a refused tap.
          Intent intent = new Intent("custom-message");
          intent.putExtra("slot_id",selectedSlotId);
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }

      }
    });
  }

  @Override public int getItemCount() {
    return slots.size();
  }
}
