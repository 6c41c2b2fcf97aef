/*
 * Robolectric tests that drive MainActivity's track list and check that tapping a row's play icon
 * sends the right start commands to PlayerService, and that each row's time text and icon follow
 * the player's state. setUp gives every media source a ten-minute length, builds the activity and
 * takes the RecyclerView as the first child of the content view. tap() is the shared path: it
 * clicks, passes every started-service intent to one lazily built ServiceController, then idles
 * the main looper so UI updates land. tearDown destroys the service before the activity.
 */
package com.lanbetra.chakraopen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class MainActivityTest {
    /**
     * 10 × 60 × 1000 = 600000 ms, which the time text shows as "10:00" once a track has been
     * handed to the player.
     */
    private static final int DURATION = 10 * 60 * 1000;
    private ActivityController<MainActivity> activity;
    private RecyclerView list;
    private ServiceController<PlayerService> service;
    /**
     * Shared across every tap in a test, so each startCommand gets a new, increasing id (1, 2,
     * 3…).
     */
    private int startId;

    @Before
    public void setUp() {
        // Every data source reports this length. A playing row therefore reads "/ 10:00", unlike
        // the lengths listed before playback.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Relies on the RecyclerView being the first content child. Any other layout makes this
        // cast fail.
        list = (RecyclerView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        // Runs posted work so the view holders are bound before any row is read.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        activity.destroy();
    }

    private TrackAdapter.ViewHolder row(int position) {
        // Gives null for a position that is not laid out. The h1500dp qualifier makes the screen
        // tall enough for all eight rows.
        return (TrackAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the row's play icon and hands each intent that it sends to the one PlayerService, as the system does. */
    private List<Intent> tap(int position) {
        row(position).itemPlay.performClick();
        List<Intent> sent = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity.get().getApplication()).getNextStartedService()) != null) {
            sent.add(intent);
            // The controller is built once, from the first intent. Later intents reach the same
            // instance, so service state carries from tap to tap within a test.
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Lets UI updates posted while handling the commands run before the caller asserts.
        shadowOf(getMainLooper()).idle();
        return sent;
    }

    private static void assertCommand(Intent intent, int state, String file) {
        assertEquals(state, intent.getIntExtra(PlayerService.PLAY_STATE, -1));
        assertEquals(file, intent.getStringExtra(PlayerService.PLAY_FILE));
    }

    private int icon(int position) {
        // The resource id the icon drawable was created from tells the play icon apart from the
        // pause icon.
        return shadowOf(row(position).itemPlay.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheTracks() {
        String[] names = activity.get().getResources().getStringArray(R.array.track_names);
        String[] describes = activity.get().getResources().getStringArray(R.array.track_describes);
        String[] waves = activity.get().getResources().getStringArray(R.array.track_waves);
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i], row(i).itemName.getText().toString());
            assertEquals(describes[i], row(i).itemDescription.getText().toString());
            assertEquals(waves[i], row(i).itemThetaOne.getText().toString());
            // Before anything plays, row 0 shows 15:00 and the others 01:00. These come from the
            // list's own data, not from the 10-minute media length.
            assertEquals(i == 0 ? "00:00 / 15:00" : "00:00 / 01:00", row(i).itemTime.getText().toString());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row(i).itemThetaThree.getVisibility());
        }
    }

    @Test
    public void tapPlaysTheRowsFile() {
        List<Intent> sent = tap(0);
        assertEquals(1, sent.size());
        assertCommand(sent.get(0), PlayerService.PLAY_PLAY, "session_bn.mp3");
        assertTrue(PlayerService.isPlaying());
        assertEquals("00:00 / 10:00", row(0).itemTime.getText().toString());
        assertEquals(R.mipmap.icon_play_pause, icon(0));
    }

    @Test
    public void tapOnAnotherRowSwitchesTrack() {
        tap(0);
        List<Intent> sent = tap(1);
        // Switching rows sends two commands: a stop without a file, then a play with the new row's
        // file.
        assertEquals(2, sent.size());
        assertCommand(sent.get(0), PlayerService.PLAY_STOP, null);
        assertCommand(sent.get(1), PlayerService.PLAY_PLAY, "rootfree.mp3");
        assertTrue(PlayerService.isPlaying());
        assertEquals("00:00 / 10:00", row(1).itemTime.getText().toString());
        assertEquals(R.mipmap.icon_play_pause, icon(1));
    }

    @Test
    public void progressReachesThePlayingRow() throws InterruptedException {
        tap(0);
        // Progress comes from a service thread, so the test polls in real time. It waits up to 50
        // × 100 ms = 5 s and idles the looper each round to deliver posted updates.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 50 && !"00:05 / 10:00".equals(row(0).itemTime.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("00:05 / 10:00", row(0).itemTime.getText().toString());
    }

    @Test
    public void tapPausesAndResumes() {
        tap(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This is the position after 3 s of looper time.
        int pausedAt = service.get().getCurrentPosition();
        assertCommand(tap(1).get(0), PlayerService.PLAY_PAUSE, null);
        assertFalse(PlayerService.isPlaying());
        assertEquals(R.mipmap.icon_play_play, icon(1));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertCommand(tap(1).get(0), PlayerService.PLAY_START, null);
        assertTrue(PlayerService.isPlaying());
        int resumedAt = service.get().getCurrentPosition();
        // The 2 s idled while paused must not count. Resuming carries on from pausedAt, so
        // resumedAt stays below pausedAt + 2000.
        assertTrue(resumedAt >= pausedAt && resumedAt < pausedAt + 2000);
    }

    @Test
    public void completionTurnsEveryIconBackToPlay() {
        tap(0);
        // Idling for the full length lets the shadow player reach completion.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertFalse(PlayerService.isPlaying());
        for (int i = 0; i < 8; i++) {
            assertEquals(R.mipmap.icon_play_play, icon(i));
        }
    }

    @Test
    public void resumedTrackPlaysAgainAfterItEnds() {
        tap(1); // play
        tap(1); // pause
        tap(1); // resume
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        // After the resumed track ends, tapping the same row sends a fresh PLAY_PLAY with the
        // file, not a pause or start.
        List<Intent> sent = tap(1);
        assertCommand(sent.get(0), PlayerService.PLAY_PLAY, "rootfree.mp3");
        assertTrue(PlayerService.isPlaying());
    }
}
