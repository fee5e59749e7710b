/*
 * Tests the music card of HomeActivity against a StubServer. The create listener collects every
 * MediaPlayer the app makes, and player() reads the newest, so each check looks at whichever
 * player is current. The first test drives play, pause, seeking, automatic advance through three
 * tracks back to the first, a pick from the playlist sheet, and destroy. The second answers the
 * playlist with an empty object and the song lookup with a 500, then checks that the card asks for
 * the playlist once and closes the shared loading dialog.
 */
package com.ralverel.tools.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.ralverel.tools.R;
import com.ralverel.tools.utils.Utils;
import com.wan.stub.MediaRoutes;
import com.wan.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MusicCardTest {
    StubServer s;
    /**
     * Filled in creation order by the create listener; player() throws until at least one player
     * exists.
     */
    final List<MediaPlayer> players = new ArrayList<>();
    HomeActivity a;

    @After
    public void stop() {
        s.stop();
    }

    ShadowMediaPlayer player() {
        return shadowOf(players.get(players.size() - 1));
    }

    /** Waits until the card plays the track, shows its name and the pause icon. */
    void playing(String id, String name) throws Exception {
        // The expected URL is wrapped the same way as the app's source, so equality proves the
        // right track is loaded.
        DataSource track = DataSource.toDataSource(s.base() + "/media/audio/" + id + ".wav");
        Stub.waitFor(() -> player().getState() == State.STARTED && track.equals(player().getDataSource()));
        assertEquals(name, ((TextView) a.findViewById(R.id.musicName)).getText().toString());
        assertEquals(R.drawable.ic_music_pause, icon());
    }

    int icon() {
        return shadowOf(((ImageView) a.findViewById(R.id.musicPlayIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesSeeksAdvancesAndWraps() throws Exception {
        s = Stub.start();
        // Every source reports a 1000 ms duration with no preparation delay, which is why the seek
        // bar's max is 1000 and why 1000 ms of looper time finishes a track.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        a = home.get();
        Stub.waitFor(() -> ((TextView) a.findViewById(R.id.musicName)).getText().toString().equals("晨光"));
        assertEquals("林间", ((TextView) a.findViewById(R.id.musicArtist)).getText().toString());
        // The first track is shown but not prepared, so the player stays IDLE until the first play
        // click.
        assertEquals(State.IDLE, player().getState());

        a.findViewById(R.id.musicPlay).performClick();
        playing("228908", "晨光");
        a.findViewById(R.id.musicPlay).performClick();
        assertEquals(State.PAUSED, player().getState());
        assertEquals(R.drawable.ic_music_play, icon());
        a.findViewById(R.id.musicPlay).performClick();
        assertEquals(State.STARTED, player().getState());

        SeekBar bar = a.findViewById(R.id.musicSeekbar);
        assertEquals(1000, bar.getMax());
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // Imitates a drag to 600 between start and stop of tracking; after 300 ms the player is at
        // 600 or later and the bar has moved past 600, so the bar follows the player.
        l.onStartTrackingTouch(bar);
        bar.setProgress(600);
        l.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(players.get(players.size() - 1).getCurrentPosition() >= 600);
        assertTrue(bar.getProgress() > 600);

        // Each 1000 ms idle ends the current track; the third step returns to 228908, so the list
        // wraps after its last track.
        String[][] next = {{"440616", "海风"}, {"94239", "夜曲"}, {"228908", "晨光"}};
        for (String[] t : next) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            playing(t[0], t[1]);
        }

        a.findViewById(R.id.musicList).performClick();
        Dialog sheet = Stub.sheet();
        assertEquals("轻音乐精选", ((AppCompatTextView) sheet.findViewById(R.id.title)).getText().toString());
        // Row 1 of the sheet is 440616, which must start playing at once.
        Stub.tapRow(sheet.findViewById(R.id.recyclerView), 1);
        playing("440616", "海风");
        home.destroy(); // leaving frees the player
        assertEquals(State.END, player().getState());
    }

    @Test
    public void aBadPlaylistIsAskedForOnceAndABadSongClosesTheLoadingDialog() throws Exception {
        s = Stub.start();
        AtomicInteger asked = new AtomicInteger();
        // Counts each playlist request and answers with an empty object.
        s.route("nplserver.kuwo.cn", "/pl.svc", req -> {
            asked.incrementAndGet();
            return StubServer.Resp.json("{}");
        });
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Stub.waitFor(() -> asked.get() > 0);
        for (int i = 0; i < 20; i++) { // time for more requests, if any follow
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one request after about a second more of idling, so an empty answer is not asked
        // for again.
        assertEquals(1, asked.get());
        // No track came from the empty playlist, so the player never left IDLE.
        assertEquals(State.IDLE, player().getState());

        MediaRoutes.register(s); // the playlist again, but no song info
        // The song lookup fails with a 500; the dialog must still close after the row tap.
        s.route("m.kuwo.cn", "/newh5/singles/songinfoandlrc", req -> StubServer.Resp.status(500, "down"));
        a.findViewById(R.id.musicList).performClick();
        Stub.tapRow(Stub.sheet().findViewById(R.id.recyclerView), 1);
        Stub.waitFor(() -> !Utils.loadDialog.isShowing());
    }
}
