/*
 * Runs a guided workout over AppManager's exercise list. Each entry gets a rest countdown and then
 * an exercise countdown, while a looping video, titles, tick and whistle sounds and speech cues
 * follow along. The first rest starts only once the text-to-speech engine reports its status. When
 * restHourglass finishes it starts timerHourglass; that in turn either advances through
 * btnNext_Click into the next rest or, on the last entry, shows a dialog whose dismissal closes
 * the activity. progressView holds the index every lookup reads, and both timers share nextSec for
 * their last-seconds cues.
 */
package com.obvevia.loseweight;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvevia.loseweight.helpers.AppManager;
import com.obvevia.loseweight.helpers.CustomTypefaceSpan;
import com.obvevia.loseweight.helpers.Hourglass;
import com.obvevia.loseweight.helpers.NVApplication;
import com.obvevia.loseweight.widgets.ProgressView;

import java.util.Locale;

import org.json.JSONObject;

public class ExercisesActivity extends AppCompatActivity {

    VideoView videoView;
    TextView txtWorkout, txtTime, txtTimer, txtTotalTime, txtTitle, txtNextUp;
    ProgressBar progressBar;
    ProgressView progressView;
    ImageView imgPlay;
    AlertDialog quitDialog;
    View viewRestOverlay;
    int soundIdTick, soundIdWhistle;
    /**
     * restHourglass counts down the rest or get-ready period and timerHourglass the exercise
     * itself; only one is meant to run at a time, which is why each start cancels both first.
     */
    Hourglass timerHourglass, restHourglass;
    SoundPool sp;
    TextToSpeech tts;
    /**
     * With one stream, tick and whistle sounds cannot overlap.
     */
    final int MAX_STREAMS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercises);

        findViews();

        // The first countdown is started from this init callback, so the workout waits until the
        // engine given as the third argument has finished initialising.
        tts = new TextToSpeech(getApplicationContext(), status -> {
            // Only an exact LANG_AVAILABLE result for the device language enables speech. Any
            // other result, or an init error, turns speech off globally and hides its toggle
            // button.
            if(status != TextToSpeech.ERROR) {
                //if there is requested language available on the device
                if (tts.isLanguageAvailable(new Locale(Locale.getDefault().getLanguage())) == TextToSpeech.LANG_AVAILABLE)
                {
                    //setting the language
                    tts.setLanguage(new Locale(Locale.getDefault().getLanguage()));
                    tts.setPitch(1.3f);

                }
                else
                {
                    AppManager.getInstance().ttsEnabled = false;
                    findViewById(R.id.btnTTS).setVisibility(View.GONE);
                }
            }
            else {
                AppManager.getInstance().ttsEnabled = false;
                findViewById(R.id.btnTTS).setVisibility(View.GONE);
            }

            // Runs whatever the engine status was, so the workout still starts with speech
            // disabled.
            startRestTimeStart();
        }, "com.google.android.tts");

        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        soundIdTick = sp.load(this, R.raw.tick, 1);
        soundIdWhistle = sp.load(this, R.raw.whistle, 1);

        // The header shows the workout's total minutes from AppManager, formatted by getTotalTime.
        txtTotalTime.setText(getTotalTime(AppManager.getInstance().strTotalTime,
                getString(R.string.min)));

        restHourglass = new Hourglass() {
            @Override
            public void onTimerTick(long timeRemaining) {
                // Rounds the remaining milliseconds up to whole seconds, so 2500 ms shows 3 and
                // 3000 ms also shows 3; the display reaches 0 only when no time is left.
                int value = (timeRemaining % 1000 == 0)
                        ? (int) (timeRemaining / 1000)
                        : (int) (timeRemaining / 1000) + 1;

                txtTimer.setText(String.valueOf(value));
                // The bar fills as time runs out: with max 10000 and 2500 ms remaining the
                // progress is 7500.
                progressBar.setProgress((int) (progressBar.getMax() - timeRemaining));

                // In the last three seconds each whole second cues once. With nextSec at 3, a tick
                // at 3000 ms plays and drops nextSec to 2; a tick at 2900 ms still reads 3 and is
                // skipped; 2000 ms cues next.
                if (value > 0 && value < 4) {
                    if (value == nextSec)
                    {
                        nextSec--;

                        if (AppManager.getInstance ().soundEnabled) {
                            sp.play(soundIdTick, 1, 1, 0, 0, 1);
                        }
                        if (AppManager.getInstance ().ttsEnabled) {
                            tts.speak(String.valueOf(value), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }
                else {
                    // Outside the last three seconds, including at value 0, the counter is reset
                    // so the next countdown cues from 3 again.
                    nextSec =3;
                }
            }

            @Override
            public void onTimerFinish() {
                if (AppManager.getInstance ().ttsEnabled) {
                    tts.speak(getString(R.string.begin), TextToSpeech.QUEUE_FLUSH, null);
                }
                if (AppManager.getInstance ().soundEnabled) {
                    sp.play(soundIdWhistle, 1, 1, 0, 0, 1);
                }

                // A finished rest always leads straight into the exercise timer for the same
                // entry.
                startExTimer();
            }
        };

        timerHourglass = new Hourglass() {
            @Override
            public void onTimerTick(long timeRemaining) {
                // Uses the same rounding and last-three-seconds cue logic as the rest timer,
                // sharing nextSec with it.
                int value = (timeRemaining % 1000 == 0)
                        ? (int) (timeRemaining / 1000)
                        : (int) (timeRemaining / 1000) + 1;

                txtTimer.setText(String.valueOf(value));
                progressBar.setProgress((int) (progressBar.getMax() - timeRemaining));

                if (value > 0 && value < 4) {
                    if (value == nextSec)
                    {
                        nextSec--;

                        if (AppManager.getInstance ().soundEnabled) {
                            sp.play(soundIdTick, 1, 1, 0, 0, 1);
                        }
                        if (AppManager.getInstance ().ttsEnabled) {
                            tts.speak(String.valueOf(value), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }
                else {
                    nextSec = 3;
                }

            }

            @Override
            public void onTimerFinish() {
                // On the last entry both timers are stopped and a congratulation dialog replaces
                // the usual advance; closing it by any means finishes the activity.
                if (progressView.isOnLast()) {
                    timerHourglass.cancelTimer();
                    restHourglass.cancelTimer();

                    AlertDialog.Builder builder = new AlertDialog.Builder(ExercisesActivity.this);
                    View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_congrats,null);
                    builder.setView(dialogLayout);

                    final AlertDialog dialogCongrats = builder.create();
                    dialogCongrats.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialogCongrats.show();

                    dialogCongrats.setOnDismissListener(dialog -> finish());

                    ImageView btnClose = dialogLayout.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(v -> dialogCongrats.dismiss());

                    final TextView txtTotalTime = dialogLayout.findViewById(R.id.txtTotalTime);
                    final TextView lblExercisesCount = dialogLayout.findViewById(R.id.lblExCount);
                    // The exercise count shown is the length of the whole list, not how many were
                    // actually done.
                    lblExercisesCount.setText(String.valueOf(AppManager.getInstance().exercises.length()));

                    txtTotalTime.setText(getRelativeString(AppManager.getInstance().strTotalTime,
                            getString(R.string.min).toLowerCase(), 0.5f));

                }
                else {
                    // A null view is passed because btnNext_Click does not read its argument.
                    btnNext_Click(null);
                }
            }
        };

        // Asks the application-wide receiver for SHOW_AD to show an ad when the workout screen
        // opens.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    private void findViews() {

        videoView = findViewById(R.id.videoView);
        // Looping keeps the exercise video playing for the whole countdown whatever its own
        // length.
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));

        progressView = findViewById(R.id.progressView);
        // progressView gets one slot per exercise, and its current index drives every lookup into
        // the list.
        progressView.setCount(AppManager.getInstance().exercises.length());

        txtWorkout = findViewById(R.id.txtWorkout);
        txtTime = findViewById(R.id.txtTime);
        progressBar = findViewById(R.id.progressBar);
        txtTimer = findViewById(R.id.txtTimer);
        imgPlay = findViewById(R.id.imgPlay);
        viewRestOverlay = findViewById(R.id.viewRestOverlay);
        txtTotalTime = findViewById(R.id.txtTotalTime);
        txtTitle = findViewById(R.id.txtTitle);
        txtNextUp = findViewById(R.id.txtNextUp);

        final View btnSound = findViewById(R.id.btnSound);
        // The toggle buttons mirror the global flags through their selected state.
        btnSound.setSelected(AppManager.getInstance().soundEnabled);

        final View btnTTS = findViewById(R.id.btnTTS);
        btnTTS.setSelected(AppManager.getInstance().ttsEnabled);

    }


    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        super.onDestroy();
        // tts may be null if its constructor failed; the sound pool is released unconditionally.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        sp.release();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both timers are paused because either may be the one running.
        restHourglass.pauseTimer();
        timerHourglass.pauseTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a timer that was paused is resumed, so a timer that was cancelled or never started
        // stays idle.
        if (restHourglass.isPaused()) {
            restHourglass.resumeTimer();
        }

        if (timerHourglass.isPaused()) {
            timerHourglass.resumeTimer();
        }

        // Hiding the play icon matches the resumed state; OnCircle_Click reads this visibility as
        // its paused flag.
        imgPlay.setVisibility(View.INVISIBLE);

        // Reloads the current entry's video and labels, which also fills them in on the first
        // resume after onCreate.
        playVideo();
    }

    /**
     * Builds the total-time label followed by the number and unit: with strNum "15" and strText
     * "min", the text reads the label, ": 15min", with "min" at 80% size.
     */
    private SpannableString getTotalTime(String strNum, String strText) {
        String strValue = getString(R.string.total_time)+": "+strNum;
        SpannableString spanNum = new SpannableString(strValue + strText);
        spanNum.setSpan(new RelativeSizeSpan(0.8f), strValue.length(), spanNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanNum;
    }



    /**
     * Keeps strNum at full size and draws strText scaled by size in the bundled Arial font: "3"
     * and "/10" at 0.75 give "3/10" with "/10" at three quarters size.
     */
    final SpannableString getRelativeString(String strNum, String strText, float size) {
        SpannableString spannable = new SpannableString(strNum + strText);
        spannable.setSpan(new RelativeSizeSpan(size), strNum.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.arial)), strNum.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void btnClose_Click(View view) {
        onBackPressed();
    }

    public void btnSound_Click(View view) {
        // The flag lives in AppManager, so the choice carries across screens; timer ticks read it
        // on every cue.
        AppManager.getInstance().soundEnabled = !AppManager.getInstance().soundEnabled;

        view.setSelected(AppManager.getInstance().soundEnabled);
    }

    public void btnTTS_Click(View view) {
        AppManager.getInstance().ttsEnabled = !AppManager.getInstance().ttsEnabled;

        view.setSelected(AppManager.getInstance().ttsEnabled);
    }

    @Override
    public void onBackPressed() {

        // The first back press only opens the quit prompt; the timers keep running behind it until
        // Yes is chosen.
        if (quitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_quit,null);
            builder.setView(dialogLayout);

            quitDialog = builder.create();
            quitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Being non-cancelable, the prompt can only be left with Yes or No.
            quitDialog.setCancelable(false);
            quitDialog.show();

            TextView btnYes = dialogLayout.findViewById(R.id.btnYes);
            TextView btnNo = dialogLayout.findViewById(R.id.btnNo);

            btnYes.setOnClickListener(v -> {
                quitDialog.dismiss();
                quitDialog = null;

                // Timers are cancelled before finishing so no tick or finish callback touches the
                // closing screen.
                cancelTimers();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
                finish();
            });
            btnNo.setOnClickListener(v -> {
                quitDialog.dismiss();
                quitDialog = null;
            });

        } else {
            // Reached only while quitDialog is still set, that is, while the prompt is open.
            super.onBackPressed();
        }
    }

    public void btnNext_Click(View view) {
        // On the last entry nothing happens; the end is handled by the exercise timer's finish.
        if (progressView.isOnLast()) return;
        progressView.increaseProgress();

        playVideo();

        startRestTime();
    }

    public void btnPrev_Click(View view) {
        // Stepping back stops at index 0; like Next it restarts with the rest countdown of the new
        // entry.
        if (progressView.getCurrent() == 0) return;
        progressView.decreaseProgress();

        playVideo();

        startRestTime();
    }

    /**
     * The next second that should cue in the last-three-seconds countdown, counting 3, 2, 1,
     * shared by both timers.
     */
    int nextSec = 3;

    private void initStrings() {

        txtTitle.setTextColor(Color.parseColor("#328b77"));
        txtNextUp.setTextColor(Color.parseColor("#18bc84"));

        // The "video" key names both a string resource used as the title and a raw resource used
        // as the video.
        final JSONObject obj = AppManager.getInstance().exercises.optJSONObject(progressView.getCurrent());

        final String strVideo = obj.optString("video");
        int resId = getResources().getIdentifier(strVideo, "string", getPackageName());
        txtTitle.setText(getString(resId));

        if (AppManager.getInstance ().ttsEnabled) {
            // Queued after any pending speech, such as the "begin" cue from the rest timer's
            // finish.
            tts.speak(txtTitle.getText().toString(), TextToSpeech.QUEUE_ADD, null);
        }

        // The last entry has no successor, so a fixed label replaces the next-up name; otherwise
        // the following entry is read at index plus one.
        if (progressView.isOnLast()) {
            txtNextUp.setText(getString(R.string.last_one));
        }
        else {
            JSONObject nextObj = AppManager.getInstance().exercises.optJSONObject(progressView.getCurrent()+1);
            final String strNextVideo = nextObj.optString("video");
            int nextResId = getResources().getIdentifier(strNextVideo, "string", getPackageName());

            txtNextUp.setText(String.format("%s %s", getString(R.string.next_up), getString(nextResId)));
        }
    }

    /**
     * Rest mode runs after the index has advanced, so the title already names the upcoming
     * exercise while the subtitle says rest.
     */
    private void initStringsRestMode() {

        if (AppManager.getInstance().ttsEnabled) {
            // Flushing drops any speech still pending, then the next-up announcement is queued
            // behind the rest cue.
            tts.speak(getString(R.string.rest), TextToSpeech.QUEUE_FLUSH, null);
        }

        final JSONObject obj = AppManager.getInstance().exercises.optJSONObject(progressView.getCurrent());
        int nextResId = getResources().getIdentifier(obj.optString("video"), "string", getPackageName());
        if (AppManager.getInstance().ttsEnabled) {
            tts.speak(String.format("%s %s", getString(R.string.next_up), getString(nextResId)), TextToSpeech.QUEUE_ADD, null);
        }

        txtTitle.setTextColor(Color.parseColor("#00ffa8"));
        txtNextUp.setTextColor(Color.WHITE);

        final String strVideo = obj.optString("video");
        int resId = getResources().getIdentifier(strVideo, "string", getPackageName());
        txtTitle.setText(getString(resId));

        txtNextUp.setText(getString(R.string.rest));
    }

    /**
     * Fills the counter, the duration and the video for the current entry. With index 2 of 10 the
     * counter reads "3/10", and a "time" of 30 shows 30 followed by the lower-cased seconds label.
     */
    private void playVideo() {

        final JSONObject obj = AppManager.getInstance().exercises.optJSONObject(progressView.getCurrent());

        String leftString = String.valueOf(progressView.getCurrent() + 1);
        String rightString = "/"+AppManager.getInstance().exercises.length();
        txtWorkout.setText(getRelativeString(leftString, rightString, 0.75f));

        String strTime = obj.optString("time");
        SpannableString spanTime = getRelativeString(strTime, getString(R.string.sec).toLowerCase(), 0.625f);
        txtTime.setText(spanTime);

        String strValue = obj.optString("video");
        // The raw resource is resolved by name at runtime and played through an android.resource
        // URI built from the package name and its id.
        int resId = getResources().getIdentifier(strValue, "raw", getPackageName());
        String uriToPlay = "android.resource://" + getPackageName() + "/" + resId;

        videoView.setVideoURI(Uri.parse(uriToPlay));
        videoView.start();
    }

    /**
     * Like startRestTime, but used only for the very first entry: it says get ready instead of
     * rest and sets up the overlay before the countdown.
     */
    private void startRestTimeStart() {
        if (AppManager.getInstance().ttsEnabled) {
            tts.speak(getString(R.string.get_ready), TextToSpeech.QUEUE_FLUSH, null);
        }

        final JSONObject obj = AppManager.getInstance().exercises.optJSONObject(progressView.getCurrent());
        int nextResId = getResources().getIdentifier(obj.optString("video"), "string", getPackageName());
        if (AppManager.getInstance().ttsEnabled) {
            tts.speak(String.format("%s %s", getString(R.string.next_up), getString(nextResId)), TextToSpeech.QUEUE_ADD, null);
        }

        txtTitle.setTextColor(Color.parseColor("#00ffa8"));
        txtNextUp.setTextColor(Color.WHITE);

        final String strVideo = obj.optString("video");
        int resId = getResources().getIdentifier(strVideo, "string", getPackageName());
        txtTitle.setText(getString(resId));

        txtNextUp.setText(getString(R.string.get_ready));

        viewRestOverlay.setVisibility(View.VISIBLE);

        // Cancelling first ensures only the rest timer runs.
        cancelTimers();

        // The rest length comes in seconds from the entry's "rest" key; 10 gives 10000 ms, which
        // is also the bar's max so the bar fills exactly when the timer ends.
        final int duration = 1000 * obj.optInt("rest");
        progressBar.setMax(duration);

        // The timer text is selected during rest and unselected during the exercise, letting its
        // appearance differ between the two phases.
        txtTimer.setSelected(true);
        txtTimer.setText(String.valueOf(duration / 1000));
        restHourglass.setTime(duration);
        restHourglass.startTimer();
    }

    /**
     * Shows the rest overlay and starts the rest countdown for the entry progressView now points
     * to; its finish then starts the exercise.
     */
    private void startRestTime() {
        initStringsRestMode();
        viewRestOverlay.setVisibility(View.VISIBLE);
        // Hiding the play icon keeps OnCircle_Click's paused flag in step with the freshly started
        // timer.
        imgPlay.setVisibility(View.INVISIBLE);

        cancelTimers();

        final JSONObject obj = AppManager.getInstance().exercises.optJSONObject(progressView.getCurrent());

        final int duration = 1000 * obj.optInt("rest");
        progressBar.setMax(duration);

        txtTimer.setSelected(true);
        txtTimer.setText(String.valueOf(duration / 1000));
        restHourglass.setTime(duration);
        restHourglass.startTimer();
    }

    private void startExTimer() {
        initStrings();
        viewRestOverlay.setVisibility(View.GONE);

        cancelTimers();

        final JSONObject obj = AppManager.getInstance().exercises.optJSONObject(progressView.getCurrent());

        // The exercise length comes from the entry's "time" key in seconds; 30 gives 30000 ms for
        // both the timer and the bar's max.
        final int duration = 1000 * obj.optInt("time");
        progressBar.setMax(duration);

        txtTimer.setSelected(false);
        txtTimer.setText(String.valueOf(duration / 1000));
        timerHourglass.setTime(duration);
        timerHourglass.startTimer();
    }

    /**
     * The null checks cover calls that might come before both timers are assigned in onCreate.
     */
    private void cancelTimers() {
        if (restHourglass != null) {
            restHourglass.cancelTimer();
        }

        if (timerHourglass != null) {
            timerHourglass.cancelTimer();
        }
    }

    /**
     * The play icon's visibility doubles as the paused flag: visible means both timers are paused,
     * invisible means they run.
     */
    public void OnCircle_Click(View view) {
        if (imgPlay.getVisibility() == View.INVISIBLE) {
            imgPlay.setVisibility(View.VISIBLE);
            restHourglass.pauseTimer();
            timerHourglass.pauseTimer();
        } else {
            imgPlay.setVisibility(View.INVISIBLE);
            restHourglass.resumeTimer();
            timerHourglass.resumeTimer();
        }
    }
}
