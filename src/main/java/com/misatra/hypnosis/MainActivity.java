/*
 * Runs a full-screen activity that moves between a start menu (0), a grid of choices (1) and a
 * playback screen (2) by toggling the visibility of menu, choose_layout and inner_layout. Every
 * screen change goes through showScreen, which counts the change for ads and posts the switch to
 * one shared Handler. Playback loads a raw GIF chosen by index into the GifImageView and starts
 * one of four looping sounds at random. Returning to the start pauses the sounds and stops the
 * animation. The sound players are released in onDestroy.
 */
package com.misatra.hypnosis;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.felipecsl.gifimageview.library.GifImageView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private GAdv adv;
    private byte[] byteImg;
    private GifImageView gifImageView;
    private int displayH;
    private int displayW;
    private Runnable run;
    private SFun sFun;
    private int countGames = 0;
    private int choose = 1;
    private ArrayList<MediaPlayer> soundList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and window features must be requested before any content is set, so this runs
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // GAdv looks up the banner view, so it is built only after setContentView has inflated the
        // layout.
        adv = new GAdv(this);
        sFun = new SFun(this);
        setSizes();
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Tiles are found by name, choose1 to choose9; finalI gives each listener its own index,
        // so the choose3 tile calls setChoose(3).
        for (int i = 1; i<=9; i++){
            int chooseId = getResources().getIdentifier("choose"+i, "id", getPackageName());
            final int finalI = i;
            findViewById(chooseId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoose(finalI);
                }
            });
        }

        // The four players stay prepared for the activity's lifetime and loop, so a started track
        // repeats until stopMusic pauses it.
        soundList.add(MediaPlayer.create(this, R.raw.s1));
        soundList.get(soundList.size() - 1).setLooping(true);
        soundList.add(MediaPlayer.create(this, R.raw.s2));
        soundList.get(soundList.size() - 1).setLooping(true);
        soundList.add(MediaPlayer.create(this, R.raw.s3));
        soundList.get(soundList.size() - 1).setLooping(true);
        soundList.add(MediaPlayer.create(this, R.raw.s4));
        soundList.get(soundList.size() - 1).setLooping(true);


        gifImageView = findViewById(R.id.gif_image);


    }

    /**
     * Each button is half the screen width, with its height scaled by its drawable's aspect ratio.
     * For example, a 1080-pixel-wide screen and a 400x200 image give 540 by 270.
     */
    private void setSizes() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.displayH = displaymetrics.heightPixels;
        this.displayW = displaymetrics.widthPixels;
        BitmapDrawable bd1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button1_0);
        // The float cast avoids integer division, which would give 0 for any image wider than it
        // is tall.
        float ratio1 = (float)bd1.getBitmap().getHeight() / bd1.getBitmap().getWidth();
        BitmapDrawable bd2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button2_0);
        float ratio2 = (float)bd2.getBitmap().getHeight() / bd2.getBitmap().getWidth();
        findViewById(R.id.button1_start).getLayoutParams().width = (int)(displayW * 0.5);
        findViewById(R.id.button1_start).getLayoutParams().height = (int)(displayW * 0.5 * ratio1);
        findViewById(R.id.button2_more).getLayoutParams().width = (int)(displayW * 0.5);
        findViewById(R.id.button2_more).getLayoutParams().height = (int)(displayW * 0.5 * ratio2);

    }

    /**
     * Stores the index that showPlay reads, then switches to the playback screen.
     */
    private void setChoose(int ch) {
        choose = ch;
        showScreen(2);
    }

    /**
     * nextInt(size) picks an index from 0 to 3 here. seekTo(0) restarts a track paused earlier
     * instead of resuming it midway.
     */
    private void startMusic() {
        Random r = new Random();
        int snum = r.nextInt(soundList.size());
        if (soundList.get(snum) != null) {
            soundList.get(snum).seekTo(0);
            soundList.get(snum).start();
        }

    }

    /**
     * Uses pause rather than stop so the players stay prepared and startMusic can start them
     * again. Only players that are playing are touched.
     */
    private void stopMusic() {

        for (int i = 0; i < soundList.size(); i++) {
            if (soundList.get(i) != null && soundList.get(i).isPlaying()) {
                soundList.get(i).pause();
            }
        }

    }


    /**
     * Takes a View so it fits the click-handler signature, and moves to the choice screen.
     */
    public void startGame(View v) {
        showScreen(1);
    }

    private Handler hdl = new Handler();

    /**
     * Clearing hdl drops any pending screen switch and any queued first-frame visibility post, so
     * only the latest request takes effect. A value outside 0 to 2 switches nothing but still
     * counts toward ads.
     */
    private void showScreen(final int screen) {
        showAd();
        hdl.removeCallbacksAndMessages(null);
        run = new Runnable() {
            @Override
            public void run() {
                switch (screen) {
                    case 0:
                        showStart();
                        break;
                    case 1:
                        showSelect();
                        break;
                    case 2:
                        showPlay();
                        break;
                    default:
                        break;
                }
            }
        };
        hdl.post(run);
    }


    private void showSelect() {

        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);

    }

    private void showPlay() {
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.inner_layout).setVisibility(View.VISIBLE);
        // The GIF is looked up by name, so choice 4 reads the raw resource choose4.
        int chooseIdBack = getResources().getIdentifier("choose"+choose, "raw", getPackageName());
        byteImg = SFun.readRawByteArray(getResources(), chooseIdBack);

        gifImageView.setBytes(byteImg);
        gifImageView.startAnimation();


        startMusic();
        // Resetting cnt lets the new listener reveal the view on the first frame of this
        // animation; until then the view stays invisible.
        cnt = 0;
        gifImageView.setOnFrameAvailable(new GifImageView.OnFrameAvailable() {
            @Override
            public Bitmap onFrameAvailable(Bitmap bitmap) {
                cnt++;
                // show the view only once the first frame has been decoded
                if (cnt == 1) {
                    // Posted to hdl, which was created on the main thread with the activity, so
                    // the visibility change runs there.
                    hdl.post(new Runnable() {
                        @Override
                        public void run() {
                            gifImageView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Returns the frame unchanged.
                return bitmap;
            }
        });



    }

    /**
     * Counts frames delivered since the last showPlay.
     */
    int cnt = 0;

    private void showStart() {

        // requestLayout and invalidate make the menu measure and draw again as it reappears.
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
        findViewById(R.id.menu).requestLayout();
        findViewById(R.id.menu).invalidate();

        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.inner_layout).setVisibility(View.INVISIBLE);
        stopMusic();
        if (gifImageView.isAnimating()) {
            gifImageView.stopAnimation();
        }

        gifImageView.setVisibility(View.INVISIBLE);

    }

    // an interstitial is shown on every second screen change
    private void showAd() {

        // countGames starts at 0, so the first change shows no ad and every second change after
        // that does (counts 1, 3, 5 and so on).
        if (countGames % 2 != 0) {
            adv.showAD(0);
        }
        countGames++;

    }

    public void moreGames(View v) {
        try {
            // Tries the store app's market scheme first. If no app handles it, the
            // ActivityNotFoundException falls back to the web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the sound when the activity leaves the screen. Nothing restarts it on return
        // until the next playback starts a track.
        stopMusic();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player. They must not be used after this.
        for (int i = 0; i < soundList.size(); i++) {
            soundList.get(i).release();
        }
        if (gifImageView.isAnimating()) {
            gifImageView.stopAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // An invisible menu means the choice or playback screen is showing, so back returns to the
        // start screen through showScreen, which also counts toward ads. From the menu, back
        // behaves as usual.
        if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
            showScreen(0);
        } else {
            super.onBackPressed();
        }
    }
}
