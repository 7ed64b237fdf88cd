/*
 * Bottom sheet that lets the user pick an age from 1 to 100 in a vertically snapping list. The
 * list has two blank rows at each end, and the age that counts is the one shown two rows below the
 * first visible row. onViewCreated scrolls the given age (or 20) into that slot. Done passes that
 * age to the listener and dismisses; the listener's onDismiss runs on every dismissal.
 */
package com.obvevia.loseweight;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvevia.loseweight.helpers.CenterZoomLayoutManager;
import com.obvevia.loseweight.helpers.NVApplication;

public class SelectAgeFragment extends BottomSheetDialogFragment {
    private static final String ARG_AGE = "argument_age";

    /**
     * Number of blank rows at each end, and also the distance from the first visible row to the
     * row that is read.
     */
    private static int TO_CENTER_POS = 2;

    public interface SelectAgeFragmentListener {
        void onDismiss();

        void onResult(int age);
    }

    private SelectAgeFragmentListener listener;

    public void setListener(SelectAgeFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * -1 when no age argument was supplied.
     */
    private int selectedAge = -1;

    private LinearLayoutManager lmAge;

    public static SelectAgeFragment newInstance(int age) {
        SelectAgeFragment fragment = new SelectAgeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_AGE, age);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            selectedAge = getArguments().getInt(ARG_AGE, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_age, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rec = view.findViewById(R.id.recAge);
        rec.setHasFixedSize(true);
        rec.setLayoutManager(lmAge = new CenterZoomLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rec.setAdapter(new AgeAdapter());

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(rec);

        // Position 19 first puts row 21, which shows age 20, in the selection slot.
        if (selectedAge == -1) {
            lmAge.scrollToPositionWithOffset(19, 0);
        } else {
            // Age 35 scrolls to position 34, so row 36, which shows 35, sits in the slot.
            lmAge.scrollToPositionWithOffset(selectedAge - 1, 0);
        }

        // Reports the age before dismissing, so onResult runs before the listener's onDismiss.
        view.findViewById(R.id.btnDone).setOnClickListener(v -> {
            if(listener != null) {
                listener.onResult(getAge());
            }
            dismiss();
        });
    }

    /**
     * Runs however the sheet closes, including after Done.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(listener != null) {
            listener.onDismiss();
        }
    }

    private int getAge() {
        // The first visible row p sits two rows above row p+2, which shows (p+2)−2+1 = p+1.
        return lmAge.findFirstVisibleItemPosition() + 1;
    }

    /**
     * Shared by all row taps, and its target is reset on each tap; SNAP_TO_START makes the target
     * the first visible row.
     */
    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(NVApplication.getContext()) {
        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, e.g. 400/160 = 2.5 ms on a 160 dpi screen.
            return 400f / displayMetrics.densityDpi;
        }
    };

    /**
     * Truncates, e.g. 40 dp at density 2.0 gives 80 px.
     */
    public int pxFromDp(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    public class AgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView txt = new TextView(getContext());
            // Every row has a fixed height of 40 dp.
            txt.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxFromDp(40.0F)));
            txt.setTextColor(Color.parseColor("#343434"));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            txt.setTypeface(ResourcesCompat.getFont(getContext(), R.font.arial));
            txt.setGravity(Gravity.CENTER);
            return new RegularViewHolder(txt);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final RegularViewHolder viewHolder = (RegularViewHolder) holder;

            // Positions 0–1 and 102–103 stay blank, and position 2 shows "1" through position 101
            // showing "100".
            if (position < TO_CENTER_POS || (position >= getItemCount() - TO_CENTER_POS)) {
                viewHolder.txt.setText("");
            } else {
                viewHolder.txt.setText(String.valueOf(position - TO_CENTER_POS + 1));
            }

            viewHolder.itemView.setOnClickListener(v -> {
                // Tapping row p scrolls p−2 to the top, which moves the tapped row into the
                // selection slot; the two top blank rows are ignored.
                if (viewHolder.getAdapterPosition() >= TO_CENTER_POS) {
                    smoothScroller.setTargetPosition(viewHolder.getAdapterPosition() - TO_CENTER_POS);
                    lmAge.startSmoothScroll(smoothScroller);
                }
            });
        }

        @Override
        public int getItemCount() {
            // 100 ages plus two blank rows at each end.
            return 104;
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            TextView txt;

            RegularViewHolder(View itemView) {
                super(itemView);

                txt = (TextView) itemView;
            }
        }
    }

}
