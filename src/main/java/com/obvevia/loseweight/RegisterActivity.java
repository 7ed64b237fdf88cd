/*
 * Runs a five-page sign-up wizard that collects sex, a beginner flag, age, height, weight, three
 * fitness levels and drinking and smoking habits, then stores them in AppManager's loggedinInfo
 * JSON. onCreate binds views, wires listeners, pre-fills from loggedinInfo, and only then sets up
 * the pager; pre-filling has to come after the listeners because it replays choices through
 * performClick. Apart from the age, height and weight fields, each answer lives only in the
 * selected state of its views, and saveInfo reads those states back. Leaving the last page saves,
 * picks a program type, and starts the next screen.
 */
package com.obvevia.loseweight;

import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevia.loseweight.helpers.AppManager;
import com.obvevia.loseweight.widgets.PagingViewPager;
import com.obvevia.loseweight.widgets.SelectWeightFragment;

import java.util.Locale;

import org.json.JSONException;

public class RegisterActivity extends AppCompatActivity {
    /**
     * A value of -1 means the user has not picked one yet. initInfo shows text for a field only
     * when its value is not -1.
     */
    int selectedAge=-1, selectedHeight=-1;
    /**
     * The unit flags start as centimetres and kilograms. The pickers receive them and may change
     * them, and saveInfo stores them alongside the height or weight.
     */
    boolean isUnitCM=true;
    float selectedWeight=-1f;
    boolean isUnitKG=true;

    private PagingViewPager pager;
    private ImageView btnBack, imgNextArrow;
    private TextView btnNext, btnMale, btnFemale, btnYes, btnNo;
    private TextView txtDrinkYes, txtDrinkABit, txtDrinkNo, txtSmokeYes, txtSmokeABit, txtSmokeNo;
    private TextView txt5Min, txt10Min, txt20Min, txt5PushUp, txt10PushUp, txt20PushUp, txt5Press, txt10Press, txt20Press;
    View layAge, layHeight, layWeight;
    TextView txtAge, txtHeight, txtWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();
        initListeners();

        initInfo();
        WizardPagerAdapter wizardPagerAdapter = new WizardPagerAdapter();
        pager = findViewById(R.id.pager);
        // Swiping is turned off, so pages change only through the Next and Back buttons and no
        // page can be skipped.
        pager.setPagingEnabled(false);
        pager.setAdapter(wizardPagerAdapter);
        // With a limit of 5 on a five-page adapter, every page stays instantiated. This matches
        // the adapter, which hands out views that already live in the layout.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 4 is the last one, where the arrow is hidden and Next reads Done. Back is
                // hidden on page 0, and onBackPressed relies on that visibility.
                imgNextArrow.setVisibility(position == 4 ?View.GONE:View.VISIBLE);
                btnNext.setText(position == 4 ?R.string.done:R.string.next);
                btnBack.setVisibility(position == 0?View.GONE:View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }


