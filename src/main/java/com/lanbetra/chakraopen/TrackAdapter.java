/*
 * Shows a list of TrackEntity rows in a RecyclerView, each with name, description, wave text, a
 * time label and a play/pause button. Tapping a button drives playback through PlayerCenter: it
 * pauses the playing row, resumes a paused one, or starts an asset file whose name is built from
 * the track id. currentPlayPostion remembers the last tapped row. The upData methods store the
 * position and duration passed to them and redraw that row, whose bind then shows the elapsed and
 * total time and the pause icon while playing. Before playback, each row shows a total time taken
 * from a fixed table indexed by row.
 */
package com.lanbetra.chakraopen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetra.chakraopen.db.TrackEntity;

import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

    private List<TrackEntity> mTracks;
    private static final String TAG = "TrackAdapter";
    /**
     * Holds only the most recently created holder.
     */
    private ViewHolder viewHolder;
    /**
     * Row whose button was tapped last; starts at the first row.
     */
    private int currentPlayPostion = 0;
    private int currentShowPostion = 0;
    /**
     * Elapsed ms most recently passed to upDataPostion.
     */
    private int playPostion;
    private int duration;
    /**
     * Total times in ms by row position: 15 minutes (900000) for row 0 and 1 minute (60000) for
     * rows 1 to 7.
     */
    private int[] trackDuration = {15 * 60 * 1000, 1 * 60 * 1000, 1 * 60 * 1000, 1 * 60 * 1000, 1 * 60 * 1000, 1 * 60 * 1000, 1 * 60 * 1000, 1 * 60 * 1000 };


    public TrackAdapter(List<TrackEntity> list, Context context) {
        mTracks = list;
        mContext = context;
    }

    private Context mContext;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_* attributes from the XML are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item2, null, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    /**
     * Left empty because all binding happens in the payload overload below, which RecyclerView
     * calls instead.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, List<Object> payloads) {

        holder.itemName.setText(mTracks.get(position).getTrackName());
        holder.itemDescription.setText(mTracks.get(position).getTrackDescribe());
        holder.itemThetaOne.setText(mTracks.get(position).getTrackWave());

        // Starting label before any progress is known, e.g. row 0 shows "00:00 / " followed by
        // Utils.calculatTime(900000).
        holder.itemTime.setText(String.format("%1$s / %2$s", "00:00", Utils.calculatTime(trackDuration[position])));


        if (position == 0) {
            holder.itemThetaThree.setVisibility(View.GONE);
        } else {
            holder.itemThetaThree.setVisibility(View.VISIBLE);
        }
        // RecyclerView passes an empty list, not null, on a full bind, so this branch runs on
        // every bind.
        if (payloads != null) {
            // Only the last tapped row, while playing, gets the pause icon and a live label, e.g.
            // playPostion 65000 and duration 900000 run through Utils.calculatTime.
            if ((currentPlayPostion == position) && PlayerCenter.getInstance().isPlaying()) {
                holder.itemPlay.setImageResource(R.mipmap.icon_play_pause);
                holder.itemTime.setText(String.format("%1$s / %2$s", Utils.calculatTime(playPostion), Utils.calculatTime(duration)));
            } else {
                holder.itemPlay.setImageResource(R.mipmap.icon_play_play);
            }
        }

        if (payloads != null && !PlayerCenter.getInstance().isPlaying()) {
            holder.itemPlay.setImageResource(R.mipmap.icon_play_play);
        }


        // A new listener on every bind, capturing this row's position.
        holder.itemPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PlayerCenter.getInstance().isPlaying()) {
                    // Tapping the playing row pauses it.
                    if (currentPlayPostion == position) {
                        holder.itemPlay.setImageResource(R.mipmap.icon_play_play);
                        PlayerCenter.getInstance().pause();
                    } else {
                        // The row being left is redrawn with the play icon.
                        notifyItemChanged(currentPlayPostion);
                        if (position == 0) {
                            holder.itemPlay.setImageResource(R.mipmap.icon_play_pause);
                            PlayerCenter.getInstance().startService(mTracks.get(position).getTrackId() + "_bn.mp3");
                        } else {
                            holder.itemPlay.setImageResource(R.mipmap.icon_play_pause);
                            PlayerCenter.getInstance().stopMusic();
                            PlayerCenter.getInstance().startService(mTracks.get(position).getTrackId() + "free.mp3");
                        }
                    }
                } else {
                    // Resumes only the same row after a pause; any other tap starts that row's
                    // file from the beginning.
                    if ((currentPlayPostion == position) && PlayerCenter.getInstance().isPause()) {
                        PlayerCenter.getInstance().start();
                    } else {
                        if (position == 0) {
                            holder.itemPlay.setImageResource(R.mipmap.icon_play_pause);
                            PlayerCenter.getInstance().startService(mTracks.get(position).getTrackId() + "_bn.mp3");
                        } else {
                            holder.itemPlay.setImageResource(R.mipmap.icon_play_pause);
                            PlayerCenter.getInstance().startService(mTracks.get(position).getTrackId() + "free.mp3");
                        }
                    }
                }
                // Recorded after every branch, so the next tap and the upData methods target this
                // row.
                currentPlayPostion = position;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mTracks == null ? 0 : mTracks.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemName;
        public TextView itemDescription;
        public TextView itemThetaOne;
        public TextView itemThetaTwo;
        public TextView itemThetaThree;
        public TextView itemTime;
        public ImageView itemPlay;

        public ViewHolder(View v) {
            super(v);
            this.itemName = v.findViewById(R.id.item_name);
            this.itemDescription = v.findViewById(R.id.item_description);
            this.itemThetaOne = v.findViewById(R.id.item_theta_one);
            this.itemThetaTwo = v.findViewById(R.id.item_theta_two);
            this.itemThetaThree = v.findViewById(R.id.item_theta_three);
            this.itemTime = v.findViewById(R.id.item_time);
            this.itemPlay = v.findViewById(R.id.item_play);
        }
    }

    /**
     * Called with elapsed ms; only the current row is redrawn.
     */
    public void upDataPostion(int s) {
        playPostion = s;
        notifyItemChanged(currentPlayPostion);
    }

    public void upDataDuration(int duration) {
        this.duration = duration;
        notifyItemChanged(currentPlayPostion);
    }

    /**
     * Stores the duration and redraws every row, so each row shows the play icon once nothing is
     * playing.
     */
    public void upDataComp(int duration) {
        this.duration = duration;
        Log.e("upDataComp", "===duration====" + duration);
        notifyItemChanged(11);
        notifyDataSetChanged();
    }

}
