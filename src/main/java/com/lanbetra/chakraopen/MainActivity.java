/*
 * Builds the track list from four parallel string-array resources, shows it in a RecyclerView
 * through TrackAdapter, and forwards PlayerService's duration, position and completion broadcasts
 * to that adapter. PlayerCenter is given a context first, before the list exists, so taps on the
 * list can send commands. The receiver is registered only after the adapter is assigned and is
 * unregistered in onDestroy.
 */
package com.lanbetra.chakraopen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanbetra.chakraopen.db.TrackEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tracks and passes PlayerService's broadcasts on to the list.
 */
public class MainActivity extends Activity {
    /**
     * Assigned in onCreate before the receiver is registered, so onReceive never finds it null.
     */
    private TrackAdapter adapter;

    /**
     * Handles exactly the three actions added to the filter in onCreate; any other action is
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PlayerService.ACTION_MEDIAPLAY_DURATION.equals(action)) {
                // A missing extra is read as 0, which the adapter receives like a real value.
                adapter.upDataDuration(intent.getIntExtra(PlayerService.ACTION_INTENT_DURATION, 0));
            } else if (PlayerService.ACTION_MEDIAPLAY_POSTION.equals(action)) {
                adapter.upDataPostion(intent.getIntExtra(PlayerService.ACTION_INTENT_POSTION, 0));
            } else if (PlayerService.ACTION_INTENT_COMPLETION.equals(action)) {
                // Completion carries no value; 0 is always passed, whatever extras the intent
                // holds.
                adapter.upDataComp(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any row can send a command, because PlayerCenter.send uses the context
        // stored here.
        PlayerCenter.getInstance().init(this);

        Resources res = getResources();
        // Entry i of each array describes the same track; ids sets the count, so a shorter array
        // would throw ArrayIndexOutOfBoundsException.
        String[] ids = res.getStringArray(R.array.track_ids);
        String[] names = res.getStringArray(R.array.track_names);
        String[] describes = res.getStringArray(R.array.track_describes);
        String[] waves = res.getStringArray(R.array.track_waves);
        List<TrackEntity> tracks = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            TrackEntity track = new TrackEntity();
            track.setTrackId(ids[i]);
            track.setTrackName(names[i]);
            track.setTrackDescribe(describes[i]);
            track.setTrackWave(waves[i]);
            tracks.add(track);
        }

        // Created in code as the content view's only child, which is how the tests locate it.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TrackAdapter(tracks, this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        IntentFilter filter = new IntentFilter(PlayerService.ACTION_MEDIAPLAY_DURATION);
        filter.addAction(PlayerService.ACTION_MEDIAPLAY_POSTION);
        filter.addAction(PlayerService.ACTION_INTENT_COMPLETION);
        // Registered after setContentView, once the adapter is set, so an early broadcast still
        // has a target.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; skipping it leaks the receiver once the
        // activity is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
