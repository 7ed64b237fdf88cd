package com.obvevia.loseweight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obvevia.loseweight.helpers.AppManager;

import java.util.Locale;

/**
 * The launcher and hub. A first launch goes to the registration wizard; otherwise it shows the
 * current program and the ways to the workout, the exercise list and the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppManager.getInstance().isFirstLaunch) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        // ReminderActivity consumes the flag, so the prompt opens only once.
        if (AppManager.getInstance().needShowReminder) {
            startActivity(new Intent(this, ReminderActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager manager = AppManager.getInstance();
        // The wizard, the paywall, the workout switches and the first reminder prompt all change
        // AppManager in memory and come back here, so this one save keeps what they changed.
        manager.save();

        ((TextView) findViewById(R.id.txtExCount)).setText(String.format(Locale.US,
                getString(R.string.exercises_count), manager.exercises.length()));
        ((TextView) findViewById(R.id.txtTotalTime)).setText(String.format("%s: %s %s",
                getString(R.string.total_time), manager.strTotalTime, getString(R.string.min)));
        ((TextView) findViewById(R.id.txtRestTime)).setText(String.format("%s: %s %s",
                getString(R.string.rest), manager.strRestTime, getString(R.string.sec)));
    }

    public void btnStart_Click(View view) {
        startActivity(new Intent(this, ExercisesActivity.class));
    }

    public void btnSeeAll_Click(View view) {
        startActivity(new Intent(this, SeeAllActivity.class));
    }

    public void btnSettings_Click(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
