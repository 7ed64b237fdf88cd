/*
 * Drives MainActivity through the shared AppManager singleton: each test sets fields on it,
 * launches the hub with Screens.launch, then checks which activity was started next or what the
 * hub shows. A fresh manager is expected to send the hub straight to RegisterActivity. The other
 * tests clear isFirstLaunch and, where the prompt would get in the way, needShowReminder. The
 * restart test relies on the hub's launch writing the manager's fields, so that load can read them
 * back after they are overwritten in memory.
 */
package com.obvevia.loseweight;

import static com.obvevia.loseweight.Screens.launch;
import static com.obvevia.loseweight.Screens.nextStarted;
import static com.obvevia.loseweight.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvevia.loseweight.helpers.AppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start and the hub: a first launch goes to the wizard, later ones show the stored program,
 * and what the screens change survives a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private final AppManager manager = AppManager.getInstance();

    @Test
    public void firstLaunchGoesToTheWizard() {
        MainActivity main = launch(MainActivity.class);

        assertTrue(main.isFinishing());
        assertEquals(RegisterActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void laterLaunchShowsTheStoredLevelAndItsWays() {
        manager.isFirstLaunch = false;
        manager.needShowReminder = false;
        manager.type = 2;
        // Saving and then loading puts the chosen level through storage, as a real restart would,
        // before the hub reads it.
        manager.save();
        manager.load();

        MainActivity main = launch(MainActivity.class);

        // The expected count is read from manager.exercises after load rather than fixed, so it
        // follows whatever list the stored level gives.
        assertEquals(manager.exercises.length() + " exercises", text(main, R.id.txtExCount));
        assertEquals("Total time: 27 min", text(main, R.id.txtTotalTime));
        assertEquals("Rest: 10 sec", text(main, R.id.txtRestTime));
        // nextStarted consumes the intent it reads, so each later check sees only what its own
        // click started.
        assertNull(nextStarted(main));

        main.findViewById(R.id.btnStart).performClick();
        assertEquals(ExercisesActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.btnSeeAll).performClick();
        assertEquals(SeeAllActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void reminderPromptOpensOnce() {
        manager.isFirstLaunch = false;

        // needShowReminder keeps its default in this test, and the test expects that default to
        // make the hub open the prompt.
        MainActivity main = launch(MainActivity.class);
        assertEquals(ReminderActivity.class.getName(), nextStarted(main));

        // The prompt consumes the flag; its Skip brings the user back to the hub.
        ReminderActivity reminder = launch(ReminderActivity.class);
        reminder.findViewById(R.id.txtSkip).performClick();
        assertTrue(reminder.isFinishing());

        // Launching the hub afresh and finding nothing started is what shows that the prompt opens
        // only once.
        assertNull(nextStarted(launch(MainActivity.class)));
    }

    @Test
    public void whatTheScreensChangedSurvivesARestart() throws Exception {
        // As the wizard, the paywall, the workout switches and the prompt leave it in memory.
        manager.isFirstLaunch = false;
        manager.needShowReminder = false;
        manager.isAnyItemPurchased = true;
        manager.soundEnabled = false;
        manager.ttsEnabled = false;
        manager.type = 3;
        manager.loggedinInfo.put("age", 30);

        // This launch is the only step between setting the values and reloading, so the test
        // expects it to persist them; the fields are then overwritten in memory so that load must
        // bring them back.
        launch(MainActivity.class);
        manager.isFirstLaunch = true;
        manager.type = 0;
        manager.loggedinInfo = new JSONObject();
        manager.load();

        assertFalse(manager.isFirstLaunch);
        assertFalse(manager.needShowReminder);
        assertTrue(manager.isAnyItemPurchased);
        assertFalse(manager.soundEnabled);
        assertFalse(manager.ttsEnabled);
        assertEquals(3, manager.type);
        // strTotalTime is not set in this test; the expected value is what the stored state yields
        // for type 3.
        assertEquals("29", manager.strTotalTime);
        assertEquals(30, manager.loggedinInfo.getInt("age"));
    }
}
