/*
 * Launch screen that shows a splash fragment first. After at least two seconds from creation it
 * either swaps in the home menu or, if the account manager reports a stored login, opens the
 * dashboard and closes itself. onCreate must set handler and last before init, because
 * showNextView reads both. initScreen runs on that handler, and onDestroy removes it so it cannot
 * fire later. Menu music follows the stored sound setting: it is started in onCreate and onResume,
 * paused in onPause and released in onDestroy. The button handlers play a click sound and open the
 * dashboard or the store.
 */
package net.melvitia.tts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.melvitia.tts.helper.AccountManager;
import net.melvitia.tts.view.screen.MenuFragment;
import net.melvitia.tts.view.screen.SplashFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends FragmentActivity {

    private boolean loaded = false;
    private FragmentManager ftManager;

    /**
     * Login read from the account manager; the empty string means nobody is signed in and chooses
     * the menu over the dashboard.
     */
    private String loginAs = "";

    /**
     * Posted to the handler by showNextView, so the dashboard (signed in) or the home menu opens on
     * the main thread once the splash delay has run out.
     */
    private Runnable initScreen = new Runnable() {
        @Override
        public void run() {
            if (loginAs.equals("")) {
                showView(new MenuFragment());
            } else {
                showDashboard();
            }
        }

    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault("fonts/HelveticaNeueLt.ttf", R.attr.fontPath);
        // Kept in a field for showView, which the delayed initScreen may call well after onCreate
        // has returned.
        ftManager = getSupportFragmentManager();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mainmenu_fragment_layout);
        // Visible at once while init reads the login state and the splash delay runs.
        showView(new SplashFragment());

        // The handler and the start time must exist before init, since showNextView posts to the
        // one and measures against the other.
        handler = new Handler();
        last = System.currentTimeMillis();
        setupMusic();
        init();

    }

    private void init() {

        // get preference login status from exist account
        AccountManager manager = AccountManager.getInstance(this);
        loginAs = manager.getLoginAs(this);

        showNextView();

    }

    private void showNextView() {
        // Example: if init returns 300 ms after onCreate, elapsed is 300 and initScreen runs 1700
        // ms later, so the splash lasts 2000 ms in all. At 2000 ms or more it is posted with no
        // delay.
        long elapsed = System.currentTimeMillis() - last;
        if (elapsed < 2000L) {

            try {
                handler.postDelayed(initScreen, 2000 - elapsed);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            handler.post(initScreen);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Shared copy of the stored sound setting, reread in setupMusic and onResume.
     */
    public static boolean continueMusic = true;
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Records a guest login, then takes the same path as the regular button.
     */
    public void loginAsGuestClick(final View view) {
        AccountManager manager = AccountManager.getInstance(this);
        manager.loginAsGuest(this);
        onButtonRegulerClick(view);
    }

    private void showView(Fragment fragment) {

        FragmentTransaction ft = ftManager.beginTransaction();
        ft.replace(R.id.fragmentPlaceHolder, fragment);
        // initScreen may run after the activity state was saved, when a plain commit would throw
        // IllegalStateException. This commit lets the replace go through, at the cost of it
        // possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * After the click sound, starts the dashboard with login_as set to guest, whichever button led
     * here.
     */
    public void onButtonRegulerClick(final View view) {

        MusicManager.start(getApplicationContext(), MusicManager.MUSIC_KEY);
        Intent puzzleIntent = new Intent(MainActivity.this, DashboardActivity.class);
        puzzleIntent.putExtra("login_as", "guest");
        startActivity(puzzleIntent);
        overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);


    }

    /**
     * Plays only the click sound and opens no screen.
     */
    public void onButtonTournamentClick(final View view) {

        MusicManager.start(getApplicationContext(), MusicManager.MUSIC_KEY);


    }

    public void onButtonStoreClick(final View view) {
        MusicManager.start(getApplicationContext(), MusicManager.MUSIC_KEY);

        Intent storePlayIntent = new Intent(this, StoreActivity.class);
        startActivity(storePlayIntent);
        overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);

    }

    /**
     * Like the tournament button, this only plays the click sound.
     */
    public void onButtonAboutClick(final View view) {

        MusicManager.start(getApplicationContext(), MusicManager.MUSIC_KEY);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Releases every cached player, cancels the register task and drops a pending splash step
     * before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        MusicManager.release();
        TTSStuff.trimCache(this);

        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // Otherwise a queued splash step could replace fragments or start the dashboard after the
        // activity is gone.
        handler.removeCallbacks(initScreen);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so a sound setting changed on another screen takes effect when
        // returning here.
        continueMusic = TTSStuff.getSoundStatus(this);
        if (continueMusic) {
            MusicManager.start(MainActivity.this, MusicManager.MUSIC_MENU);
        } else {
            MusicManager.pause();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void setupMusic() {
        continueMusic = TTSStuff.getSoundStatus(this);
        // A muted MusicManager returns from every start call at once, so with sound off nothing
        // plays.
        MusicManager.isMute = !continueMusic;

        if (continueMusic) {
            MusicManager.start(MainActivity.this, MusicManager.MUSIC_MENU);
        }
    }

    /**
     * Time of onCreate, the start of the two-second splash window.
     */
    long last;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run there.
     */
    public Handler handler;

    @Override
    public void finish() {
        super.finish();
    }

    private void showDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));

        overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);

        // Closed so that going back from the dashboard does not land on the splash screen.
        finish();
    }

}
