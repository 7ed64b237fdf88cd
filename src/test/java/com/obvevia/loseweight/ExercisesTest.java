/*
 * Drives ExercisesActivity under Robolectric. Each test builds a fresh activity and calls the
 * speech engine's init callback by hand, which starts the countdown. It then moves time on with
 * Screens.idle and checks the timer, titles, progress bar, sounds, video and dialogs. The tests
 * cover the order of the phases, holding the countdown with a tap on the circle or by leaving the
 * screen, reaching the last exercise, the quit dialog, and the sound and voice switches lasting
 * through a save and a load.
 */
package com.obvevia.loseweight;

import static com.obvevia.loseweight.Screens.idle;
import static com.obvevia.loseweight.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.obvevia.loseweight.ads.InterstitialAd;
import com.obvevia.loseweight.helpers.AppManager;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The workout player on the first level: v0283 (rest 10 s, 15 s), then v0275 (rest 10 s, 10 s),
 * 37 exercises in all. The host's clock moves on a little with each frame, so the checks fall in
 * the middle of a second.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {
    private ActivityController<ExercisesActivity> controller;
    private ExercisesActivity workout;

    @Before
    public void startWorkout() {
        // The app asks for the bare language, which an engine with a country variant of it offers.
        ShadowTextToSpeech.addLanguageAvailability(new Locale(Locale.getDefault().getLanguage(), "US"));
        // setup takes the activity through create, start and resume, so its views and speech
        // engine exist before the first check.
        controller = Robolectric.buildActivity(ExercisesActivity.class).setup();
        workout = controller.get();
        // The speech engine answers, and the get-ready countdown starts.
        shadowOf(workout.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void getReadyThenExerciseThenRestThenTheNext() {
        assertEquals("Get ready", text(R.id.txtNextUp));
        assertEquals("Exercise 0283", text(R.id.txtTitle));
        assertEquals("10", text(R.id.txtTimer));
        assertEquals(View.VISIBLE, workout.findViewById(R.id.viewRestOverlay).getVisibility());
        assertEquals("1/37", text(R.id.txtWorkout));
        assertEquals("Total time: 14min", text(R.id.txtTotalTime));
        // 7.5 s into the 10 s get-ready leaves 2.5 s, which the timer shows as 3; the spoken count
        // and the tick sound are checked at the same moment.
        idle(7500);
        assertEquals("3", text(R.id.txtTimer));
        assertEquals("3", shadowOf(workout.tts).getLastSpokenText());
        assertTrue(shadowOf(workout.sp).wasResourcePlayed(R.raw.tick));

        // At 10.5 s the get-ready is over and the 15 s exercise has run 0.5 s, so 14.5 s remain
        // and the timer shows 15.
        idle(3000);
        assertEquals("15", text(R.id.txtTimer));
        assertEquals(View.GONE, workout.findViewById(R.id.viewRestOverlay).getVisibility());
        assertEquals("Exercise 0283", text(R.id.txtTitle));
        assertEquals("Next up: Exercise 0275", text(R.id.txtNextUp));
        assertEquals("15sec", text(R.id.txtTime));
        assertTrue(shadowOf(workout.sp).wasResourcePlayed(R.raw.whistle));
        assertTrue(workout.videoView.isPlaying());

        // At 25.5 s the first exercise has ended, and the second one's 10 s rest has run 0.5 s.
        // During that rest the title already names the second exercise.
        idle(15000);
        assertEquals("Rest", text(R.id.txtNextUp));
        assertEquals("Exercise 0275", text(R.id.txtTitle));
        assertEquals("2/37", text(R.id.txtWorkout));
        assertEquals("10", text(R.id.txtTimer));
        assertEquals(1, workout.progressView.getCurrent());

        // Two Prev taps from the second exercise's rest go back to the first exercise, which comes
        // back in its rest phase and not in get-ready.
        workout.btnPrev_Click(null);
        workout.btnPrev_Click(null);
        assertEquals(0, workout.progressView.getCurrent());
        assertEquals("Exercise 0283", text(R.id.txtTitle));
        assertEquals("Rest", text(R.id.txtNextUp));
    }

    @Test
    public void aTapOnTheCircleHoldsTheCountdownAndASecondGoesOn() {
        // 15.5 s in all leaves 9.5 s of the first exercise, shown as 10.
        idle(10500);
        idle(5000);
        assertEquals("10", text(R.id.txtTimer));

        tapHolds("10", 0);

        workout.OnCircle_Click(workout.findViewById(R.id.txtTimer));
        assertEquals(View.INVISIBLE, workout.imgPlay.getVisibility());
        // After the second tap the countdown goes on from 9.5 s, so 4 s later 5.5 s remain, shown
        // as 6.
        idle(4000);
        assertEquals("6", text(R.id.txtTimer));

        // Paused, then Next: the next exercise's rest runs without the play icon, and one tap holds it.
        workout.OnCircle_Click(workout.findViewById(R.id.txtTimer));
        workout.btnNext_Click(null);
        assertEquals(View.INVISIBLE, workout.imgPlay.getVisibility());
        // 4.5 s into the next exercise's 10 s rest leaves 5.5 s, shown as 6. The tap after that
        // holds it on exercise index 1.
        idle(4500);
        assertEquals("6", text(R.id.txtTimer));
        tapHolds("6", 1);
    }

    @Test
    public void leavingTheScreenHoldsTheCountdownAndComingBackGoesOn() {
        idle(10500);
        // Paused at 10.5 s, 0.5 s into the exercise. The 60 s that pass while paused must not move
        // the timer.
        controller.pause();
        idle(60000);
        assertEquals("15", text(R.id.txtTimer));

        // Only the running exercise timer goes on, not the finished rest.
        controller.resume();
        // The exercise goes on from 14.5 s, so 5 s later 9.5 s remain, shown as 10.
        idle(5000);
        assertEquals("10", text(R.id.txtTimer));
        assertEquals(View.GONE, workout.findViewById(R.id.viewRestOverlay).getVisibility());
        // 10 s more passes the exercise's end, and the rest of the next exercise begins.
        idle(10000);
        assertEquals("Rest", text(R.id.txtNextUp));
    }

    @Test
    public void theLastExerciseEndsWithTheCongratulations() {
        // 36 Next taps move from the first exercise to the 37th and last, where the progress bar's
        // current is 36.
        for (int i = 0; i < 36; i++) {
            workout.btnNext_Click(null);
        }
        idle(15500);
        assertEquals("Last one!", text(R.id.txtNextUp));
        idle(10000);

        // The test expects the dialog 25.5 s after the last Next, with the exercise count and
        // total time filled in.
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertTrue(congrats.isShowing());
        assertEquals("37", ((TextView) congrats.findViewById(R.id.lblExCount)).getText().toString());
        assertEquals("14min", ((TextView) congrats.findViewById(R.id.txtTotalTime)).getText().toString());
        congrats.findViewById(R.id.btnClose).performClick();
        // Lets posted work run, so the close takes effect before the finishing check.
        idle(0);
        assertTrue(workout.isFinishing());
    }

    @Test
    public void backAsksAndYesLeaves() {
        // The ad counter is read first, because only an increase during this test is checked.
        int ads = InterstitialAd.getShownCount();
        workout.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.btnNo).performClick();
        // No only closes the dialog; the activity keeps running.
        assertFalse(quit.isShowing());
        assertFalse(workout.isFinishing());

        workout.onBackPressed();
        quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.btnYes).performClick();
        // Lets posted work run after Yes, so the finish and the ad both show up in the checks
        // below.
        idle(0);
        assertTrue(workout.isFinishing());
        assertTrue(InterstitialAd.getShownCount() > ads);
    }

    @Test
    public void soundAndVoiceSwitchesFlipAndStay() {
        View sound = workout.findViewById(R.id.btnSound);
        View voice = workout.findViewById(R.id.btnTTS);
        assertTrue(sound.isSelected());
        sound.performClick();
        voice.performClick();
        assertFalse(sound.isSelected());
        assertFalse(voice.isSelected());

        // Back at the hub, which saves, and after a restart.
        AppManager.getInstance().isFirstLaunch = false;
        AppManager.getInstance().needShowReminder = false;
        launch(MainActivity.class);
        // Reloads the stored settings, so the checks below see what was written and not the values
        // still in memory.
        AppManager.getInstance().load();
        assertFalse(AppManager.getInstance().soundEnabled);
        assertFalse(AppManager.getInstance().ttsEnabled);
        // A new workout screen starts from the saved setting, so its sound button comes up
        // unselected.
        assertFalse(launch(ExercisesActivity.class).findViewById(R.id.btnSound).isSelected());
    }

    /**
     * Taps the circle: the play icon shows, and the countdown holds on the given exercise.
     */
    private void tapHolds(String timer, int current) {
        workout.OnCircle_Click(workout.findViewById(R.id.txtTimer));
        assertEquals(View.VISIBLE, workout.imgPlay.getVisibility());
        // A minute on hold must leave both the timer text and the progress index unchanged.
        idle(60000);
        assertEquals(timer, text(R.id.txtTimer));
        assertEquals(current, workout.progressView.getCurrent());
    }

    private String text(int id) {
        return Screens.text(workout, id);
    }
}
