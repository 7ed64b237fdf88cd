/*
 * Opens SeeAllActivity for level 1 with pos 2 in its intent and walks the RecyclerView row by row.
 * Each row is compared with the matching entry of AppManager's exercise list: the title derived
 * from the video name, the time, and a border shown only on the row at pos. The test ends by
 * polling until Glide has put an image into the last row's placeholder.
 */
package com.obvevia.loseweight;

import static com.obvevia.loseweight.Screens.idle;
import static com.obvevia.loseweight.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevia.loseweight.helpers.AppManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The exercise list of the current level.
 */
@RunWith(RobolectricTestRunner.class)
public class SeeAllTest {

    @Test
    public void listsEveryExerciseOfTheLevelInOrderAndBordersTheChosenRow() throws Exception {
        AppManager.getInstance().type = 1;
        // initExercises builds the list for the type just set, and the test uses that list as its
        // expected data.
        AppManager.getInstance().initExercises();
        JSONArray exercises = AppManager.getInstance().exercises;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeAllActivity.class).putExtra("pos", 2);

        SeeAllActivity list = launch(SeeAllActivity.class, intent);
        RecyclerView recycler = list.findViewById(R.id.recSeeAll);
        assertEquals(exercises.length(), recycler.getAdapter().getItemCount());

        for (int position = 0; position < exercises.length(); position++) {
            // Rows exist only once they are scrolled into view, so each position is scrolled to
            // and laid out before its view holder is read.
            recycler.scrollToPosition(position);
            idle(20);
            View row = recycler.findViewHolderForAdapterPosition(position).itemView;
            String video = exercises.getJSONObject(position).getString("video");
            // For example, a video value of x12_3 would give EXERCISE 12-3: the first character is
            // dropped, underscores become hyphens, and everything is upper case.
            assertEquals(("Exercise " + video.substring(1).replace('_', '-')).toUpperCase(), text(row, R.id.txtTitle));
            assertEquals(exercises.getJSONObject(position).getString("time") + " sec", text(row, R.id.txtTime));
            assertEquals(position == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.border).getVisibility());
        }

        // Glide decodes the row's clip on its own threads and hands it to the main thread.
        ImageView clip = recycler.findViewHolderForAdapterPosition(exercises.length() - 1).itemView.findViewById(R.id.imgPlaceHolder);
        // The wait is capped at 100 rounds of 20 ms, about two seconds; each round sleeps for real
        // so the background threads progress, then idle delivers what they posted.
        for (int i = 0; i < 100 && clip.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertNotNull(clip.getDrawable());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
