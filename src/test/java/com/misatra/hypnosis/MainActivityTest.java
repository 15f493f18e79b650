/*
 * Drives MainActivity under Robolectric through its menu, spiral grid, playback, back navigation,
 * store link, ads and lifecycle. Each test starts from a freshly set-up activity, and every click
 * or back press is followed by idling the main looper so that posted work has run before anything
 * is checked. Private state (soundList, adv) is read by reflection. play() polls until the GIF
 * view shows a frame, because GifImageView decodes on its own thread and posts frames back to the
 * view. The @After step stops that thread so it cannot outlive the test.
 */
package com.misatra.hypnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GifImageView gif;

    @Before
    public void launch() {
        // The host's media framework knows every track, as a phone's would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.misatra.hypnosis");
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // views are attached and laid out before any test reads sizes.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        gif = activity.findViewById(R.id.gif_image);
    }

    /**
     * Ends the GIF view's decode-and-post thread, which otherwise keeps looping frames after the
     * test has finished.
     */
    @After
    public void stopAnimation() {
        gif.stopAnimation();
    }

    private void idle() {
        // Runs everything queued on the paused main looper, including the frames the GIF thread
        // has posted to the view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Reads a private field declared on MainActivity itself; a wrong name throws
     * NoSuchFieldException and fails the test.
     */
    private Object field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    @SuppressWarnings("unchecked")
    private int playingTracks() throws Exception {
        int playing = 0;
        // The cast to a List of MediaPlayer is unchecked, so a wrong element type fails only here,
        // when an element is used.
        for (MediaPlayer player : (List<MediaPlayer>) field("soundList")) {
            playing += player.isPlaying() ? 1 : 0;
        }
        return playing;
    }

    // Plays a spiral and returns the colour that the GIF view shows once visible.
    private int play(int chooseId) throws Exception {
        click(R.id.button1_start);
        click(chooseId);
        // Polls up to 500 times at 10 ms, about 5 s, because the frame is decoded on another
        // thread and reaches the view only through a post that idle() runs.
        for (int i = 0; i < 500 && (gif.getVisibility() != View.VISIBLE || gif.getDrawable() == null); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, gif.getVisibility());
        // Callers compare pixel (0,0) of the shown bitmap against two accepted values to tell
        // which spiral is playing.
        return ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void launchShowsMenuWithHalfWidthButtons() {
        assertEquals(View.VISIBLE, visibility(R.id.menu));
        assertEquals(View.INVISIBLE, visibility(R.id.choose_layout));
        // Example: a 480-pixel-wide display must give buttons 240 wide and 120 high.
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        for (int id : new int[] {R.id.button1_start, R.id.button2_more}) {
            View button = activity.findViewById(id);
            assertEquals(half, button.getWidth());
            assertEquals(half / 2, button.getHeight());
        }
    }

    @Test
    public void startShowsSelectionGrid() {
        click(R.id.button1_start);
        assertEquals(View.INVISIBLE, visibility(R.id.menu));
        assertEquals(View.VISIBLE, visibility(R.id.choose_layout));
    }

    @Test
    public void choosingSpiralPlaysItsGifWithOneTrack() throws Exception {
        int colour = play(R.id.choose3);
        assertEquals(View.VISIBLE, visibility(R.id.inner_layout));
        assertEquals(View.INVISIBLE, visibility(R.id.choose_layout));
        // The hex string is the assertion message, so a failure reports the colour actually seen.
        assertTrue(Integer.toHexString(colour), colour == 0xFFFFFF00 || colour == 0xFF999900);
        assertEquals(1, playingTracks());
    }

    @Test
    public void backReturnsToMenuThenLeaves() throws Exception {
        play(R.id.choose3);
        // The first back press from playback must return to the menu, stop the GIF and leave no
        // track playing; the second must finish the activity.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.menu));
        assertEquals(View.INVISIBLE, visibility(R.id.inner_layout));
        assertEquals(View.INVISIBLE, gif.getVisibility());
        assertFalse(gif.isAnimating());
        assertEquals(0, playingTracks());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextPlaybackShowsTheNewSpiralAgain() throws Exception {
        play(R.id.choose3);
        activity.onBackPressed();
        idle();
        int colour = play(R.id.choose7);
        assertTrue(Integer.toHexString(colour), colour == 0xFF0000FF || colour == 0xFF000099);
    }

    @Test
    public void moreGamesOpensStoreSearchOrElseTheWeb() {
        // With checkActivities(true), startActivity throws for an intent nothing resolves, so the
        // activity has to pick an intent that does resolve.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // Only the web URL resolves yet, so the click must start it; once the market URL also
        // resolves, the next click must prefer the market one.
        click(R.id.button2_more);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        click(R.id.button2_more);
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void interstitialOnEverySecondScreenChangeAndBannerRequested() throws Exception {
        InterstitialAd interstitial = ((GAdv) field("adv")).interstitial;
        // Trace of the counts below: start gives 0 shows, choosing a spiral 1, back still 1, start
        // again 2, so an ad shows on every second screen change.
        click(R.id.button1_start);
        assertEquals(0, interstitial.getTimesShown());
        click(R.id.choose3);
        assertEquals(1, interstitial.getTimesShown());
        activity.onBackPressed();
        assertEquals(1, interstitial.getTimesShown());
        click(R.id.button1_start);
        assertEquals(2, interstitial.getTimesShown());
        // show() clears loaded, so this holds only if the activity loads a new ad after each
        // close.
        assertTrue(interstitial.isLoaded());
        AdView banner = activity.findViewById(R.id.adv_bottom);
        // The banner must be requested with exactly the resource's test device ids, in the same
        // order.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.devices_id)),
                banner.getAdRequest().getTestDevices());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void stopPausesTheTrackAndDestroyReleasesAll() throws Exception {
        play(R.id.choose3);
        // Pause then stop must leave no track playing; destroy must then stop the GIF and release
        // every player, which puts each shadow into END.
        controller.pause().stop();
        assertEquals(0, playingTracks());
        controller.destroy();
        assertFalse(gif.isAnimating());
        for (MediaPlayer player : (List<MediaPlayer>) field("soundList")) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }
}
