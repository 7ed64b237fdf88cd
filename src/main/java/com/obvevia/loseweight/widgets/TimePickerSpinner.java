/*
 * Shows a time picker made of three vertical RecyclerViews: an endless hours wheel, an endless
 * minutes wheel and a four-row AM/PM list that is hidden in 24-hour mode. The number lists report
 * Integer.MAX_VALUE items and start near the middle, one item before a cycle boundary, so a value
 * is read as (first visible position + 1) modulo the cycle length. Setters scroll to the start
 * position plus the value with offset 0, and getters invert that. Snap helpers center rows after a
 * fling, and taps smooth-scroll the tapped row into the selected slot. setHour caches its hour so
 * that a mode switch keeps that hour instead of one read from positions not yet laid out.
 */
package com.obvevia.loseweight.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvevia.loseweight.R;
import com.obvevia.loseweight.helpers.CenterZoomLayoutManager;

import java.util.Calendar;

public class TimePickerSpinner extends ConstraintLayout {

    private RecyclerView recHours;
    private RecyclerView recFormat;
    private LinearLayoutManager lmHours;
    private LinearLayoutManager lmMinutes;
    private LinearLayoutManager lmFormat;
    private int startPositionHours;
    private int startPositionMinutes;
    /**
     * -1 means no hour is cached; otherwise it holds the 0 to 23 value last given to setHour.
     */
    private int currentHour = -1;
    private boolean is24HourView = true;

