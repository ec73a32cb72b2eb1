/*
 * Books and lists a parent's appointments with school employees. onCreate reads the school and
 * student ids from the first row of the local SchoolParent table and asks the server for the
 * existing appointments. Booking then runs as a chain. A typed date loads the employees free that
 * day. Choosing one in the spinner loads that employee's slots into a three-column grid. A slot
 * pick arrives as a local broadcast into selectedSlotId, and saving posts the employee, slot,
 * agenda and reason. Each load resets the state of the steps after it, so a save refers to the
 * slots currently on screen.
 */
package com.pridevio.velocity.AppointmentModuleNew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.BaseActivity;
import com.pridevio.velocity.R;
import com.pridevio.velocity.api.ApiUrls;
import com.pridevio.velocity.callback.ResponseListener;
import com.pridevio.velocity.network.JsonPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that lists the parent's appointments (shown through AppointmentAdapter) and books a new
 * one: the employees free on a date, the chosen employee's slots (picked through TimeSlotAdapter's
 * "custom-message" broadcast), agenda and reason.
 */
public class AppointmentActivity extends BaseActivity {

    RecyclerView appointmentList, slotList;
    TextView noAppointmentsText;
    EditText dateText, agendaText, reasonText;
    Spinner employeeSpinner;
    Button findButton, saveButton;
    /**
     * schoolId and studentId come from the local table and go into every request. employeeId is
     * set only once that employee's slots have loaded. selectedSlotId holds the picked slot, or
     * null when nothing has been picked since the last load.
     */
    String schoolId, studentId, employeeId, selectedSlotId;
    ArrayList<AppointmentItem> appointments = new ArrayList<AppointmentItem>();
    /**
     * Holds employee ids in the same order as the spinner labels built in loadEmployees, so a
     * spinner position indexes straight into it.
     */
    ArrayList<String> employeeIds = new ArrayList<String>();
    /**
     * The slots shown in the grid; cleared whenever employees or slots are reloaded.
     */
    ArrayList<TimeSlot> slots = new ArrayList<TimeSlot>();

