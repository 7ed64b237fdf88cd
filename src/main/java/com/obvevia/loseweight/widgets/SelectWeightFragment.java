/*
 * Lets the user pick a weight and a unit and hands them to a listener. newInstance stores the
 * starting value in the fragment arguments, and onCreate reads it back. onViewCreated builds the
 * wheels and scrolls each one so that its starting row is the chosen one. The Done button turns
 * the top visible positions back into a weight and unit. The listener hears onDismiss on every
 * dismiss, so after Done it gets onResult first and onDismiss next.
 */
package com.obvevia.loseweight.widgets;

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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvevia.loseweight.R;
import com.obvevia.loseweight.helpers.AppManager;
import com.obvevia.loseweight.helpers.CenterZoomLayoutManager;

import java.util.Arrays;

/**
 * Bottom sheet with three snapping wheels: whole weight (1 to 300), tenths and unit. As in
 * SelectHeightFragment, each wheel has TO_CENTER_POS blank rows at both ends, and the chosen row
 * is TO_CENTER_POS rows below the top visible one.
 */
public class SelectWeightFragment extends BottomSheetDialogFragment {
    private static final String ARG_WEIGHT = "argument_weight";
    private static final String ARG_UNIT = "argument_unit";
    private static final int TO_CENTER_POS = 2;
    private static final int MAX_WEIGHT = 300;

    public interface SelectWeightFragmentListener {
        void onResult(float weight, boolean isKG);
        void onDismiss();
    }

    private SelectWeightFragmentListener listener;
    /**
     * Stays -1 when the fragment has no arguments, which makes the wheels open on the default.
     */
    private float weight = -1;
    private boolean isKG = true;
    private LinearLayoutManager lmWeight, lmDecimal, lmUnit;

    public void setListener(SelectWeightFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * A weight of -1 means no value yet. The wheels then open on 70.0.
     */
    public static SelectWeightFragment newInstance(float weight, boolean isKG) {
        SelectWeightFragment fragment = new SelectWeightFragment();
        Bundle args = new Bundle();
        args.putFloat(ARG_WEIGHT, weight);
        args.putBoolean(ARG_UNIT, isKG);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys fall back to the field defaults: no weight and kilograms.
            weight = getArguments().getFloat(ARG_WEIGHT, -1);
            isKG = getArguments().getBoolean(ARG_UNIT, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_weight, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Example: weights has 304 entries, with "1" at index 2 and "300" at index 301. decimals
        // has 14 entries, with "0" at index 2 and "9" at index 11.
        String[] weights = new String[MAX_WEIGHT + 2 * TO_CENTER_POS];
        String[] decimals = new String[10 + 2 * TO_CENTER_POS];
        Arrays.fill(weights, " ");
        Arrays.fill(decimals, " ");
        for (int i = 0; i < MAX_WEIGHT; i++) weights[i + TO_CENTER_POS] = String.valueOf(i + 1);
        for (int i = 0; i < 10; i++) decimals[i + TO_CENTER_POS] = String.valueOf(i);
        // Two blank rows sit on each side, so lbs is row 2 and kg row 3, matching the unit offsets
        // used below.
        String[] units = {" ", " ", getString(R.string.lbs), getString(R.string.kg), " ", " "};

        lmWeight = initWheel(view.findViewById(R.id.recWeight), weights);
        lmDecimal = initWheel(view.findViewById(R.id.recDecimal), decimals);
        lmUnit = initWheel(view.findViewById(R.id.recUnit), units);

        // Row w + 1 shows the whole weight w and row d + 2 the tenth d, so the top rows are w - 1
        // and d. Unit row 1 at the top chooses kg (row 3), row 0 lbs (row 2).
        int tenths = Math.round((weight == -1 ? 70f : weight) * 10);
        // Example: 72.5 becomes 725 tenths. The weight wheel's top row is 725 / 10 - 1 = 71, which
        // puts "72" at row 73, and the decimal wheel's top row is 725 % 10 = 5. A value with more
        // digits is rounded to the nearest tenth first.
        lmWeight.scrollToPositionWithOffset(tenths / 10 - 1, 0);
        lmDecimal.scrollToPositionWithOffset(tenths % 10, 0);
        lmUnit.scrollToPositionWithOffset(isKG ? 1 : 0, 0);

        view.findViewById(R.id.btnDone).setOnClickListener(v -> {
            // Top unit row 1 means kg is in the chosen place; any other top row counts as lbs.
            if (listener != null) listener.onResult(getWeight(), lmUnit.findFirstVisibleItemPosition() == 1);
            dismiss();
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way the sheet closes, including the dismiss after Done, so the listener
        // always gets onDismiss.
        if (listener != null) listener.onDismiss();
    }

    private float getWeight() {
        // Reverses the scroll made in onViewCreated. A top weight row of 71 gives 72, and a top
        // decimal row of 5 adds 0.5, so the result is 72.5.
        return lmWeight.findFirstVisibleItemPosition() + 1 + lmDecimal.findFirstVisibleItemPosition() / 10f;
    }

    private LinearLayoutManager initWheel(RecyclerView rec, String[] labels) {
        // Each wheel gets its own zooming layout manager. The adapter keeps that same manager so a
        // tap can scroll it. The snap helper settles a fling on a whole row.
        LinearLayoutManager lm = new CenterZoomLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rec.setHasFixedSize(true);
        rec.setLayoutManager(lm);
        rec.setAdapter(new WheelAdapter(labels, lm));
        new LinearSnapHelper().attachToRecyclerView(rec);
        return lm;
    }

    private class WheelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] labels;
        /**
         * The manager of the wheel this adapter fills; a tap smooth-scrolls it.
         */
        private final LinearLayoutManager lm;

        WheelAdapter(String[] labels, LinearLayoutManager lm) {
            this.labels = labels;
            this.lm = lm;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView txt = new TextView(getContext());
            // Every row is a fixed 40 dp tall, which keeps the rows a constant distance apart.
            txt.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    (int) AppManager.getInstance().pxFromDp(40)));
            txt.setTextColor(Color.parseColor("#343434"));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            txt.setTypeface(ResourcesCompat.getFont(getContext(), R.font.arial));
            txt.setGravity(Gravity.CENTER);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
            return new RecyclerView.ViewHolder(txt) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(labels[position]);
            // A tapped row is scrolled TO_CENTER_POS rows below the top, where it is chosen.
            holder.itemView.setOnClickListener(v -> {
                // Rows 0 and 1 are ignored, because their target would be a negative position.
                // Example: a tap on row 10 scrolls row 8 to the top, so row 10 ends two rows below
                // it.
                if (holder.getAdapterPosition() >= TO_CENTER_POS) {
                    LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            // Lines the target row up with the top edge rather than scrolling only
                            // as far as needed to show it.
                            return SNAP_TO_START;
                        }
                    };
                    scroller.setTargetPosition(holder.getAdapterPosition() - TO_CENTER_POS);
                    lm.startSmoothScroll(scroller);
                }
            });
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }
    }
}
