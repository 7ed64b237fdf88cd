/*
 * Lets the user set a daily reminder time, an on/off switch and the weekdays it applies to, and
 * saves these as a JSON object in AppManager. onCreate binds the views, attaches the day listeners
 * and then loads any stored reminder into them. The "All" chip and the seven day chips stay in
 * step: All copies its state to every day, and each day click re-derives All. Saving replaces the
 * stored object, persists it and reschedules the notification through NotificationScheduler.
 * Leaving by back, or by saving (which also goes through back), and opening the screen each
 * broadcast SHOW_AD.
 */
package com.obvevia.loseweight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevia.loseweight.helpers.AppManager;
import com.obvevia.loseweight.helpers.NVApplication;
import com.obvevia.loseweight.reminder.NotificationScheduler;
import com.obvevia.loseweight.widgets.TimePickerSpinner;
import com.kyleduo.switchbutton.SwitchButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderActivity extends AppCompatActivity {
    private ImageView btnBack;
    private TextView txtSkip, txtHint;

    private TimePickerSpinner timePicker;
    private TextView txtAll, txtMon, txtTue, txtWed, txtThu, txtFri, txtSat, txtSun;
    private SwitchButton switchReminder;

    /**
     * Overlay that is shown while the switch is off, and hidden (GONE) while it is on.
     */
    private View viewDisable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        btnBack = findViewById(R.id.btnBack);
        txtSkip = findViewById(R.id.txtSkip);
        txtHint = findViewById(R.id.txtHint);

        timePicker = findViewById(R.id.timPicker);
        // Follows the device's 12/24-hour setting; onResume applies it again in case the setting
        // changed while the screen was hidden.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        timePicker.showCurrentTime();

        txtAll = findViewById(R.id.txtAll);
        txtMon = findViewById(R.id.txtMon);
        txtTue = findViewById(R.id.txtTue);
        txtWed = findViewById(R.id.txtWed);
        txtThu = findViewById(R.id.txtThu);
        txtFri = findViewById(R.id.txtFri);
        txtSat = findViewById(R.id.txtSat);
        txtSun = findViewById(R.id.txtSun);

        switchReminder = findViewById(R.id.switchReminder);

        viewDisable = findViewById(R.id.viewDisable);
        // Keeps the overlay in step with every later change of the switch, whether made by the
        // user or by initInfo.
        switchReminder.setOnCheckedChangeListener((buttonView, isChecked) -> viewDisable.setVisibility(isChecked ? View.GONE : View.VISIBLE));

        // Listeners must be attached before initInfo, because initInfo may call
        // txtAll.performClick(), and without the listener that click would not update the day
        // chips.
        initListeners();
        initInfo();

        // One-shot flag: it is cleared here, so only this opening shows Skip and the hint instead
        // of Back; later openings show Back.
        if (AppManager.getInstance().needShowReminder) {
            AppManager.getInstance().needShowReminder = false;

            btnBack.setVisibility(View.GONE);
            txtSkip.setVisibility(View.VISIBLE);
            txtHint.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            txtSkip.setVisibility(View.GONE);
            txtHint.setVisibility(View.GONE);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    public void btnBack_Click(View v) {
        onBackPressed();
    }

    /**
     * Saves first, then goes through onBackPressed, so the SHOW_AD broadcast is sent on this path
     * too.
     */
    public void btnSave_Click(View v) {
        save();
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
    }

    private void initListeners() {
        // Toggles All and copies its new state to all seven days, so one tap selects or clears the
        // whole week.
        txtAll.setOnClickListener(v -> {
            txtAll.setSelected(!txtAll.isSelected());

            txtMon.setSelected(txtAll.isSelected());
            txtTue.setSelected(txtAll.isSelected());
            txtWed.setSelected(txtAll.isSelected());
            txtThu.setSelected(txtAll.isSelected());
            txtFri.setSelected(txtAll.isSelected());
            txtSat.setSelected(txtAll.isSelected());
            txtSun.setSelected(txtAll.isSelected());
        });

        txtMon.setOnClickListener(v -> {
            txtMon.setSelected(!txtMon.isSelected());

            checkForEveryDay();
        });

        txtTue.setOnClickListener(v -> {
            txtTue.setSelected(!txtTue.isSelected());

            checkForEveryDay();
        });

        txtWed.setOnClickListener(v -> {
            txtWed.setSelected(!txtWed.isSelected());

            checkForEveryDay();
        });

        txtThu.setOnClickListener(v -> {
            txtThu.setSelected(!txtThu.isSelected());

            checkForEveryDay();
        });

        txtFri.setOnClickListener(v -> {
            txtFri.setSelected(!txtFri.isSelected());

            checkForEveryDay();
        });

        txtSat.setOnClickListener(v -> {
            txtSat.setSelected(!txtSat.isSelected());

            checkForEveryDay();
        });

        txtSun.setOnClickListener(v -> {
            txtSun.setSelected(!txtSun.isSelected());

            checkForEveryDay();
        });
    }

    /**
     * All is selected only when all seven days are; the loop stops at the first unselected day,
     * e.g. Mon–Sat selected and Sun cleared clears All.
     */
    private void checkForEveryDay() {
        boolean everyDay = true;
        for (TextView txtDay : new TextView[]{txtMon, txtTue, txtWed, txtThu, txtFri, txtSat, txtSun}) {
            if (!txtDay.isSelected()) {
                everyDay = false;
                break;
            }
        }
        txtAll.setSelected(everyDay);
    }

    private void initInfo() {
        JSONObject reminder = AppManager.getInstance().reminder;

        // With no stored reminder, a simulated tap on All toggles it and copies that state to
        // every day.
        if (reminder.length() == 0) {
            txtAll.performClick();
        } else {
            // optInt and optBoolean give 0 or false for a missing key.
            timePicker.setHour(reminder.optInt("hour"));
            timePicker.setMinute(reminder.optInt("minute"));
            switchReminder.setChecked(reminder.optBoolean("reminder"));
            txtAll.setSelected(reminder.optBoolean("allDay"));

            // Set directly so the overlay matches the restored switch state, whatever the change
            // listener did.
            viewDisable.setVisibility(switchReminder.isChecked() ? View.GONE : View.VISIBLE);

            // Index i maps to Mon..Sun in the same order that save() writes them.
            JSONArray days = reminder.optJSONArray("days");
            TextView[] txtDays = new TextView[]{txtMon, txtTue, txtWed, txtThu, txtFri, txtSat, txtSun};
            for (int i = 0; i < days.length(); i++) {
                txtDays[i].setSelected(days.optBoolean(i));
            }
        }
    }

    private void save() {
        // A new object is built on each save, so keys from the previous reminder are not carried
        // over.
        JSONObject reminder = new JSONObject();

        try {
            reminder.put("hour", timePicker.getHour());
            reminder.put("minute", timePicker.getMinute());
            reminder.put("reminder", switchReminder.isChecked());
            reminder.put("allDay", txtAll.isSelected());

            JSONArray days = new JSONArray();
            days.put(txtMon.isSelected());
            days.put(txtTue.isSelected());
            days.put(txtWed.isSelected());
            days.put(txtThu.isSelected());
            days.put(txtFri.isSelected());
            days.put(txtSat.isSelected());
            days.put(txtSun.isSelected());
            reminder.put("days", days);

            // Replaces the shared reminder before persisting it, so the scheduler below reads the
            // new values.
            AppManager.getInstance().reminder = reminder;
            AppManager.getInstance().save();

            NotificationScheduler.setReminder(this, AlarmReceiver.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