    /** TimeSlotAdapter sends the picked slot's id ("noId" when the pick is taken back). */
    BroadcastReceiver slotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores whatever id arrives, "noId" included, so the save check must reject that
            // value as well as null.
            selectedSlotId = intent.getStringExtra("slot_id");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("APPOINTMENTS");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        appointmentList = findViewById(R.id.appointment_list);
        noAppointmentsText = findViewById(R.id.no_appointments);
        dateText = findViewById(R.id.appointment_date);
        findButton = findViewById(R.id.find_employees);
        employeeSpinner = findViewById(R.id.employee_spinner);
        slotList = findViewById(R.id.slot_list);
        agendaText = findViewById(R.id.appointment_agenda);
        reasonText = findViewById(R.id.appointment_reason);
        saveButton = findViewById(R.id.save_appointment);
        appointmentList.setLayoutManager(new LinearLayoutManager(this));
        // Slots are laid out three per row.
        slotList.setLayoutManager(new GridLayoutManager(this, 3));
        // Registered before any slot adapter exists so that picks made in the grid reach
        // slotReceiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(slotReceiver, new IntentFilter("custom-message"));
        try {
            // Reads the first row of the SchoolParent table. If the table is empty or missing, the
            // exception is printed and schoolId and studentId stay null for the requests that
            // follow.
            SQLiteDatabase database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The existing appointments are requested straight away, independent of the booking form.
        loadAppointments();

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is sent exactly as typed; only an empty field is rejected here.
                if (dateText.getText().toString().equals("")) {
                    dateText.setError("Please enter Date");
                } else {
                    loadEmployees();
                }
            }
        });
        employeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes employeeIds, whose order matches the labels it was built
                // alongside; e.g. picking the second label loads slots for employeeIds.get(1).
                loadSlots(employeeIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null means no slot has been picked since the last employee or slot load, and
                // "noId" means the pick was taken back. The reason field is not checked and may be
                // sent empty.
                if (selectedSlotId == null || selectedSlotId.equals("noId")) {
                    Toast.makeText(AppointmentActivity.this, "Please select a Slot", Toast.LENGTH_SHORT).show();
                } else if (agendaText.getText().toString().equals("")) {
                    agendaText.setError("Please enter Agenda");
                } else {
                    saveAppointment();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate so the broadcast manager no longer holds this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slotReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Base request body for all four server calls; each caller adds its own fields to the returned
     * object.
     */
    private JSONObject request() throws Exception {
        JSONObject object = new JSONObject();
        object.put("school_id", schoolId);
        object.put("student_id", studentId);
        return object;
    }

    private void loadAppointments() {
        try {
            new JsonPostTask(this, request(), preferences.getBaseUrl() + ApiUrls.myAppointments, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // Only a "success" status fills the list, and any other status leaves the
                        // screen as it was. A parse error or a missing field shows the retry toast
                        // instead.
                        if (response.getString(getString(R.string.resp)).equals("success")) {
                            JSONArray list = response.getJSONArray("appointments");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                AppointmentItem item = new AppointmentItem();
                                item.setAppointmentId(object.getString("employee_appointment_id"));
                                item.setEmployeeId(object.getString("employee_id"));
                                item.setSchoolId(object.getString("school_id"));
                                item.setEmployeeName(object.getString("employee_name"));
                                item.setDate(object.getString("date"));
                                item.setTime(object.getString("time"));
                                item.setAgenda(object.getString("agenda"));
                                item.setReason(object.getString("reason"));
                                item.setRemarks(object.getString("remarks"));
                                item.setUserFeedback(object.getString("user_feed_back"));
                                item.setSchoolFeedback(object.getString("school_feed_back"));
                                item.setCancelReason(object.getString("cancel_reason"));
                                // status is the only field read as a number; a non-numeric value
                                // throws out of the loop into the retry toast.
                                item.setStatus(object.getInt("status"));
                                appointments.add(item);
                            }
                            // The empty message is shown only when the list ends up with no
                            // appointments.
                            noAppointmentsText.setVisibility(appointments.isEmpty() ? View.VISIBLE : View.GONE);
                            appointmentList.setAdapter(new AppointmentAdapter(AppointmentActivity.this, appointments, schoolId, "parent"));
                        }
                    } catch (Exception e) {
                        Toast.makeText(AppointmentActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEmployees() {
        try {
            JSONObject object = request();
            // The employees call is the base body plus the typed date.
            object.put("date", dateText.getText().toString());
            new JsonPostTask(this, object, preferences.getBaseUrl() + ApiUrls.employeesBySlots, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONArray list = new JSONObject(result).getJSONArray("employees");
                        // The old employee ids, slots, selected slot and slot grid are cleared
                        // before the spinner is refilled, so a slot from an earlier date or
                        // employee cannot be saved.
                        employeeIds.clear();
                        slots.clear();
                        selectedSlotId = null;
                        slotList.setAdapter(null);
                        ArrayList<String> names = new ArrayList<String>();
                        for (int i = 0; i < list.length(); i++) {
                            employeeIds.add(list.getJSONObject(i).getString("employee_id"));
                            // Labels read "name (designation)". Each label is added in the same
                            // iteration as its id, which keeps the two lists aligned.
                            names.add(list.getJSONObject(i).getString("employee_name") + " (" + list.getJSONObject(i).getString("designation") + ")");
                        }
                        employeeSpinner.setAdapter(new ArrayAdapter<String>(AppointmentActivity.this, android.R.layout.simple_spinner_dropdown_item, names));
                        // An empty reply still replaces the spinner adapter, leaving the spinner
                        // blank, and then tells the user that no slot is free that day.
                        if (names.isEmpty()) {
                            Toast.makeText(AppointmentActivity.this, "No Slots Available on this Date", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(AppointmentActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSlots(final String employee) {
        try {
            JSONObject object = request();
            object.put("employee_id", employee);
            object.put("date", dateText.getText().toString());
            new JsonPostTask(this, object, preferences.getBaseUrl() + ApiUrls.employeeSlots, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONArray list = new JSONObject(result).getJSONArray("slots");
                        // employeeId is set only after this employee's slots have parsed, so
                        // saveAppointment sends the employee whose slots are on screen.
                        employeeId = employee;
                        // Any earlier pick is dropped because it belonged to the previous slot
                        // list.
                        selectedSlotId = null;
                        slots.clear();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            TimeSlot slot = new TimeSlot();
                            slot.setSlotId(object.getString("slot_id"));
                            slot.setSlotDate(object.getString("slot_date"));
                            slot.setStartTime(object.getString("start_time"));
                            slot.setSlotStatus(object.getString("slot_status"));
                            slot.setSlotLabel(object.getString("slot_label"));
                            slot.setMaxBookings(object.getInt("max_bookings"));
                            slots.add(slot);
                        }
                        // onSlotClicked is left empty here; the pick reaches this screen through
                        // slotReceiver.
                        slotList.setAdapter(new TimeSlotAdapter(AppointmentActivity.this, slots) {
                            @Override
                            public void onSlotClicked(SelectedSlot slot) {
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(AppointmentActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAppointment() {
        try {
            JSONObject object = request();
            // Sends the employee and slot chosen earlier plus both text fields.
            object.put("employee_id", employeeId);
            object.put("slot_id", selectedSlotId);
            object.put("agenda", agendaText.getText().toString());
            object.put("reason", reasonText.getText().toString());
            new JsonPostTask(this, object, preferences.getBaseUrl() + ApiUrls.saveAppointment, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    try {
                        // On success the activity starts a fresh copy of itself and finishes,
                        // which reloads the appointment list with the new booking and clears the
                        // form.
                        if (new JSONObject(result).getString(getString(R.string.resp)).equals("success")) {
                            Toast.makeText(AppointmentActivity.this, "Appointment Booked Successfully", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AppointmentActivity.this, AppointmentActivity.class));
                            finish();
                        } else {
                            // Any non-success reply is treated as the slot no longer being free,
                            // so the user is asked to pick another.
                            Toast.makeText(AppointmentActivity.this, "Slot not available, Please choose another Slot", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(AppointmentActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
