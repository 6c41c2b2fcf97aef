/*
 * A lazily created singleton turns list commands into start intents for PlayerService, each
 * carrying a state code and a file name. isPlaying and isPause read PlayerService's static state
 * directly, without an intent. init must be called before any command, or send fails on a null
 * context.
 */
package com.lanbetra.chakraopen;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the list's commands to PlayerService as start intents and reads its static state.
 */
public class PlayerCenter {
    private static PlayerCenter instance;
    private Context mContext;

    public static PlayerCenter getInstance() {
        if (instance == null) {
            instance = new PlayerCenter();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context so the long-lived singleton does not hold an activity.
        mContext = context.getApplicationContext();
    }

    public boolean isPlaying() {
        return PlayerService.isPlaying();
    }

    public boolean isPause() {
        return PlayerService.isPause();
    }

    public void startService(String file) {
        send(PlayerService.PLAY_PLAY, file);
    }

    public void pause() {
        send(PlayerService.PLAY_PAUSE, null);
    }

    public void start() {
        send(PlayerService.PLAY_START, null);
    }

    public void stopMusic() {
        send(PlayerService.PLAY_STOP, null);
    }

    /**
     * Both extras are always put; for pause, start and stop the file extra is present but null.
     */
    private void send(int state, String file) {
        Intent intent = new Intent(mContext, PlayerService.class);
        intent.putExtra(PlayerService.PLAY_STATE, state);
        intent.putExtra(PlayerService.PLAY_FILE, file);
        mContext.startService(intent);
    }
}
