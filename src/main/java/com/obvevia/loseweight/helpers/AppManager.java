/*
 * Holds app-wide settings and helpers in one lazily created shared instance. load() reads flags, a
 * level number and two JSON objects from the private preferences file named by sharedPrefName,
 * then builds the exercise list for that level; save() writes the same keys back. initExercises()
 * maps type 0 to 3 onto one of four built-in JSON arrays, each entry holding string fields rest,
 * video and time, and sets matching display strings for total and rest time. Callers that change
 * type must call initExercises() to refresh the list and save() to persist it, since neither
 * happens on assignment. The remaining helpers cover intents, dates, units, keyboard, fragments,
 * dialogs, local broadcasts and toasts; apart from the stored screen size and the toast reused by
 * showAToast, they keep no state of their own.
 */
package com.obvevia.loseweight.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obvevia.loseweight.R;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManager {
    /**
     * Name of the private preferences file that both load() and save() open. It is public, static
     * and not final, so reassigning it moves every setting to a different file, and both methods
     * must see the same value for a saved setting to be read back.
     */
    public static String sharedPrefName = "WeightLoss";
    /**
     * When nothing is stored, load() defaults this flag to true, as it does isFirstLaunch,
     * soundEnabled and ttsEnabled; isAnyItemPurchased defaults to false.
     */
    public boolean needShowReminder;
    /**
     * Persisted under the key spelled isFirstLunch in both load() and save(). Renaming the key in
     * only one of them would stop the saved value from being read back, and load() would then
     * report true on every launch.
     */
    public boolean isFirstLaunch;
    public boolean isAnyItemPurchased;
    /**
     * Both JSON objects are parsed from stored strings that default to {}, so after a successful
     * load they are empty objects rather than null. save() calls toString() on them, so they must
     * not be null when it runs.
     */
    public JSONObject loggedinInfo;
    public JSONObject reminder;
    public boolean soundEnabled;
    public boolean ttsEnabled;
    /**
     * Selects the exercise set in initExercises(): each of 0, 1, 2 and 3 picks one built-in list,
     * and any other value leaves the current list untouched. The constructor sets it to 0, and
     * load() overwrites it with the stored value.
     */
    public int type;

    /**
     * Array of objects with string fields rest, video and time. One of the four list builders
     * replaces it as a whole, and it stays null until one of them parses successfully.
     */
    public JSONArray exercises;
    /**
     * Display text set together with exercises. These are fixed literals for each list and are not
     * computed from the entries, so editing a list's time or rest values means updating these
     * strings by hand.
     */
    public String strRestTime;
    public String strTotalTime;

    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Single toast that showAToast reuses, so each new message replaces the previous one instead
     * of stacking new toasts.
     */
    private Toast toast;

    private static AppManager instance;

    private AppManager() {
        type = 0;
    }

    /**
     * Creates the instance on the first call; every later call returns that same object, so state
     * set through one caller is visible to all of them.
     */
    public static AppManager getInstance() {
        if (null == instance) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Reads every persisted field, then rebuilds exercises for the stored type. Call it before
     * reading settings or the exercise list: until then the flags are false and the JSON fields
     * and exercises are null.
     */
    public void load() {
        SharedPreferences prefs = NVApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);

        needShowReminder = prefs.getBoolean("needShowReminder", true);
        isFirstLaunch = prefs.getBoolean("isFirstLunch", true);
        soundEnabled = prefs.getBoolean("soundEnabled", true);
        ttsEnabled = prefs.getBoolean("ttsEnabled", true);
        isAnyItemPurchased = prefs.getBoolean("isAnyItemPurchased", false);
        type = prefs.getInt("type", 0);

        // Both parses share one try block. If the stored loggedinInfo text fails to parse, the
        // reminder line is skipped as well, and both fields keep whatever they held before, which
        // is null on the first load.
        try {
            loggedinInfo = new JSONObject(prefs.getString("loggedinInfo", "{}"));
            reminder = new JSONObject(prefs.getString("reminder", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after type is read so that the list matches the stored level. For example, a stored
        // type of 2 builds the list whose rest values are all 10 and sets strTotalTime to 27 and
        // strRestTime to 10.
        initExercises();
    }

    public void initExercises() {
        // There is no default branch: a type outside 0 to 3 keeps the previous exercises,
        // strTotalTime and strRestTime, which are null if no list was ever built.
        switch (type) {
            case 0:
                getVeryEasyEx();
                break;
            case 1:
                getEasyEx();
                break;
            case 2:
                getMiddleEx();
                break;
            case 3:
                getHardEx();
                break;
        }
    }

    /**
     * Writes the same keys that load() reads, so loggedinInfo and reminder must be non-null.
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * load() later in this process already sees the new values.
     */
    public void save() {
        SharedPreferences.Editor editor = NVApplication.getContext().getSharedPreferences(AppManager.sharedPrefName, Context.MODE_PRIVATE).edit();

        editor.putString("loggedinInfo", loggedinInfo.toString());
        editor.putString("reminder", reminder.toString());
        editor.putBoolean("soundEnabled", soundEnabled);
        editor.putBoolean("ttsEnabled", ttsEnabled);
        editor.putBoolean("isFirstLunch", isFirstLaunch);
        editor.putBoolean("needShowReminder", needShowReminder);
        editor.putBoolean("isAnyItemPurchased", isAnyItemPurchased);
        // Only the type number is stored for exercises; the list itself is rebuilt from the
        // literals in code on every load().
        editor.putInt("type", type);

        editor.apply();
    }


    /**
     * Used for type 0. The two display strings are set before parsing, so if the literal failed to
     * parse, they would describe this list while exercises still held the previous one.
     */
    private void getVeryEasyEx() {
        strTotalTime = "14";
        strRestTime = "10-15";
        try {
            // Each entry pairs a video identifier with time and rest values, all stored as JSON
            // strings, so readers must convert time and rest to numbers themselves. In this list
            // the times run from 10 to 20 and the rest values are 10 or 15, which matches
            // strRestTime.
            exercises = new JSONArray("[\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0283\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0275\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0279\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0280\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0281\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0337\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0285\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0286\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0288\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0290\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0336\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0292\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0292_1\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0300\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0328\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0329\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0330\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0332\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0444\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0431\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0430\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0445\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0446\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0456\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0358\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0341\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0342\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0360\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0361\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0398\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0399\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0404\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0471\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0461\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0474\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0466\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0467\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  }\n" +
                    "]");
        } catch (JSONException e) {
            // A parse failure is only printed, and exercises keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Used for type 1. It has the same entry layout as the type 0 list, with times from 10 to 30
     * and rest values of 10 or 15, which matches strRestTime.
     */
    private void getEasyEx() {
        strTotalTime = "19";
        strRestTime = "10-15";

        try {
            // Each level is a separate literal, so a video that appears in several levels, such as
            // the first entry here, has to be edited in every list that contains it.
            exercises = new JSONArray("[\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0283\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0275\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0285\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0336\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0337\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0280\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0281\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0276\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0279\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0286\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0288\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0290\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0300\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0292\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0292_1\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0316\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0328\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0329\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0330\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0332\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0430\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0444\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0431\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0445\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0446\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0456\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0360\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0361\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0341\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0342\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0358\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0404\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0398\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0399\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0471\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0461\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0474\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0466\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0467\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  }\n" +
                    "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for type 2. Unlike the other three lists, every rest value here is 10, which matches
     * strRestTime holding a single number instead of a range.
     */
    private void getMiddleEx() {
        strTotalTime = "27";
        strRestTime = "10";
        try {
            // Times in this list run from 10 to 35. Entries are consumed in array order, so moving
            // an entry changes its position in the sequence.
            exercises = new JSONArray("[\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0283\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0275\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0276\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0304\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0279\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0280\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0281\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0336\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0292\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0292_1\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0278\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0285\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0289\",\n" +
                    "    \"time\": \"15\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0300\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0293\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0293_1\",\n" +
                    "    \"time\": \"10\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0290\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0299\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0305\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0301\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0298\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0337\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0316\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0312\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0325\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0321\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0307\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0323\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0324\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0333\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0334\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0425\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0430\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0431\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0358\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0398\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0399\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0404\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0360\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0361\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +

                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0341\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0342\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0471\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0461\",\n" +
                    "    \"time\": \"25\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0456\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  }\n" +
                    "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Used for type 3. Times run from 20 to 60, and rest values are 10 or 15, which matches
     * strRestTime.
     */
    private void getHardEx() {
        strTotalTime = "29";
        strRestTime = "10-15";

        try {
            // The final entry has the largest time of any list, at 60, so code that assumes a
            // fixed upper bound on time has to allow for it.
            exercises = new JSONArray("[\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0279\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0275\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0276\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0283\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0296\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0324\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0360\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0361\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0301\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0289\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0299\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0278\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0304\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0340\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0293\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0293_1\",\n" +
                    "    \"time\": \"20\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0404\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0302\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0305\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0298\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0317\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0307\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0312\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0306\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0325\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0311\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0318\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0321\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"15\",\n" +
                    "    \"video\": \"v0313\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0323\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0425\",\n" +
                    "    \"time\": \"40\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0333\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0334\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0430\",\n" +
                    "    \"time\": \"30\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0431\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0335\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0461\",\n" +
                    "    \"time\": \"35\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"rest\": \"10\",\n" +
                    "    \"video\": \"v0456\",\n" +
                    "    \"time\": \"60\"\n" +
                    "  }\n" +
                    "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a live Activity, because the display is reached through that activity's window
     * manager. Call it before any layout code reads screenWidth or screenHeight.
     */
    public void initScreenWidthAndHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Both values are in pixels and stay 0 until this method runs.
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    /**
     * Builds an ACTION_SEND intent whose message/rfc822 type limits the handling apps to those
     * that accept mail. EXTRA_EMAIL expects a String array, which is why toAddress is wrapped in a
     * one-element array.
     */
    public void sendEmail(Activity activity, String message, String subject, String toAddress) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] to = {toAddress};

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.setType("message/rfc822");

        // startActivity throws ActivityNotFoundException when no app can handle the intent. The
        // broad catch turns that, and any other failure, into a long toast instead of a crash.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a messaging app through ACTION_VIEW with the mms-sms directory type, passing the
     * recipient and the text as the address and sms_body extras.
     */
    public void sendSms(Activity activity, String message, String toAddress) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", toAddress);
        sendIntent.putExtra("sms_body", message);

        // Same fallback as sendEmail: a missing handler produces a toast rather than an exception
        // reaching the caller.
        try {
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(activity, "There are no sms clients installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats with English month abbreviations whatever the device language, in the default time
     * zone. The layout is a three-letter month, a two-digit day, a comma with no space, a
     * four-digit year and 24-hour time. A new formatter is built on every call, so calls share no
     * formatter state.
     */
    public String dateStringFromDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm", Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * Accepts only year-month-day text, which is not the layout dateStringFromDate produces, so
     * the two methods do not round-trip. The formatter is lenient by default, so an out-of-range
     * field such as month 13 rolls over into the next year rather than failing.
     */
    public Date dateFromString(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;

        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Multiplies by the display density without rounding. At a density of 2.0, 16 dp gives 32.0
     * px; at 1.5, it gives 24.0 px.
     */
    public float pxFromDp(float dp) {
        return dp * NVApplication.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Hides the keyboard attached to this view's window, then drops the view's focus so the
     * keyboard is not brought back for it. A null view is ignored.
     */
    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * Acts on whichever view currently has focus in the activity. When no view has focus, the
     * keyboard is left as it is.
     */
    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * Focus is requested before showSoftInput so that the input method attaches to this field. The
     * input method service is taken from the application context, not from the field's own
     * context.
     */
    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) NVApplication.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Removes the fragment with a close transition and does not add a back stack entry.
     * getActivity() must be non-null, so the fragment has to be attached when this runs. commit()
     * schedules the removal instead of running it immediately.
     */
    public void closeFragment(Fragment fragment) {
        fragment.getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(fragment).commit();
    }

    /**
     * Adds rather than replaces, so any fragment already in the container stays beneath the new
     * one. The unnamed back stack entry lets the Back button undo the add and show the earlier
     * fragment again.
     */
    public void openFragment(FragmentActivity activity, Fragment fragment, int resourceId) {
        FragmentTransaction transition = activity.getSupportFragmentManager().beginTransaction();
        transition.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transition.add(resourceId, fragment);
        transition.addToBackStack(null);
        transition.commit();
    }

    /**
     * Returns silently for a null context or a null or empty message. The context has to be able
     * to show a window, such as an Activity; the title always comes from the app_name string.
     */
    public void showAlert(Context contextView, String message) {
        if (contextView == null || message == null || 0 == message.length()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(contextView);
        builder.setTitle(NVApplication.getContext().getString(R.string.app_name));
        builder.setMessage(message);
        // With a null listener, the OK button only dismisses the dialog and runs no further code.
        builder.setPositiveButton(NVApplication.getContext().getString(android.R.string.ok), null);
        AlertDialog alertDialog = builder.create();
        // The dialog is not cancelable, so Back and touches outside it do not close it; pressing
        // OK is the only way to dismiss it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument of 100 has no effect. The
     * returned array holds the complete encoded image, not the raw pixels.
     */
    public byte[] bmpToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Uses the given string as the intent action and sends it through LocalBroadcastManager. Only
     * receivers registered with that manager in this process for the same action receive it.
     */
    public void postNotification(String notification) {
        Intent intent = new Intent(notification);

        LocalBroadcastManager.getInstance(NVApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Works like the one-argument form, but attaches groupInfo under the extra name
     * groupDetailInfo and uses the caller's context to reach the manager. Receivers must read the
     * extra under exactly that name.
     */
    public void postNotification(Context context, String notification, String groupInfo) {
        Intent intent = new Intent(notification);

        intent.putExtra("groupDetailInfo", groupInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Shows a short toast. Unlike showAToast, every call creates a new toast, so rapid calls each
     * produce their own toast.
     */
    public void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * length is passed straight to Toast, normally as LENGTH_SHORT or LENGTH_LONG.
     */
    public void makeToast(Context context, String msg, int length) {
        Toast.makeText(context, msg, length).show();
    }

    /**
     * Null or empty messages are ignored, and the stored toast is left untouched.
     */
    public void showAToast(String message) {
        if (message == null || message.length() == 0) {
            return;
        }

        // The first toast is built with the plain constructor, which gives it no view.
        if (toast == null) {
            toast = new Toast(NVApplication.getContext());
        }

        // reuse the existing toast; a toast without a view throws and is replaced by a new one
        try {
            // The result of isShown() is unused; the call is there only to throw when getView() is
            // null. On the first call, the constructed toast has no view, so this throws and the
            // catch replaces it with a makeText toast. On later calls that toast has a view, so
            // setText updates it in place and the same toast is shown again.
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            toast = Toast.makeText(NVApplication.getContext(), message, Toast.LENGTH_SHORT);
        }
        // Runs on both paths, so every non-empty message is shown, whether the toast was reused or
        // newly created.
        toast.show();
    }

    //conversion
    public double cmToIn(double value) {
        // Multiplies by the number of inches per centimetre; for example, 170 cm gives about 66.93
        // in.
        return (value * 0.3937009871006012D);
    }

    public double inToCm(double value) {
        // Multiplies by the number of centimetres per inch. The factor is the float nearest to
        // 2.54 widened to double, so 10 in gives 25.399999618530273 rather than exactly 25.4.
        return (value * 2.5399999618530273D);
    }

    public double kgToLbs(double value) {
        // Multiplies by the number of pounds per kilogram; for example, 70 kg gives about 154.32
        // lbs.
        return (value * 2.204622507095337D);
    }

    public double lbsToKg(double value) {
        // Multiplies by the number of kilograms per pound; for example, 100 lbs gives about 45.36
        // kg. Each pair of factors is stored separately rather than as exact reciprocals, so
        // converting a value there and back can differ slightly from the input in the last digits.
        return (value * 0.45359236001968384D);
    }
}
