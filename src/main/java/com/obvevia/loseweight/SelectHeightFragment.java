/*
 * Shows a bottom sheet with two snapping vertical wheels, one for a height value from 1 to 250 and
 * one for the unit (inch or cm), and reports the pick to a listener. newInstance stores the
 * starting height and unit in the arguments, onCreate reads them back, and onViewCreated scrolls
 * both wheels there. Each wheel has two blank rows at each end, and the chosen row is treated as
 * the one two rows below the first visible row. Done reads both wheels' first visible positions,
 * sends them through onResult and dismisses, and dismissal then calls the listener's onDismiss as
 * well.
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

public class SelectHeightFragment extends BottomSheetDialogFragment {
    /**
     * Starting height from the arguments; -1 means no value yet and opens the wheel at 160.
     */
    private int height;
    /**
     * Starting unit from the arguments: true selects cm, false selects inch.
     */
    private boolean isCM;

    private static final String ARG_HEIGHT = "argument_height";
    private static final String ARG_UNIT = "argument_unit";

    /**
     * Kept so the adapters' tap handlers can start scrolls and the Done handler can read the
     * selected row.
     */
    private LinearLayoutManager lmHeight;
    private LinearLayoutManager lmUnit;

    private SelectHeightFragmentListener listener;

    /**
     * The listener is a plain field and is not stored in the arguments, so a fragment rebuilt by
     * the system has none and its result is dropped.
     */
    public void setListener(SelectHeightFragmentListener listener) {
        this.listener = listener;
    }

    public static SelectHeightFragment newInstance(int height, boolean isCM) {
        SelectHeightFragment fragment = new SelectHeightFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HEIGHT, height);
        args.putBoolean(ARG_UNIT, isCM);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults of 0 and false.
        if (getArguments() != null) {
            height = getArguments().getInt(ARG_HEIGHT);
            isCM = getArguments().getBoolean(ARG_UNIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_height, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recHeight = view.findViewById(R.id.recHeight);
        recHeight.setHasFixedSize(true);
        recHeight.setLayoutManager(lmHeight = new CenterZoomLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recHeight.setAdapter(new HeightAdapter());
        // The snap helper makes each fling stop on a whole row, so the first visible position maps
        // to exactly one value.
        new LinearSnapHelper().attachToRecyclerView(recHeight);

        RecyclerView recUnit = view.findViewById(R.id.recUnit);
        recUnit.setHasFixedSize(true);
        recUnit.setLayoutManager(lmUnit = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recUnit.setAdapter(new UnitAdapter());
        new LinearSnapHelper().attachToRecyclerView(recUnit);

        // In the unit list, first visible 1 puts cm (index 3) two rows below the top; first
        // visible 0 puts inch (index 2) there.
        lmUnit.scrollToPositionWithOffset(isCM ? 1 : 0, 0);
        if (height == -1) {
            // Position 159 at the top puts position 161 two rows below it, and that row shows 161
            // - 2 + 1 = 160.
            lmHeight.scrollToPositionWithOffset(159, 0);
        } else {
            // Height 170 scrolls position 169 to the top, so position 171, labelled 170, sits two
            // rows below it.
            lmHeight.scrollToPositionWithOffset(height - 1, 0);
        }

        // dismiss() also triggers onDismiss below, so the listener gets onResult and then
        // onDismiss.
        view.findViewById(R.id.btnDone).setOnClickListener(view1 -> {
            if (listener != null) listener.onResult(getHeight(), getIsUnitCM());
            dismiss();
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, whether from Done, a swipe or a tap outside.
        if (listener != null) listener.onDismiss();
    }

    /**
     * Row p shows the label p - 1, so the first visible position plus one is the label two rows
     * down: first visible 169 gives 170.
     */
    private int getHeight() {
        return lmHeight.findFirstVisibleItemPosition() + 1;
    }

    /**
     * Only first visible position 1, which leaves cm two rows below the top, counts as cm; any
     * other position reports inch.
     */
    private boolean getIsUnitCM() {
        return lmUnit.findFirstVisibleItemPosition() == 1;
    }

    /**
     * The cast truncates: 40 dp at density 2.5 gives 100 px, and at density 1.33 it gives 53 px
     * instead of 53.2.
     */
    public int pxFromDp(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * A new scroller for each tap, so that a tap on one wheel leaves the other wheel's scroll
     * running.
     */
    RecyclerView.SmoothScroller smoothScroller() {
        return new LinearSmoothScroller(NVApplication.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // Snap to start makes the target row the first visible one, which is what
                // getHeight and getIsUnitCM read.
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, so on a 400 dpi screen each pixel takes 1 ms whatever
                // the density.
                return 400f / displayMetrics.densityDpi;
            }
        };
    }

    private static int TO_CENTER_POS = 2;

    public class HeightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView txt = new TextView(getContext());
            txt.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, pxFromDp(40)));
            txt.setTextColor(Color.parseColor("#343434"));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            txt.setTypeface(ResourcesCompat.getFont(getContext(), R.font.arial));
            txt.setGravity(Gravity.CENTER);
            return new RegularViewHolder(txt);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final RegularViewHolder h = (RegularViewHolder)holder;

            // Positions 0 and 1 and the last two (252, 253) stay blank as padding, leaving labels
            // 1 to 250 on positions 2 to 251.
            if ((position >= TO_CENTER_POS) && (position < getItemCount() - TO_CENTER_POS)) {
                h.txt.setText(String.valueOf((position - TO_CENTER_POS) + 1));
            } else {
                h.txt.setText("");
            }

            h.itemView.setOnClickListener(view -> {
                // A tap on position 50 (label 49) scrolls position 48 to the top, leaving the
                // tapped row two below it; taps on the first two blank rows do nothing.
                if (h.getAdapterPosition() >= TO_CENTER_POS) {
                    RecyclerView.SmoothScroller smoothScroller = smoothScroller();
                    smoothScroller.setTargetPosition(h.getAdapterPosition() - TO_CENTER_POS);
                    lmHeight.startSmoothScroll(smoothScroller);
                }
            });
        }

        @Override
        public int getItemCount() {
            // 250 values plus two blank padding rows at each end.
            return 254;
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            TextView txt;

            RegularViewHolder(View v) {
                super(v);
                txt = (TextView)v;
            }
        }
    }

    public class UnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Two blank entries at each end let inch (index 2) and cm (index 3) each reach the row two
         * below the top; getString here needs the fragment attached, which holds since the adapter
         * is built in onViewCreated.
         */
        String arr[] = {" ", " ", getString(R.string.inch), getString(R.string.cm), " ", " "};

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView txt = new TextView(getContext());
            txt.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, pxFromDp(40)));
            txt.setTextColor(Color.parseColor("#343434"));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            txt.setTypeface(ResourcesCompat.getFont(getContext(), R.font.arial));
            txt.setGravity(Gravity.CENTER_VERTICAL);
            return new RegularViewHolder(txt);
       }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final RegularViewHolder h = (RegularViewHolder)holder;
            h.txt.setText(arr[position]);

            h.itemView.setOnClickListener(view -> {
                // Tapping cm (index 3) scrolls index 1 to the top, the state getIsUnitCM reads as
                // cm; the first two blanks are ignored.
                if (h.getAdapterPosition() >= TO_CENTER_POS) {
                    RecyclerView.SmoothScroller smoothScroller = smoothScroller();
                    smoothScroller.setTargetPosition(h.getAdapterPosition() - TO_CENTER_POS);
                    lmUnit.startSmoothScroll(smoothScroller);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arr.length;
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            TextView txt;

            RegularViewHolder(View v) {
                super(v);
                txt = (TextView)v;
            }
        }
    }

    /**
     * onResult carries the height as the wheel label, with no unit conversion, and the flag true
     * for cm.
     */
    public interface SelectHeightFragmentListener {
        void onResult(int height, boolean isUnitCM);
        void onDismiss();
    }
}