    public TimePickerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.time_picker_spinner, this, true);

        recHours = findViewById(R.id.recHours);
        RecyclerView recMinutes = findViewById(R.id.recMinutes);
        recFormat = findViewById(R.id.recFormat);

        recHours.setHasFixedSize(true);
        recHours.setLayoutManager(lmHours = new CenterZoomLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recHours.setAdapter(new NumbersAdapter(is24HourView ? 24 : 12));
        // Start in the middle of the endless list, aligned to a full cycle
        startPositionHours = Integer.MAX_VALUE / 2;
        // With 12 rows this gives 1073741823 / 12 * 12 - 1 = 1073741819, and position 1073741820
        // is a multiple of 12, so the item after start + h shows h.
        startPositionHours = ((startPositionHours / (is24HourView ? 24 : 12)) * (is24HourView ? 24 : 12)) - 1;
        recHours.scrollToPosition(startPositionHours);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recHours);

        recFormat.setHasFixedSize(true);
        recFormat.setLayoutManager(lmFormat = new CenterZoomLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recFormat.setAdapter(new FormatAdapter());
        LinearSnapHelper snapHelper2 = new LinearSnapHelper();
        snapHelper2.attachToRecyclerView(recFormat);

        recMinutes.setHasFixedSize(true);
        recMinutes.setLayoutManager(lmMinutes = new CenterZoomLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recMinutes.setAdapter(new NumbersAdapter(60));
        startPositionMinutes = Integer.MAX_VALUE / 2;
        // 1073741823 / 60 * 60 - 1 = 1073741819, so setMinute(7) puts 1073741826 first and
        // 1073741827, which is 7 modulo 60, in the selected slot.
        startPositionMinutes = ((startPositionMinutes / 60) * 60) - 1;
        recMinutes.scrollToPosition(startPositionMinutes);
        LinearSnapHelper snapHelper1 = new LinearSnapHelper();
        snapHelper1.attachToRecyclerView(recMinutes);

        recFormat.setVisibility(is24HourView ? View.GONE : View.VISIBLE);

        // A scroll of the hours or AM / PM by the user replaces the hour that setHour cached.
        RecyclerView.OnScrollListener dropCachedHour = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Dragging and settling both drop the cache, so the smooth scrolls started by taps
                // on rows drop it too.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) currentHour = -1;
            }
        };
        recHours.addOnScrollListener(dropCachedHour);
        recFormat.addOnScrollListener(dropCachedHour);
    }

    public void showCurrentTime() {
        // HOUR_OF_DAY gives 0 to 23, the range setHour expects in both modes.
        setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        setMinute(Calendar.getInstance().get(Calendar.MINUTE));
    }

    public void setIs24HourView(boolean is24HourView) {
        // The hour must be read before the mode changes, because getHour decodes positions by the
        // current mode; the cache wins because a setHour scroll only reaches
        // findFirstVisibleItemPosition after the next layout.
        int currentHour = this.currentHour == -1 ? getHour() : this.currentHour;
        this.is24HourView = is24HourView;
        initRecyclerViews();
        setHour(currentHour);
        // The cached hour only lives until the next mode switch or the user's next scroll.
        this.currentHour = -1;
    }

    private void initRecyclerViews() {
        // A new adapter carries the new cycle length and label style; the minutes list is left as
        // it is.
        recHours.setAdapter(new NumbersAdapter(is24HourView ? 24 : 12));
        startPositionHours = Integer.MAX_VALUE / 2;
        startPositionHours = ((startPositionHours / (is24HourView ? 24 : 12)) * (is24HourView ? 24 : 12)) - 1;
        recHours.scrollToPosition(startPositionHours);
        recFormat.setVisibility(is24HourView ? View.GONE : View.VISIBLE);
    }

    public int getHour() {
        // The selected item is the one after the first visible item
        int hour = (lmHours.findFirstVisibleItemPosition() + 1) % 24;
        if (is24HourView)
            return hour;
        else {
            int h12 = hour % 12;
            // First format row 0 leaves the blank on top and AM selected; any other first row
            // counts as PM. A wheel showing 3 with PM gives 15, and a wheel showing 12 (value 0)
            // with AM gives 0.
            return lmFormat.findFirstVisibleItemPosition() == 0 ? h12 : h12 + 12;
        }
    }

    public void setHour(int hour) {
        this.currentHour = hour;
        if (!is24HourView) {
            // Row 0 on top selects AM and row 1 on top selects PM, so 15 selects PM and wheel
            // value 3, and 0 selects AM with the wheel showing 12.
            lmFormat.scrollToPositionWithOffset(hour < 12 ? 0 : 1, 0);
            hour = hour % 12;
        }
        // The hour is not range-checked; values within one cycle keep the row in the cycle the
        // getters expect.
        lmHours.scrollToPositionWithOffset( startPositionHours + hour, 0);
    }

    public int getMinute() {
        return (lmMinutes.findFirstVisibleItemPosition() + 1) % 60;
    }

    public void setMinute(int minute) {
        lmMinutes.scrollToPositionWithOffset(startPositionMinutes + minute, 0);
    }

    public class NumbersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int numberCount;
        /**
         * Only a count of 60 marks the minutes list, which keeps minutes zero-padded in 12-hour
         * mode and sends taps to lmMinutes.
         */
        boolean isMinutes = false;

        NumbersAdapter(int numberCount) {
            this.numberCount = numberCount;
            if (numberCount == 60)
                isMinutes = true;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a fixed 50dp square, so rows stay evenly spaced.
            TextView view = new TextView(getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    pxFromDp(50), pxFromDp(50)));
            view.setTextColor(Color.parseColor("#343434"));
            view.setTypeface(ResourcesCompat.getFont(getContext(), R.font.arial));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            view.setGravity(Gravity.CENTER);
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder vh = (RegularViewHolder) holder;
            String number;
            // Minute 5 shows "05" and hour 0 shows "00" in 24-hour mode, while in 12-hour mode
            // hour 0 shows "12".
            if (isMinutes || is24HourView) {
                number = String.valueOf(position % numberCount);
                if (number.length() == 1)
                    number = "0" + number;
                vh.txt.setText(number);
            }
            else {
                int pos = position % numberCount;
                number = String.valueOf(pos == 0 ? 12 : pos);
                vh.txt.setText(number);
            }

            vh.itemView.setOnClickListener(view -> {
                RecyclerView.SmoothScroller smoothScroller = smoothScroller();
                // Scrolling the item before the tapped one to the top puts the tapped row in the
                // slot after the first visible item, which the getters read as the selection.
                smoothScroller.setTargetPosition(vh.getAdapterPosition() - 1);
                if (isMinutes)
                    lmMinutes.startSmoothScroll(smoothScroller);
                else
                    lmHours.startSmoothScroll(smoothScroller);
            });
        }

        @Override
        public int getItemCount() {
            // The count makes the list endless in practice; labels repeat by position modulo
            // numberCount.
            return Integer.MAX_VALUE;
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            TextView txt;
            RegularViewHolder(View view) {
                super(view);
                txt = (TextView) view;
            }
        }
    }

    public class FormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The blank rows pad both ends so that AM and PM can each sit in the slot after the first
         * visible item.
         */
        String[] arr = new String[]{" ", "AM", "PM", " "};

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    pxFromDp(50), pxFromDp(50)));
            view.setTextColor(Color.parseColor("#343434"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            view.setTypeface(ResourcesCompat.getFont(getContext(), R.font.arial));
            view.setGravity(Gravity.CENTER);
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder vh = (RegularViewHolder) holder;
            vh.txt.setText(arr[position]);

            vh.itemView.setOnClickListener(view -> {
                // The top blank row has no item above it to scroll to.
                if (vh.getAdapterPosition() == 0) return;
                RecyclerView.SmoothScroller smoothScroller = smoothScroller();
                smoothScroller.setTargetPosition(vh.getAdapterPosition() - 1);
                lmFormat.startSmoothScroll(smoothScroller);
            });
        }

        @Override
        public int getItemCount() {
            return arr.length;
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            TextView txt;
            RegularViewHolder(View view) {
                super(view);
                txt = (TextView) view;
            }
        }
    }

    /**
     * A new scroller for each tap, so that a tap on one list leaves another list's scroll running.
     */
    RecyclerView.SmoothScroller smoothScroller() {
        return new LinearSmoothScroller(getContext()) {

            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
            @Override protected float calculateSpeedPerPixel
                    (DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel; at 160 dpi it is 2.5 ms per pixel, which
                // equals 2.5 ms per dp at any density, so a 50dp row takes about 125 ms.
                return 400f/displayMetrics.densityDpi;
            }
        };
    }

    public int pxFromDp(float dp) {
        // The cast truncates, so 50dp at density 2.75 gives 137 pixels rather than 137.5.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

}
