/*
 * Shows every exercise in AppManager.exercises as a card with a title, a duration and a looping
 * video. The card at the index passed in the "pos" extra gets a border. Once the first bound card
 * has been laid out and measured, the list scrolls so that card sits in the vertical middle of the
 * list.
 */
package com.obvevia.loseweight;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.obvevia.loseweight.helpers.AppManager;
import com.obvevia.loseweight.helpers.NVApplication;

import org.json.JSONObject;

public class SeeAllActivity extends AppCompatActivity {

    /**
     * Index of the card to highlight and centre; stays 0 when the intent has no extras.
     */
    int pos = 0;
    /**
     * -1 means no card has been measured yet; onBindViewHolder checks this before adding a layout
     * listener.
     */
    int itemHeight = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all);

        if (getIntent() != null && getIntent().getExtras() != null) {
            pos = getIntent().getIntExtra("pos", 0);
        }

        RecyclerView rec = findViewById(R.id.recSeeAll);
        rec.setHasFixedSize(true);
        rec.setLayoutManager(new LinearLayoutManager(this));
        rec.setAdapter(new SeeAllAdapter());
    }

    public void btnBack_Click(View v) {
        onBackPressed();
    }

    private void scrollToCenter() {
        try {
            RecyclerView rec = findViewById(R.id.recSeeAll);
            LinearLayoutManager layoutManager = (LinearLayoutManager) rec.getLayoutManager();
            // Places the item's top so the item is centred, e.g. list 1200 px and item 400 px give
            // offset 400, so the item spans 400–800.
            int offset = rec.getHeight() / 2 - itemHeight / 2;
            layoutManager.scrollToPositionWithOffset(pos, offset);
        } catch (Exception e) {
            Log.d("AppLog", "error = " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public class SeeAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RegularViewHolder(LayoutInflater.from(NVApplication.getContext()).inflate(R.layout.item_see_all, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final RegularViewHolder viewHolder = (RegularViewHolder) holder;

            // The first card gets 12 dp of top padding and the rest get 4 dp; the other sides keep
            // their padding.
            viewHolder.itemView.setPadding(viewHolder.itemView.getPaddingLeft(), (int) AppManager.getInstance().pxFromDp(position != 0 ? 4 : 12), viewHolder.itemView.getPaddingRight(), viewHolder.itemView.getPaddingBottom());

            JSONObject exerciseItem = AppManager.getInstance().exercises.optJSONObject(position);

            // The title is the string resource whose name equals the exercise's "video" value.
            String title = getString(getResources().getIdentifier(exerciseItem.optString("video"), "string", getPackageName()));

            viewHolder.txtTitle.setText(title.toUpperCase());
            // Shows e.g. "30 sec" from a "time" of "30" and the lower-cased sec string.
            viewHolder.txtTime.setText(String.format("%s %s", exerciseItem.optString("time"), getString(R.string.sec).toLowerCase()));

            // The placeholder is shown again on every bind, so a recycled card does not show the
            // previous video until the new one renders.
            viewHolder.imgPlaceHolder.setVisibility(View.VISIBLE);
            viewHolder.border.setVisibility(position == pos ? View.VISIBLE : View.GONE);
            playVideo(viewHolder, exerciseItem.optString("video"));

            // Only while unmeasured; each holder bound before the first layout may add its own
            // listener, and each one that fires measures and scrolls again.
            if (itemHeight == -1) {
                viewHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on first call so later layout passes do not keep rescrolling the
                        // list.
                        viewHolder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        itemHeight = viewHolder.itemView.getHeight();

                        scrollToCenter();
                    }
                });
            }
        }

        private void playVideo(RegularViewHolder holder, String name) {
            // The same name identifies a raw video resource.
            final int videoResId = getResources().getIdentifier(name, "raw", getPackageName());

            // Glide loads that raw resource into the placeholder, which covers the card while the
            // video prepares.
            Glide.with(SeeAllActivity.this).load(videoResId).into(holder.imgPlaceHolder);

            // A recycled holder may still be playing its old video, so that video is stopped
            // before the new URI is set.
            if (holder.videoView.isPlaying()) {
                holder.videoView.stopPlayback();
            }
            String path = "android.resource://" + getPackageName() + "/" + videoResId;
            holder.videoView.setVideoURI(Uri.parse(path));
            // Once prepared, the video loops and starts; the placeholder stays until the first
            // frame is actually drawn.
            holder.videoView.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                holder.videoView.start();
                mp.setOnInfoListener((mp1, what, extra) -> {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        holder.imgPlaceHolder.setVisibility(View.INVISIBLE);
                    }
                    // Returning false leaves the info event unhandled, so the player's default
                    // handling is kept.
                    return false;
                });
            });
        }

        @Override
        public int getItemCount() {
            return AppManager.getInstance().exercises.length();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            View border;
            VideoView videoView;
            ImageView imgPlaceHolder;
            TextView txtTitle, txtTime;

            RegularViewHolder(View itemView) {
                super(itemView);

                border = itemView.findViewById(R.id.border);
                videoView = itemView.findViewById(R.id.videoView);
                imgPlaceHolder = itemView.findViewById(R.id.imgPlaceHolder);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtTime = itemView.findViewById(R.id.txtTime);
            }
        }
    }
}
