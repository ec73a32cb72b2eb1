/*
 * Keeps one selection flag in a static field, so every instance shares the same value.
 */
package com.pridevio.velocity.AppointmentModuleNew;

public class SelectedSlot extends TimeSlot {
  private static boolean selected;

  public static boolean isSelected() {
    return selected;
  }

  public static void setSelected(boolean selected) {
    SelectedSlot.selected = selected;
  }
}
