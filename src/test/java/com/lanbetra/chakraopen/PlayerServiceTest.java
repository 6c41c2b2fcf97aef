/*
 * Tests PlayerService directly, sending start-command intents through one ServiceController. Each
 * intent carries PLAY_STATE and PLAY_FILE extras. Media reports a 60 s length, and the create
 * listener keeps the shadow of the player created last. The tests check the static isPlaying()
 * flag, read the position through the binder, and watch both broadcasts and threads running a
 * PlayerService run method.
 */
package com.lanbetra.chakraopen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private ServiceController<PlayerService> service;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each new player overwrites this field, so after two plays it holds the second player's
        // shadow.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private Intent command(int state) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerService.class)
                .putExtra(PlayerService.PLAY_STATE, state).putExtra(PlayerService.PLAY_FILE, "rootfree.mp3");
    }

    private void send(Intent intent) {
        // Every send reuses start id 1. What the service does depends only on the intent extras.
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void fileAlonePlaysAndStopStopsIt() {
        // An intent with a file but no state still starts playback.
        send(new Intent().putExtra(PlayerService.PLAY_FILE, "rootfree.mp3"));
        assertTrue(PlayerService.isPlaying());
        // A null intent returns 0 and leaves playback running.
        assertEquals(0, service.get().onStartCommand(null, 0, 2));
        assertTrue(PlayerService.isPlaying());
        send(command(PlayerService.PLAY_STOP));
        assertFalse(PlayerService.isPlaying());
    }

    @Test
    public void startWithoutPauseIsIgnored() {
        send(command(PlayerService.PLAY_PLAY));
        send(command(PlayerService.PLAY_STOP));
        // ASSERT makes invalid-state calls on the player fail. A PLAY_START after a stop with no
        // pause must leave the player untouched in STOPPED.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        send(command(PlayerService.PLAY_START));
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
    }

    @Test
    public void boundCallerReadsThePosition() {
        send(command(PlayerService.PLAY_PLAY));
        PlayerService bound = ((PlayerService.PlayerBinder) service.get().onBind(command(PlayerService.PLAY_PLAY))).getService();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 3 s of looper time gives exactly 3000 ms from the shadow player.
        assertEquals(3000, bound.getCurrentPosition());
        send(command(PlayerService.PLAY_PAUSE));
        // After a pause, the bound caller reads 0.
        assertEquals(0, bound.getCurrentPosition());
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Counts live threads whose stack holds a run frame of PlayerService.
     */
    private static long progressThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(PlayerService.class.getName()) && frame.getMethodName().equals("run"))).count();
    }

    @Test
    public void onlyTheNewTrackReportsProgressWithItsDuration() throws InterruptedException {
        send(command(PlayerService.PLAY_PLAY));
        send(command(PlayerService.PLAY_PLAY));
        // Waits up to 30 × 100 ms = 3 s for two things: the last broadcast must be a position
        // update, and only one such thread may be left, since the first play's thread has to end.
        for (int i = 0; i < 30 && !(PlayerService.ACTION_MEDIAPLAY_POSTION.equals(lastBroadcast().getAction()) && progressThreads() == 1); i++) {
            Thread.sleep(100);
        }
        // The duration extra must match the 60000 set by the media info provider.
        assertEquals(60000, lastBroadcast().getIntExtra(PlayerService.ACTION_INTENT_DURATION, 0));
        assertEquals(1, progressThreads());
    }
}
