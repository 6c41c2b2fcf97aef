/*
 * Plays a named asset file through a single static MediaPlayer, driven by start intents that carry
 * a state code and a file name, and reports progress to the rest of the app by broadcasts.
 * onStartCommand routes each intent to play, pause, stop or resume. play() loads the asset,
 * broadcasts its duration, and starts a thread running run(), which broadcasts the position once a
 * second. The player, pause flag, saved position and progress thread are static, so the static
 * helpers act on whichever player the latest onCreate built. onDestroy releases and nulls that
 * player, and completion stops it and broadcasts a completion action.
 */
package com.lanbetra.chakraopen;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable {
    /**
     * Shared by the service and its static helpers; null before onCreate and after onDestroy,
     * which the static methods check for.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Set only by pause() and cleared by play() and start(); it separates a paused player from a
     * stopped or finished one, since all of them report not playing.
     */
    private static boolean isPause = false;
    /**
     * Position in ms saved by pause() and sought back to by start().
     */
    private static int current;
    /**
     * Private and never reassigned, so play() always turns looping off.
     */
    private static boolean isLoop = false;
    /**
     * Static so that each play() can interrupt the reporter thread left by the previous track.
     */
    private static Thread progressThread;
    public static String PLAY_STATE = "play_state";
    public static String PLAY_FILE = "play_file";
    /**
     * Default state when an intent lacks PLAY_STATE, so an intent carrying only PLAY_FILE plays
     * that file.
     */
    public static int PLAY_PLAY = 0;
    public static int PLAY_PAUSE = 1;
    public static int PLAY_START = 2;
    public static int PLAY_STOP = 3;
    private int MSG;
    private AssetManager assetManager;
    private String playFile;
    /**
     * Length in ms of the current track; it also bounds the loop in run().
     */
    private int duration;
    private String TAG = "PlayerService";
    /**
     * The ACTION_INTENT_* strings are extra keys and the ACTION_MEDIAPLAY_* strings are broadcast
     * actions; completion uses one string for both.
     */
    public static final String ACTION_INTENT_POSTION = "postion";
    public static final String ACTION_INTENT_DURATION = "duration";
    public static final String ACTION_INTENT_COMPLETION = "completion";
    public static final String ACTION_MEDIAPLAY_POSTION = "currentPostion";
    public static final String ACTION_MEDIAPLAY_DURATION = "currenturation";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new PlayerBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Releases a player left in the static field by an earlier instance, so only one native
        // player exists at a time.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent; there is no command to act on.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }
        MSG = intent.getIntExtra(PLAY_STATE, PLAY_PLAY);
        playFile = intent.getStringExtra(PLAY_FILE);
        if (MSG == PLAY_STOP) {   //检测当前的操作 。播放、暂停、停止
            stop();
        } else if (MSG == PLAY_PLAY) {
            play(playFile);
        } else if (MSG == PLAY_PAUSE) {
            pause();
        } else if (MSG == PLAY_START) {
            // Resume is honoured only after a pause, so a START following a stop or a completion
            // does nothing.
            if (isPause) {
                start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void play(String playFile) {
        try {
            // Returns the player to idle so a new data source can be set, even if a track is
            // playing.
            mediaPlayer.reset();
            Log.e(TAG, "======playFile=======" + playFile);
            if (assetManager == null) {
                assetManager = getAssets();
            }
            // openFd can only open assets stored uncompressed; a missing or compressed asset
            // throws IOException.
            AssetFileDescriptor fileDescriptor = assetManager.openFd(playFile);
            // Offset and length are needed because the descriptor spans the whole package file,
            // not just this asset.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            // Synchronous prepare, so getDuration below already returns the real length.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(isLoop);
            isPause = false;
            duration = mediaPlayer.getDuration();
            Log.e(TAG, "========name===========" + playFile);
            Log.e(TAG, "======duration========" + duration);

            Intent mIntent = new Intent(ACTION_MEDIAPLAY_DURATION);
            mIntent.putExtra(ACTION_INTENT_DURATION, duration);
            sendBroadcast(mIntent);

            // Progress is reported from a separate thread, so play() returns right after the
            // duration broadcast. The previous track's thread is stopped first.
            if (progressThread != null) {
                progressThread.interrupt();
            }
            progressThread = new Thread(this);
            progressThread.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "======IOException==" + e.getMessage());
        }
    }

    /**
     * Wakes once a second and broadcasts the position while playing. While not playing, the
     * position falls back to 0 and nothing is sent. The loop also ends once the player is
     * released or the next track's thread takes over.
     */
    public void run() {
        int mCurrentPosition = 0;
        // Ends when a read position reaches duration or the player is released. A pause resets the
        // position to 0, so a paused track keeps this thread alive until it is interrupted.
        while (mediaPlayer != null && mCurrentPosition < duration) {
            try {
                Thread.sleep(1000);
                // Checked again after the sleep because onDestroy may have nulled the field in the
                // meantime.
                if (mediaPlayer != null) {
                    if (isPlaying()) {
                        mCurrentPosition = mediaPlayer.getCurrentPosition();
                        Intent mIntent = new Intent(ACTION_MEDIAPLAY_POSTION);
                        mIntent.putExtra(ACTION_INTENT_POSTION, mCurrentPosition);
                        mIntent.putExtra(ACTION_INTENT_DURATION, duration);
                        sendBroadcast(mIntent);

                    } else {
                        mCurrentPosition = 0;
                    }
                }
            } catch (InterruptedException e) {
                // play() interrupts this thread when a new track starts, which ends it at once.
                return;
            }
        }
    }

    /**
     * The current position in ms, or 0 when not playing.
     */
    public int getCurrentPosition() {
        return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public static boolean isPlaying() {
        boolean result = false;
        if (mediaPlayer != null) {
            try {
                // isPlaying throws in some player states; that case is reported as not playing.
                result = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
            }
        }
        return result;
    }

    public static boolean isPause() {
        return mediaPlayer != null && !mediaPlayer.isPlaying() && isPause;
    }

    public static boolean isPlayLoop() {
        return mediaPlayer != null && mediaPlayer.isLooping();
    }

    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    public static void pause() {
        // Acts only while playing, so a second pause does not overwrite the saved position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            current = mediaPlayer.getCurrentPosition(); //当前的播放点
            isPause = true;
        }
    }

    public static void start() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && isPause) {
            mediaPlayer.seekTo(current);  //将点移到 播放点开始播放
            mediaPlayer.start();
            isPause = false;
        }
    }

    public static void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Nulling the field also ends the progress loop on its next check.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        System.out.println("PlayerService Ondestory");
    }

    public void onCompletion(MediaPlayer mp) {
        // isPause stays false here, so later START intents are ignored until a new PLAY.
        mediaPlayer.stop();
        Intent mIntent = new Intent(ACTION_INTENT_COMPLETION);
        mIntent.putExtra(ACTION_INTENT_COMPLETION, ACTION_INTENT_COMPLETION);
        sendBroadcast(mIntent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, which stops the
        // player and sends the completion broadcast.
        return false;
    }

}
