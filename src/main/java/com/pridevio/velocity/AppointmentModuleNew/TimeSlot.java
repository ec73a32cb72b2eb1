/*
 * Holds one bookable time slot: its id, its start time as HH:mm:ss, and a status string that
 * TimeSlotAdapter compares with "open" to decide whether the slot can be picked. Date, label and
 * maximum bookings are stored through setters but have no getters here.
 */
package com.pridevio.velocity.AppointmentModuleNew;

public class TimeSlot {
    String slotId, startTime,slotStatus,slotDate,slotLabel;
    int maxBookings;

    public String getSlotId() {
        return slotId;
    }
    public String getSlotStatus() {
        return slotStatus;
    }
    public String getStartTime() {
        return startTime;
    }


    public void setMaxBookings(int maxBookings) {
        this.maxBookings = maxBookings;
    }

    public void setSlotLabel(String slotLabel) {
        this.slotLabel = slotLabel;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSlotDate(String slotDate) {
        this.slotDate = slotDate;
    }

    public void setSlotStatus(String slotStatus) {
        this.slotStatus = slotStatus;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