    private void findViews() {
        btnNext = findViewById(R.id.btnNext);imgNextArrow = findViewById(R.id.imgNextArrow);
        btnBack = findViewById(R.id.btnBack);
        btnMale = findViewById(R.id.btnMale);btnFemale = findViewById(R.id.btnFemale);
        btnYes = findViewById(R.id.btnYes);btnNo = findViewById(R.id.btnNo);
        layAge = findViewById(R.id.layAge);layWeight = findViewById(R.id.layWeight);layHeight = findViewById(R.id.layHeight);
        txtAge = findViewById(R.id.txtAge);txtWeight = findViewById(R.id.txtWeight);txtHeight= findViewById(R.id.txtHeight);
        txt5Min = findViewById(R.id.txt5Min); txt10Min = findViewById(R.id.txt10Min);txt20Min = findViewById(R.id.txt20Min);
        txt5PushUp = findViewById(R.id.txt5PushUp); txt10PushUp = findViewById(R.id.txt10PushUp);txt20PushUp = findViewById(R.id.txt20PushUp);
        txt5Press = findViewById(R.id.txt5Press); txt10Press = findViewById(R.id.txt10Press);txt20Press = findViewById(R.id.txt20Press);
        txtDrinkYes = findViewById(R.id.txtDrinkYes); txtDrinkABit = findViewById(R.id.txtDrinkABit);txtDrinkNo = findViewById(R.id.txtDrinkNo);
        txtSmokeYes = findViewById(R.id.txtSmokeYes); txtSmokeABit = findViewById(R.id.txtSmokeABit);txtSmokeNo = findViewById(R.id.txtSmokeNo);


        // ViewOutlineProvider exists only from Lollipop on, so older devices keep their default
        // outlines.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            ViewOutlineProvider provider= new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Shadow is a quarter of the corner radius. With a radius of 24px, shadow is
                    // 6, so offset moves left and right in by 6 and top and bottom down by 1. The
                    // right edge then comes back by 6, leaving the left edge inset by 6 with
                    // corners of 36px. Every view given this provider must have a background,
                    // since its bounds come from that background.
                    float radius = AppManager.getInstance().pxFromDp(8);
                    int shadow = (int)(radius/4f);
                    Rect bounds=new Rect();
                    view.getBackground().copyBounds(bounds);
                    bounds.offset(shadow, 1);
                    bounds.right-=shadow;
                    outline.setRoundRect(bounds, radius*1.5f);
                }
            };
            layAge.setOutlineProvider(provider);
            layHeight.setOutlineProvider(provider);
            layWeight.setOutlineProvider(provider);
            txt5Min.setOutlineProvider(provider);
            txt10Min.setOutlineProvider(provider);
            txt20Min.setOutlineProvider(provider);
            txt5PushUp.setOutlineProvider(provider);
            txt10PushUp.setOutlineProvider(provider);
            txt20PushUp.setOutlineProvider(provider);
            txt5Press.setOutlineProvider(provider);
            txt10Press.setOutlineProvider(provider);
            txt20Press.setOutlineProvider(provider);
            txtDrinkYes.setOutlineProvider(provider);
            txtDrinkABit.setOutlineProvider(provider);
            txtDrinkNo.setOutlineProvider(provider);
            txtSmokeYes.setOutlineProvider(provider);
            txtSmokeABit.setOutlineProvider(provider);
            txtSmokeNo.setOutlineProvider(provider);
        }
    }

    private void initListeners() {
        // On the last page Next saves and leaves the wizard; on any other page it moves forward
        // one page.
        btnNext.setOnClickListener(view->{
            if(pager.getCurrentItem()==4){
                saveInfo();
                // isFirstLaunch is cleared before the next screen starts. Buyers go to
                // MainActivity and everyone else to JoinProgramActivity.
                AppManager.getInstance().isFirstLaunch = false;
                startActivity(new Intent(this, AppManager.getInstance().isAnyItemPurchased?MainActivity.class:JoinProgramActivity.class));
                // finish removes the wizard from the back stack, so Back on the next screen cannot
                // return here.
                finish();
            }else{
                pager.setCurrentItem(pager.getCurrentItem()+1);
            }
        });
        // The Back button steps back one page. Because it is hidden on page 0, the index never
        // goes below 0.
        findViewById(R.id.btnBack).setOnClickListener(view->pager.setCurrentItem(pager.getCurrentItem()-1));

        // Each pair works like a radio group: a click selects one view and deselects the other.
        // saveInfo reads the choice only through isSelected.
        btnMale.setOnClickListener(view->{btnMale.setSelected(true);btnFemale.setSelected(false);});
        btnFemale.setOnClickListener(view->{btnMale.setSelected(false);btnFemale.setSelected(true);});
        btnYes.setOnClickListener(view->{btnYes.setSelected(true);btnNo.setSelected(false);});
        btnNo.setOnClickListener(view->{btnYes.setSelected(false);btnNo.setSelected(true);});
        
        // These three-way groups keep exactly one option selected once any of them is clicked.
        txt5Min.setOnClickListener(view->{txt5Min.setSelected(true);txt10Min.setSelected(false);txt20Min.setSelected(false);});
        txt10Min.setOnClickListener(view->{txt5Min.setSelected(false);txt10Min.setSelected(true);txt20Min.setSelected(false);});
        txt20Min.setOnClickListener(view->{txt5Min.setSelected(false);txt10Min.setSelected(false);txt20Min.setSelected(true);});
        txt5PushUp.setOnClickListener(view->{txt5PushUp.setSelected(true);txt10PushUp.setSelected(false);txt20PushUp.setSelected(false);});
        txt10PushUp.setOnClickListener(view->{txt5PushUp.setSelected(false);txt10PushUp.setSelected(true);txt20PushUp.setSelected(false);});
        txt20PushUp.setOnClickListener(view->{txt5PushUp.setSelected(false);txt10PushUp.setSelected(false);txt20PushUp.setSelected(true);});
        txt5Press.setOnClickListener(view->{txt5Press.setSelected(true);txt10Press.setSelected(false);txt20Press.setSelected(false);});
        txt10Press.setOnClickListener(view->{txt5Press.setSelected(false);txt10Press.setSelected(true);txt20Press.setSelected(false);});
        txt20Press.setOnClickListener(view->{txt5Press.setSelected(false);txt10Press.setSelected(false);txt20Press.setSelected(true);});
        
        txtDrinkYes.setOnClickListener(view->{txtDrinkYes.setSelected(true);txtDrinkABit.setSelected(false);txtDrinkNo.setSelected(false);});
        txtDrinkABit.setOnClickListener(view->{txtDrinkYes.setSelected(false);txtDrinkABit.setSelected(true);txtDrinkNo.setSelected(false);});
        txtDrinkNo.setOnClickListener(view->{txtDrinkYes.setSelected(false);txtDrinkABit.setSelected(false);txtDrinkNo.setSelected(true);});

        txtSmokeYes.setOnClickListener(view->{txtSmokeYes.setSelected(true);txtSmokeABit.setSelected(false);txtSmokeNo.setSelected(false);});
        txtSmokeABit.setOnClickListener(view->{txtSmokeYes.setSelected(false);txtSmokeABit.setSelected(true);txtSmokeNo.setSelected(false);});
        txtSmokeNo.setOnClickListener(view->{txtSmokeYes.setSelected(false);txtSmokeABit.setSelected(false);txtSmokeNo.setSelected(true);});
        // The age, height and weight rows stay highlighted while their picker is open, and
        // onDismiss clears the highlight.
        layAge.setOnClickListener(view->{
            layAge.setSelected(true);
            layHeight.setSelected(false);
            layWeight.setSelected(false);

            // The picker opens on the current age, which is -1 when nothing has been chosen yet.
            SelectAgeFragment selectAgeFragment = SelectAgeFragment.newInstance(selectedAge);
            selectAgeFragment.show(getSupportFragmentManager(), selectAgeFragment.getTag());
            selectAgeFragment.setListener(new SelectAgeFragment.SelectAgeFragmentListener(){
                @Override
                public void onResult(int age) {
                    selectedAge = age;
                    // Filling the label matters beyond display, because saveInfo stores age only
                    // when this text is non-empty.
                    txtAge.setText(String.valueOf(age));
                }
                @Override
                public void onDismiss() {
                    layAge.setSelected(false);
                }
            });
        });

        layHeight.setOnClickListener(view->{
            layAge.setSelected(false);
            layHeight.setSelected(true);
            layWeight.setSelected(false);

            SelectHeightFragment selectHeightFragment = SelectHeightFragment.newInstance(selectedHeight, isUnitCM);
            selectHeightFragment.show(getSupportFragmentManager(), selectHeightFragment.getTag());
            selectHeightFragment.setListener(new SelectHeightFragment.SelectHeightFragmentListener(){
                @Override
                public void onResult(int height, boolean isCM) {
                    selectedHeight=height;
                    isUnitCM = isCM;
                    // Locale.US keeps the digits Western, giving for example "170 cm", or "67
                    // inch" when the picker returns inches.
                    txtHeight.setText(String.format(Locale.US, "%d %s", height, isUnitCM?getString(R.string.cm):getString(R.string.inch)));
                }
                @Override
                public void onDismiss() {
                    layHeight.setSelected(false);
                }
            });
        });

        layWeight.setOnClickListener(view->{
            layAge.setSelected(false);
            layHeight.setSelected(false);
            layWeight.setSelected(true);

            SelectWeightFragment selectWeightFragment = SelectWeightFragment.newInstance(selectedWeight, isUnitKG);
            selectWeightFragment.show(getSupportFragmentManager(), selectWeightFragment.getTag());
            selectWeightFragment.setListener(new SelectWeightFragment.SelectWeightFragmentListener(){
                @Override
                public void onResult(float weight, boolean isKG) {
                    selectedWeight=weight;
                    isUnitKG = isKG;
                    // One decimal place is shown, so 72.45 might appear as "72.5 kg". Locale.US
                    // forces a dot as the decimal separator.
                    txtWeight.setText(String.format(Locale.US, "%.1f %s", weight, isUnitKG?getString(R.string.kg):getString(R.string.lbs)));
                }
                @Override
                public void onDismiss() {
                    layWeight.setSelected(false);
                }
            });
        });
        
    }

    /**
     * Pre-fills the form from loggedinInfo. When the object has no keys it selects default answers
     * directly. Otherwise it replays each stored answer with performClick, so the listeners
     * deselect the other options in each group.
     */
    private void initInfo() {
        // length() counts keys, so an empty JSON object means this is a fresh sign-up.
        if(AppManager.getInstance().loggedinInfo.length()==0){
            btnMale.setSelected(true);btnYes.setSelected(true);
            txtDrinkABit.setSelected(true);txtSmokeABit.setSelected(true);
            txt5Min.setSelected(true);txt5PushUp.setSelected(true);txt5Press.setSelected(true);
            return;
        }

        // optBoolean returns false for a missing key, which selects Female and No.
        boolean isMale = AppManager.getInstance().loggedinInfo.optBoolean("isMale");
        boolean isBeginner = AppManager.getInstance().loggedinInfo.optBoolean("isBeginner");
        if(isMale)
            btnMale.performClick();
        else
            btnFemale.performClick();
        if(isBeginner)
            btnYes.performClick();
        else
            btnNo.performClick();


        // Missing keys fall back to -1 and the cm/kg defaults, so those fields stay blank and
        // "unset".
        selectedAge = AppManager.getInstance().loggedinInfo.optInt("age", -1);
        selectedHeight = AppManager.getInstance().loggedinInfo.optInt("height", -1);
        selectedWeight = (float) AppManager.getInstance().loggedinInfo.optDouble("weight", -1);
        isUnitCM = AppManager.getInstance().loggedinInfo.optBoolean("isCM", true);
        isUnitKG = AppManager.getInstance().loggedinInfo.optBoolean("isKG", true);
        if(selectedAge!=-1)
            txtAge.setText(String.valueOf(selectedAge));
        if(selectedHeight!=-1)
            txtHeight.setText(String.format(Locale.US, "%d %s", selectedHeight, isUnitCM?getString(R.string.cm):getString(R.string.inch)));
        if(selectedWeight!=-1)
            txtWeight.setText(String.format(Locale.US, "%.1f %s", selectedWeight, isUnitKG?getString(R.string.kg):getString(R.string.lbs)));

        // optInt returns 0 for a missing key. For run, pushUp and press, 0 matches no case, so
        // nothing in that group is selected and saveInfo later stores 1. For drink and smoke, 0
        // selects Yes.
        int run = AppManager.getInstance().loggedinInfo.optInt("run");
        int pushUp = AppManager.getInstance().loggedinInfo.optInt("pushUp");
        int press = AppManager.getInstance().loggedinInfo.optInt("press");
        int drink = AppManager.getInstance().loggedinInfo.optInt("drink");
        int smoke = AppManager.getInstance().loggedinInfo.optInt("smoke");
        // Run, push-up and press levels are coded 1 to 3, and drink and smoke are coded 0 to 2.
        // These codes must match the ones saveInfo writes.
        switch (run){
            case 1:txt5Min.performClick();break;
            case 2:txt10Min.performClick();break;
            case 3:txt20Min.performClick();break;
        }
        switch (pushUp){
            case 1:txt5PushUp.performClick();break;
            case 2:txt10PushUp.performClick();break;
            case 3:txt20PushUp.performClick();break;
        }
        switch (press){
            case 1:txt5Press.performClick();break;
            case 2:txt10Press.performClick();break;
            case 3:txt20Press.performClick();break;
        }
        switch (drink){
            case 0:txtDrinkYes.performClick();break;
            case 1:txtDrinkABit.performClick();break;
            case 2:txtDrinkNo.performClick();break;
        }
        switch (smoke){
            case 0:txtSmokeYes.performClick();break;
            case 1:txtSmokeABit.performClick();break;
            case 2:txtSmokeNo.performClick();break;
        }
    }

    /**
     * Writes every answer back into the shared loggedinInfo object. It then sets AppManager's type
     * and calls initExercises, in that order.
     */
    private void saveInfo() {
        try {
            AppManager.getInstance().loggedinInfo.put("isMale", btnMale.isSelected());
            AppManager.getInstance().loggedinInfo.put("isBeginner", btnYes.isSelected());
            // Age is stored as the label's text, not as selectedAge. optInt in initInfo parses
            // that numeric string back into a number.
            if(txtAge.getText().length()>0)
                AppManager.getInstance().loggedinInfo.put("age", txtAge.getText().toString());
            // A non-empty label is the sign that a height was chosen, whether from the picker or
            // from pre-filled data. Unit flags are written only together with their value.
            if(txtHeight.getText().length()>0) {
                AppManager.getInstance().loggedinInfo.put("height", selectedHeight);
                AppManager.getInstance().loggedinInfo.put("isCM", isUnitCM);
            }
            if(txtWeight.getText().length()>0) {
                AppManager.getInstance().loggedinInfo.put("weight", selectedWeight);
                AppManager.getInstance().loggedinInfo.put("isKG", isUnitKG);
            }

            // If neither "a bit" nor "no" is selected, the answer is stored as 0 (yes), even when
            // nothing was picked.
            int drink = txtDrinkABit.isSelected()?1:(txtDrinkNo.isSelected()?2:0);
            AppManager.getInstance().loggedinInfo.put("drink", drink);
            int smoke = txtSmokeABit.isSelected()?1:(txtSmokeNo.isSelected()?2:0);
            AppManager.getInstance().loggedinInfo.put("smoke", smoke);

            // Any level other than 10 or 20 is stored as 1. Levels 1 to 3 each make the sum below
            // range from 3 to 9.
            int run = txt10Min.isSelected()?2:(txt20Min.isSelected()?3:1);
            int pushUp = txt10PushUp.isSelected()?2:(txt20PushUp.isSelected()?3:1);
            int press = txt10Press.isSelected()?2:(txt20Press.isSelected()?3:1);
            AppManager.getInstance().loggedinInfo.put("run", run);
            AppManager.getInstance().loggedinInfo.put("pushUp", pushUp);
            AppManager.getInstance().loggedinInfo.put("press", press);

            // program type derived from the combined fitness level (3..9)
            int sum = run + pushUp + press;
            // Sums are banded in pairs. For example, run 2, pushUp 3 and press 1 give 6, which is
            // type 1, while all 3s give 9, which is type 3.
            if(sum ==3||sum ==4)
                AppManager.getInstance().type=0;
            else if(sum ==5||sum ==6)
                AppManager.getInstance().type = 1;
            else if(sum ==7||sum ==8)
                AppManager.getInstance().type = 2;
            else
                AppManager.getInstance().type = 3;
            // initExercises is called only after type has been assigned for this sign-up.
            AppManager.getInstance().initExercises();
        }catch (JSONException ex){
            // On a JSON failure the stack trace is printed and the method returns. Values written
            // before the failing put stay in loggedinInfo, and the Next handler still marks the
            // launch done and moves on.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The system Back key mirrors the on-screen button: on any page after the first it steps
        // back a page, and on page 0 it closes the activity as usual.
        if(btnBack.getVisibility()==View.VISIBLE)
            btnBack.performClick();
        else
            super.onBackPressed();
    }

    /**
     * Serves pages that already exist in the activity layout instead of inflating new ones.
     * isViewFromObject compares by identity, since the page view is itself the key object.
     */
    class WizardPagerAdapter extends PagerAdapter{
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Positions outside 0 to 4 would leave resId at 0. getCount keeps the pager from
            // requesting them.
            int resId = 0;
            switch (position) {
                case 0:resId = R.id.page1;break;
                case 1:resId = R.id.page2;break;
                case 2:resId = R.id.page3;break;
                case 3:resId = R.id.page4;break;
                case 4:resId = R.id.page5;break;
            }
            return findViewById(resId);
        }
        @Override
        public int getCount() {
            // This count must agree with the hard-coded last-page index 4 used in onPageSelected
            // and the Next handler.
            return 5;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {}
    }
}
