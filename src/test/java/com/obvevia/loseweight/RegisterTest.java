/*
 * Drives RegisterActivity by clicking its views by id, advancing the main looper after each click.
 * It then reads back what the last step wrote into the AppManager singleton: the answers in
 * loggedinInfo, the level in type and strTotalTime, and isFirstLaunch. The pick helper opens a
 * picker dialog, scrolls one of its RecyclerView wheels and presses Done. It returns the wheel's
 * middle row, so a test can compare it with the field's new text. Where the details must survive,
 * the hub is launched and the manager reloaded before the wizard is opened again.
 */
package com.obvevia.loseweight;

import static com.obvevia.loseweight.Screens.idle;
import static com.obvevia.loseweight.Screens.launch;
import static com.obvevia.loseweight.Screens.nextStarted;
import static com.obvevia.loseweight.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvevia.loseweight.helpers.AppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The registration wizard, its pickers and the personal details that it reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final AppManager manager = AppManager.getInstance();

    @Test
    public void doneStoresTheChoicesAndPicksTheLevel() throws Exception {
        RegisterActivity wizard = launch(RegisterActivity.class);
        click(wizard, R.id.btnFemale);
        click(wizard, R.id.btnNext);
        click(wizard, R.id.btnNo);
        click(wizard, R.id.btnNext);
        // Two Nexts in a row pass a page with its defaults untouched.
        click(wizard, R.id.btnNext);
        click(wizard, R.id.txt10Min);
        click(wizard, R.id.txt10PushUp);
        click(wizard, R.id.btnNext);
        click(wizard, R.id.txtSmokeNo);
        // Four Next clicks have brought the wizard to its last page, where the same button reads
        // Done; the fifth click finishes the wizard.
        assertEquals("Done", text(wizard, R.id.btnNext));
        click(wizard, R.id.btnNext);

        JSONObject info = manager.loggedinInfo;
        assertFalse(info.getBoolean("isMale"));
        assertFalse(info.getBoolean("isBeginner"));
        // Press and drink were never clicked, so the 1 expected for each is what the wizard stores
        // when they are left untouched; the picked txt10 answers are stored as 2.
        assertEquals(2, info.getInt("run"));
        assertEquals(2, info.getInt("pushUp"));
        assertEquals(1, info.getInt("press"));
        assertEquals(1, info.getInt("drink"));
        assertEquals(2, info.getInt("smoke"));
        assertEquals(1, manager.type);
        assertEquals("19", manager.strTotalTime);
        assertFalse(manager.isFirstLaunch);
        assertTrue(wizard.isFinishing());
        // Without a purchase the wizard leads to the join screen; the next test, with
        // isAnyItemPurchased set, expects the hub instead.
        assertEquals(JoinProgramActivity.class.getName(), nextStarted(wizard));
    }

    @Test
    public void eachSumOfLevelsGivesItsTypeAndABuyerGoesToTheHub() {
        // Buying comes first, so every row below expects the wizard to end on the hub rather than
        // the join screen.
        manager.isAnyItemPurchased = true;
        // Each row holds the run, push-up and press choices and then the type they should give:
        // three txt5 choices give 0, two txt20 choices with txt5Press give 2, and three txt20
        // choices give 3.
        int[][] levels = {{R.id.txt5Min, R.id.txt5PushUp, R.id.txt5Press, 0},
                {R.id.txt20Min, R.id.txt20PushUp, R.id.txt5Press, 2},
                {R.id.txt20Min, R.id.txt20PushUp, R.id.txt20Press, 3}};
        for (int[] level : levels) {
            RegisterActivity wizard = launch(RegisterActivity.class);
            for (int i = 0; i < 3; i++) click(wizard, level[i]);
            // Five Nexts, the last reading Done, pass every page with the remaining answers at
            // their defaults.
            for (int page = 0; page < 5; page++) click(wizard, R.id.btnNext);

            assertEquals(level[3], manager.type);
            assertEquals(MainActivity.class.getName(), nextStarted(wizard));
        }
    }

    @Test
    public void backStepsAPageBeforeLeaving() {
        RegisterActivity wizard = launch(RegisterActivity.class);
        // On the first page there is no earlier page, so Back is hidden.
        assertEquals(View.GONE, wizard.findViewById(R.id.btnBack).getVisibility());
        click(wizard, R.id.btnNext);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.btnBack).getVisibility());

        // On a later page, onBackPressed steps back one page instead of finishing; only on the
        // first page does it close the wizard.
        wizard.onBackPressed();
        assertFalse(wizard.isFinishing());
        assertEquals(View.GONE, wizard.findViewById(R.id.btnBack).getVisibility());
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void eachPickerHandsBackTheValueItShows() {
        RegisterActivity wizard = launch(RegisterActivity.class);

        // The expected text is what the middle row shows when the given row is at the top, not the
        // row index itself.
        assertEquals("30", pick(wizard, R.id.layAge, R.id.recAge, 29));
        assertEquals("30", text(wizard, R.id.txtAge));
        assertEquals("170", pick(wizard, R.id.layHeight, R.id.recHeight, 169));
        assertEquals("170 cm", text(wizard, R.id.txtHeight));
        // The unit wheel changes only the suffix, and the 170 picked before is kept.
        assertEquals("inch", pick(wizard, R.id.layHeight, R.id.recUnit, 0));
        assertEquals("170 inch", text(wizard, R.id.txtHeight));
        // The decimal wheel sets the digit after the point and the weight wheel the whole part;
        // each keeps the other's value, giving 70.5 and then 72.5.
        assertEquals("5", pick(wizard, R.id.layWeight, R.id.recDecimal, 5));
        assertEquals("70.5 kg", text(wizard, R.id.txtWeight));
        assertEquals("72", pick(wizard, R.id.layWeight, R.id.recWeight, 71));
        assertEquals("72.5 kg", text(wizard, R.id.txtWeight));
        // After Done the weight field is expected not to be left in the selected state.
        assertFalse(wizard.findViewById(R.id.layWeight).isSelected());
    }

    @Test
    public void reopenedDetailsShowTheStoredChoices() throws Exception {
        RegisterActivity wizard = launch(RegisterActivity.class);
        click(wizard, R.id.btnFemale);
        click(wizard, R.id.txt20Press);
        click(wizard, R.id.txtDrinkNo);
        pick(wizard, R.id.layHeight, R.id.recHeight, 169);
        pick(wizard, R.id.layWeight, R.id.recDecimal, 5);
        pick(wizard, R.id.layWeight, R.id.recWeight, 71);
        // These five Nexts finish the wizard with the answers above, the rest staying at their
        // defaults.
        for (int page = 0; page < 5; page++) click(wizard, R.id.btnNext);
        // The hub launch and the reload make sure that what the reopened wizard shows has passed
        // through storage.
        launch(MainActivity.class);
        manager.load();

        RegisterActivity details = launch(RegisterActivity.class);
        assertEquals("170 cm", text(details, R.id.txtHeight));
        assertEquals("72.5 kg", text(details, R.id.txtWeight));
        assertTrue(details.findViewById(R.id.btnFemale).isSelected());
        assertFalse(details.findViewById(R.id.btnMale).isSelected());
        assertTrue(details.findViewById(R.id.txt20Press).isSelected());
        assertTrue(details.findViewById(R.id.txtDrinkNo).isSelected());
        assertFalse(details.findViewById(R.id.txtDrinkABit).isSelected());
    }

    /**
     * Opens the picker behind the field, puts the given row at the top of one wheel, and presses
     * Done. Returns the text that the wheel showed in its middle row.
     */
    private static String pick(RegisterActivity wizard, int field, int wheel, int topRow) {
        // Clicking the field opens the picker as a DialogFragment; the looper is moved on so the
        // dialog is attached before it is looked up.
        click(wizard, field);
        idle(100);
        // The picker is taken as the first fragment, which expects no other fragment to be
        // attached to the wizard.
        DialogFragment picker = (DialogFragment) wizard.getSupportFragmentManager().getFragments().get(0);
        View sheet = picker.getDialog().getWindow().getDecorView();
        RecyclerView recycler = sheet.findViewById(wheel);
        ((LinearLayoutManager) recycler.getLayoutManager()).scrollToPositionWithOffset(topRow, 0);
        idle(100);
        // getChildAt indexes only the rows laid out on screen, so index 2 counts from the row
        // scrolled to the top.
        String middle = ((TextView) recycler.getChildAt(2)).getText().toString();
        sheet.findViewById(R.id.btnDone).performClick();
        idle(100);
        return middle;
    }

    /**
     * Every click is followed by idle(0), so work the click posts to the main thread has run
     * before the next step.
     */
    private static void click(RegisterActivity wizard, int id) {
        wizard.findViewById(id).performClick();
        idle(0);
    }
}
