/*
 * Runs the home screen: a fullscreen activity that shows a grid of locally stored puzzle
 * collections and can add a header for the daily crossword fetched from the server. onCreate binds
 * the views, loads the current user and sets up the collections, which on API 23+ waits for
 * storage permission; onResume reloads the grid from CollectionManager every time the screen
 * returns. The daily header first checks connectivity on a background thread, then requests
 * today's puzzle. The result switches the header between four states: loading, puzzle with
 * leaderboard, no-puzzle countdown and no-internet. Tapping a collection clears its status flag
 * and opens BrowseEditionActivity, while the sliding-menu handlers toggle the menu and launch the
 * other screens.
 */
package net.melvitia.tts;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.slidingmenu.lib.SlidingMenu;

import cz.msebera.android.httpclient.Header;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.melvitia.tts.api.API;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.helper.AccountManager;
import net.melvitia.tts.helper.CollectionManager;
import net.melvitia.tts.model.PLAY;
import net.melvitia.tts.view.adapter.CollectionEditionAdapter;
import net.melvitia.tts.view.adapter.FastestPlayersAdapter;
import net.melvitia.tts.view.components.HeaderGridView;
import net.melvitia.tts.view.dialog.ChooseExchangeDialog;
import net.melvitia.tts.view.dialog.ExchangePointsDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    private HListView listViewFastestPlayer;
    /**
     * Backing list handed to FastestPlayersAdapter; getFastestPlayers fills it through the
     * adapter.
     */
    private ArrayList<JSONObject> fastPlayerList = new ArrayList<>();
    /**
     * Backing list of the grid adapter; refreshCollection refills the adapter from
     * CollectionManager rather than assigning this field.
     */
    private ArrayList<JSONObject> collectionList = new ArrayList<JSONObject>();
    private HeaderGridView listViewCollection;
    private CollectionEditionAdapter collectionAdapter;
    private LinearLayout progressContainer;
    private TextView progressStatus;
    private JSONObject currentUser;
    private TextView textViewUsername;
    private ImageView imageViewAvatar;
    /**
     * Static, so it is shared by all instances; showProgress creates and shows it, and
     * dismissProgress dismisses it and sets it back to null.
     */
    private static ProgressDialog progressDialog;
    private SlidingMenu menu;
    private TextView todayPuzzleTitle;
    private TextView todayPuzzleCreator;
    private TextView todayPlayed;
    private Button playTodayButton;
    private TextView seeAllTextView;
    private TextView todayPuzzleMonth;
    private TextView todayPuzzleDay;
    private TextView todayPuzzleStatus;
    private Button refreshButton;
    /**
     * Last successful daily-puzzle response; it stays null until getDailyCrossword succeeds, and
     * onPlayDailyPuzzleClick reads it.
     */
    private JSONObject todayPuzzle;
    private ProgressBar dailyProgressBar;
    private RelativeLayout containerTodayPuzzle;
    private RelativeLayout containerTodayLeaderboard;
    private LinearLayout dailyProgressContainer;
    /**
     * Request code checked in onActivityResult to pick out results coming back from the browse
     * screen.
     */
    private final int REQUEST_BROWSE = 3001;
    private String loginAs = "guest";

    private ImageView noDailyPuzzleAvatar;
    private Handler handler = new Handler();
    /**
     * Countdown started by showNoDailyPuzzleInformation when the server reports seconds until the
     * next puzzle.
     */
    private CountDownTimer timer;
    private FastestPlayersAdapter fastestPlayerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this window before the layout is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_edition_list);

        // Needs a theme that provides a support action bar, otherwise actionBar is null here.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.menu_home_reguler);
        actionBar.setLogo(null);


        // Order matters: initView creates the progress views and collectionAdapter that
        // initCollection and refreshCollection use.
        initView();
        initHeader();
        initSidebarMenu();
        initUser();
        initCollection();
        getDailyCrossword();


    }


    /**
     * Shows the loading state, then runs hasInternetAccess off the UI thread in doInBackground;
     * views and the API call are touched only in onPostExecute, back on the UI thread. Needs
     * initHeader to have run, because showLoading and every result path use the header views.
     */
    public void getDailyCrossword(){

        showLoading();

        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                return TekaTekiSilangApplication.hasInternetAccess(DashboardActivity.this);

            }

            @Override
            protected void onPostExecute(Boolean hasInternet) {
                super.onPostExecute(hasInternet);
                if(hasInternet)
                    API.getTodayPuzzle(DashboardActivity.this, new JsonHttpResponseHandler(){
                       @Override
                       public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                           super.onSuccess(statusCode, headers, response);
                           // Only status 200 fills the header, so any other success code leaves
                           // the loading state on screen.
                           if(statusCode ==200){
                               Log.i("API", "Status code" + String.valueOf(statusCode) + ". " + response.toString());
                               todayPuzzle = response;
                               try {
                                   String dateString = response.optString("date");
                                   SimpleDateFormat format = new SimpleDateFormat("yyyyy-MM-dd");
                                   SimpleDateFormat fmt = new SimpleDateFormat("MMM-dd");
                                   // Parses the server date and reformats it as "MMM-dd" (for
                                   // example "Mar-05"), then splits it on '-' into the month and
                                   // day labels.
                                   String s = fmt.format(format.parse(dateString));
                                   String[] split = s.split("-");
                                   todayPuzzleMonth.setText(split[0]);
                                   todayPuzzleDay.setText(split[1]);
                                   todayPuzzleTitle.setText(response.optString("title"));
                                   try {
                                       // If "author" is missing, optJSONObject returns null and
                                       // the chained call throws the NullPointerException caught
                                       // below, which also falls back to "Anonim"; an author
                                       // without "firstname" gets "Anonim" from the optString
                                       // default.
                                       todayPuzzleCreator.setText(getString(R.string.label_created, todayPuzzle.optJSONObject("author").optString("firstname", "Anonim")));

                                   }catch (NullPointerException e){
                                       todayPuzzleCreator.setText(getString(R.string.label_created, "Anonim"));

                                   }

                               } catch (ParseException e) {
                                   // A bad date only leaves the date and title labels as they
                                   // were; the participant count and leaderboard below still run.
                                   e.printStackTrace();
                               }

                               // The played count is the size of the participants array, and each
                               // entry is then added to the leaderboard before the header is
                               // shown.
                               JSONArray participants = todayPuzzle.optJSONArray("participants");
                               todayPlayed.setText(String.valueOf(participants.length()));
                               getFastestPlayers(participants);
                               showDailyPuzzle();
                           }
                       }

                       @Override
                       public void onSuccess(int statusCode, Header[] headers, String responseString) {
                           super.onSuccess(statusCode, headers, responseString);
                           Log.e("API", statusCode + " response" + responseString);

                       }

                       @Override
                       public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                           super.onFailure(statusCode, headers, throwable, errorResponse);

                           try {
                               // A null errorResponse throws here and lands in the catch, which
                               // shows the no-internet state. A 400 passes "available_in"
                               // (seconds) to start a countdown; any other status shows the
                               // message with no countdown.
                               int availableIn = errorResponse.optInt("available_in");
                               if(statusCode ==400){
                                   showNoDailyPuzzleInformation(availableIn);
                               }else{
                                   showNoDailyPuzzleInformation(0);
                               }
                           }catch (Exception e){
                               showNoInternetInformation();
                           }

                       }

                       @Override
                       public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                           super.onFailure(statusCode, headers, responseString, throwable);
                           Log.e("API", statusCode + " response" + responseString);
                           // A failure whose body is not JSON carries no wait time, so the message
                           // is shown without a countdown.
                           showNoDailyPuzzleInformation(0);

                       }
                   });
                else{
                    showNoInternetInformation();
                }
            }
        }.execute();



    }

    /**
     * Appends every participant to the leaderboard adapter without clearing it, so repeated calls
     * add more entries; a non-object entry comes back from optJSONObject as null and is added as
     * null.
     */
    public void getFastestPlayers(JSONArray participants){
        int len = participants.length();
        for(int  a=0; a<len; a++){
            JSONObject part = participants.optJSONObject(a);
            fastestPlayerAdapter.add(part);
        }
        fastestPlayerAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the daily-crossword header, binds its views and adds it to the grid. It must run
     * after initView, because listViewCollection is created there.
     */
    public void initHeader(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.header_daily_crossword, null);
        todayPuzzleTitle = (TextView) header.findViewById(R.id.textViewTodayTitle);
        todayPuzzleCreator = (TextView) header.findViewById(R.id.textViewTodayBy);
        todayPuzzleMonth = (TextView) header.findViewById(R.id.textViewTodayMonth);
        todayPuzzleDay = (TextView) header.findViewById(R.id.textViewTodayDay);
        todayPlayed = (TextView) header.findViewById(R.id.textViewTodayStat);

        playTodayButton = (Button) header.findViewById(R.id.button1);
        noDailyPuzzleAvatar = (ImageView) header.findViewById(R.id.noDailyAvatar);
        seeAllTextView = (TextView) header.findViewById(R.id.buttonSeeAll);
        seeAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(DashboardActivity.this, "click", Toast.LENGTH_SHORT).show();
            }
        });

        todayPuzzleStatus = (TextView) header.findViewById(R.id.crosswordStatus);

        containerTodayPuzzle = (RelativeLayout) header.findViewById(R.id.containerTodayPuzzle);
        containerTodayLeaderboard = (RelativeLayout) header.findViewById(R.id.containerTodayLeaderboard);
        refreshButton = (Button) header.findViewById(R.id.buttonRefresh);

        dailyProgressBar = (ProgressBar) header.findViewById(R.id.dailyProgressBar);
        dailyProgressContainer = (LinearLayout) header.findViewById(R.id.dailyProgressContainer);

        listViewFastestPlayer = (HListView) header.findViewById(R.id.horizontalListFastestPlayer);
        fastestPlayerAdapter = new FastestPlayersAdapter(this, fastPlayerList);
        listViewFastestPlayer.setAdapter(fastestPlayerAdapter);

        // Once a header is added, grid positions include it, so the click listener gets items
        // through parent.getItemAtPosition rather than from collectionList.
        listViewCollection.addHeaderView(header);

    }

    public void initView(){
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        progressStatus = (TextView) findViewById(R.id.progressStatus);


        listViewCollection = (HeaderGridView) findViewById(R.id.collectionGrid);
        collectionAdapter = new CollectionEditionAdapter(this, collectionList);
        listViewCollection.setAdapter(collectionAdapter);


        // Records the tapped collection as last opened. A nonzero "status" is set to 0 and saved
        // before the collection's JSON is passed to BrowseEditionActivity as "edition". A
        // NullPointerException is swallowed, so a tap that yields no item does nothing.
        listViewCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    final JSONObject o = (JSONObject) parent.getItemAtPosition(position);
                    CollectionManager collectionManager = CollectionManager.getInstance(DashboardActivity.this);
                    collectionManager.setLastOpenend(o.optString("id"));
                    if(o.optInt("status", 0) !=0){
                        try {
                            o.put("status", 0);
                            collectionManager.updateCollection(o.optString("id"), o);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent i = new Intent(DashboardActivity.this, BrowseEditionActivity.class);
                    i.putExtra("edition", o.toString());
                    startActivityForResult(i, REQUEST_BROWSE);
                    overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);
                }catch (NullPointerException e){

                }
            }
        });
    }

    /**
     * Builds a right-side sliding menu over the content from menu_profile and finds the username
     * and avatar views inside it; the menu handlers below toggle the menu field that is set here.
     */
    private void initSidebarMenu(){
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.1f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_profile);


        textViewUsername = (TextView) menu.findViewById(R.id.textViewUsername);
        imageViewAvatar = (ImageView) menu.findViewById(R.id.imageViewAvatar);

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses background music whenever the dashboard leaves the foreground.
        MusicManager.pause();
    }

    /**
     * Shows the shared "checking" dialog, which a touch outside it will not dismiss; each
     * dismissProgress call needs a prior showProgress, since dismissProgress sets the field to
     * null.
     */
    public void showProgress(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_progress_checking));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void dismissProgress(){
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode ==REQUEST_BROWSE) {
            // A result of 1 from the browse screen is passed up to this activity's caller with
            // setResult(1), and the dashboard closes.
            if(resultCode ==1){
                setResult(1);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with Apptentive.onStop in onStop so the SDK tracks when the activity is visible.
        Apptentive.onStart(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up changes made on other screens, such as a status cleared by a
        // tap.
        refreshCollection();

    }

    @Override
    protected void onStop() {
        super.onStop();
        Apptentive.onStop(this);

    }

    private void initUser(){
        currentUser = AccountManager.getInstance(this).getUser(this);

    }

    /**
     * On API 23+, if write-storage permission is granted it sets up the "guest" collection and
     * refreshes the grid; otherwise it requests the permission with code 1, and
     * onRequestPermissionsResult finishes the work. Below API 23, where the permission comes with
     * the install, it sets up the collection and refreshes the grid at once. The
     * progress container is shown and hidden within this one UI-thread call.
     */
    public void initCollection(){
        Log.d("DAshboard", "Init Collection");
        progressStatus.setText(getString(R.string.label_progress_init_collection));
        progressContainer.setVisibility(View.VISIBLE);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                CollectionManager collectionManager = CollectionManager.getInstance(this);
                collectionManager.initCollection("guest");

                refreshCollection();

            }else{
                Log.v("Permsission : ", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
            }
        }else{ //permission is automatically granted on sdk<23 upon installation
            Log.v("Permsission : ", "Permission is granted");
            CollectionManager.getInstance(this).initCollection("guest");
            refreshCollection();

        }
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Clears the adapter and refills it with CollectionManager's current list; any exception is
     * only printed, which can leave the grid empty.
     */
    public void refreshCollection(){
        try {
            collectionAdapter.clear();
            ArrayList<JSONObject> collectionList = CollectionManager.getInstance(this).getAllCollection();
            collectionAdapter.addAll(collectionList);
            collectionAdapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because initCollection requests a single permission;
        // on grant it runs the same setup and refresh as the granted branch there.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("Permsission : ",
                    "Permission: " + permissions[0] + "was " + grantResults[0]);
            //resume tasks needing this permission
            CollectionManager collectionManager = CollectionManager.getInstance(this);
            collectionManager.initCollection("guest");

            refreshCollection();
        }
    }

    @Override
    protected void onDestroy() {
        // Sets the right-side exit animation as the activity is destroyed.
        overridePendingTransition(R.anim.animation_enter_right, R.anim.animation_leave_right);
        if(timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        Log.i("MenuManager", "menu selected " + id);
        // The action_menu item toggles the sliding menu with animation, and the event is still
        // passed to super.
        if(id==R.id.action_menu){
            menu.toggle(true);
        }
        return super.onOptionsItemSelected(item);
    }

    public void showTournamets(View view){
        toastAndClose(this, menu, "Tournament");
    }

    public void showArchievements(View view){
        toastAndClose(this, menu, "Archievements");
    }

    public void showExchange(View view){
        openExchange(this, menu);
    }

    /**
     * The side-menu items below are shared with the store, which shows the same menu_profile.
     */
    static void toastAndClose(Activity activity, SlidingMenu menu, String text){
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        menu.toggle(true);
    }

    /**
     * Lets the player pick a helper in ChooseExchangeDialog, then exchange points for it in
     * ExchangePointsDialog.
     */
    static void openExchange(final FragmentActivity activity, SlidingMenu menu){
        Toast.makeText(activity, "Exchange coins", Toast.LENGTH_SHORT).show();
        menu.toggle(true);
        ChooseExchangeDialog dialog = new ChooseExchangeDialog(new ChooseExchangeDialog.ChooseExchangeDialogListener() {
            @Override
            public void onOptionClick(int type) {
                new ExchangePointsDialog(activity, type).show(activity.getSupportFragmentManager(), "exchange_points");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "choose_exchange");
    }

    /**
     * Starts music track 3 and closes the menu before opening the store with the left-enter
     * animation.
     */
    public void showStore(View view){
        MusicManager.start(getApplicationContext(), MusicManager.MUSIC_KEY);

        Intent i = new Intent(this, StoreActivity.class);
        menu.toggle(true);
        startActivity(i);
        overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);

    }

    public void showSettings(View view){
        openSettings(this, menu);
    }

    static void openSettings(Activity activity, SlidingMenu menu){
        Intent i = new Intent(activity, SettingsActivity.class);
        activity.startActivity(i);
        menu.toggle(true);
    }

    public void showAbout(View view){
        logout(this, menu);
    }

    static void logout(Activity activity, SlidingMenu menu){
        Toast.makeText(activity, "About", Toast.LENGTH_SHORT).show();
        menu.toggle(true);
        // Besides the toast and closing the menu, this logs the current account out through
        // AccountManager.
        AccountManager.getInstance(activity).doLogout(activity);
    }

    public void showFeedback(View view){
        // Opens Apptentive's message center and leaves the sliding menu as it is.
        Apptentive.showMessageCenter(this);
    }

    public void showOtherGames(View view){
        Toast.makeText(this, "Other Games", Toast.LENGTH_SHORT).show();
        menu.toggle(true);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // When the window gains focus, Apptentive gets the chance to open a push notification
            // that GCMIntentService stored as pending.
            if (Apptentive.handleOpenedPushNotification(this)) {
                return;
            }
        }
    }

    public void onRefreshClick(View v){
        getDailyCrossword();
    }

    /**
     * Needs todayPuzzle to be loaded. It builds a ".puz" file name from a field of the response,
     * downloads "puzzle_url" into the internal files directory, and on load starts Player with the
     * puzzle in the daily mode. onActivityResult handles only REQUEST_BROWSE, so this result has no
     * effect there.
     */
    public void onPlayDailyPuzzleClick(View view){
        String tmpName = todayPuzzle.optString("5541c79ec5a60dbe208b4567") + ".puz";
        File target = new File(getFilesDir(), tmpName);
        API.downloadPuzzle(todayPuzzle.optString("puzzle_url"), target, new API.PuzzleListener() {
            @Override
            public void onPuzzleLoaded(Puzzle puzzle) {
                Intent i = new Intent(DashboardActivity.this, Player.class);
                i.putExtra("puzzle", puzzle);
                i.putExtra("mode", PLAY.MODE_DAILY);
                startActivityForResult(i, 1001);
                overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);
            }
        });
    }

    /**
     * The puzzle and leaderboard containers go INVISIBLE rather than GONE, so the header keeps its
     * size while the spinner shows.
     */
    private void showLoading(){
        hideDailyPuzzle();
        noDailyPuzzleAvatar.setVisibility(View.GONE);
        dailyProgressContainer.setVisibility(View.VISIBLE);
        dailyProgressBar.setVisibility(View.VISIBLE);
        todayPuzzleStatus.setText(getString(R.string.label_progress));
        refreshButton.setVisibility(View.GONE);
    }

    /**
     * Shows the no-puzzle message and, for a positive wait time, starts a one-second countdown
     * that rewrites the status text on every tick; a wait of 0 leaves the static message.
     */
    private void showNoDailyPuzzleInformation(int availableIn){
        dailyProgressBar.setVisibility(View.GONE);
        noDailyPuzzleAvatar.setVisibility(View.VISIBLE);
        todayPuzzleStatus.setText(getString(R.string.msg_no_puzzle_today));
        refreshButton.setVisibility(View.GONE);

        if(availableIn>0){
            if(timer != null)
                timer.cancel();
            // The long multiplication keeps large second counts from overflowing int milliseconds.
            timer = new CountDownTimer(availableIn*1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long availableInSecond = millisUntilFinished/1000;
                    // Days are only used to reduce hours to the range 0–23. For example, 90061 s
                    // gives day 1, hours 25-24=1, minute 1501-1500=1 and second 90061-90060=1.
                    int day = (int) TimeUnit.SECONDS.toDays(availableInSecond);
                    long hours = TimeUnit.SECONDS.toHours(availableInSecond) - (day*24);
                    long minute = TimeUnit.SECONDS.toMinutes(availableInSecond) - (TimeUnit.SECONDS.toHours(availableInSecond) * 60);
                    long second = TimeUnit.SECONDS.toSeconds(availableInSecond) - (TimeUnit.SECONDS.toMinutes(availableInSecond) * 60);

                    // The status string is formatted with hours, minutes and seconds only; the day
                    // count is not passed.
                    String result = getString(R.string.msg_no_puzzle_today, hours, minute, second);
                    todayPuzzleStatus.setText(result);

                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
        }
    }

    /**
     * The no-internet state is the only one that shows the refresh button.
     */
    private void showNoInternetInformation(){
        dailyProgressBar.setVisibility(View.GONE);
        noDailyPuzzleAvatar.setVisibility(View.GONE);
        todayPuzzleStatus.setText(getString(R.string.msg_daily_need_internet));
        refreshButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the puzzle and leaderboard and removes the progress container, which frees its
     * space.
     */
    private void showDailyPuzzle(){
        containerTodayPuzzle.setVisibility(View.VISIBLE);
        containerTodayLeaderboard.setVisibility(View.VISIBLE);
        dailyProgressContainer.setVisibility(View.GONE);

    }

    private void hideDailyPuzzle(){
        containerTodayPuzzle.setVisibility(View.INVISIBLE);
        containerTodayLeaderboard.setVisibility(View.INVISIBLE);
    }
}
