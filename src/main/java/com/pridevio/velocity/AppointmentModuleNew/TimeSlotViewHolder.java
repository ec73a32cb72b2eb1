/*
 * Holds the time text of one slot row and reports taps on it through SlotClickListener. The
 * constructor's click handler calls setHighlighted, which paints the row light gray or clears its
 * background. setHighlighted also writes the flag shared through SelectedSlot, and the handler
 * then passes the holder's selectedSlot to the listener.
 */
package com.pridevio.velocity.AppointmentModuleNew;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;

public class TimeSlotViewHolder extends RecyclerView.ViewHolder {

  TextView timeView;
  SlotClickListener clickListener;
  SelectedSlot selectedSlot;

  public TimeSlotViewHolder(View itemView, SlotClickListener clickListener) {
    super(itemView);
    this.clickListener = clickListener;
    timeView = (TextView) itemView.findViewById(R.id.tv_time);

    timeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {


        // The row is highlighted unless the shared flag is already set and this row's view type is
        // 2; only in that case does a tap turn the highlight off.
        setHighlighted(!selectedSlot.isSelected() || getItemViewType() != 2);
        clickListener.onSlotClicked(selectedSlot);
      }
    });
  }

  public void setHighlighted(boolean highlighted) {


      if (highlighted) {
        timeView.setBackgroundColor(Color.LTGRAY);
      } else {
        timeView.setBackground(null);

      }
      selectedSlot.setSelected(highlighted);

  }
  /**
   * Implemented by the adapter that creates the holder; it is called after the highlight state has
   * been updated.
   */
  public interface SlotClickListener {
    void onSlotClicked(SelectedSlot slot);
  }
}
