/*
 * Runs the store home screen: a full-screen activity with an expandable list backed by
 * StoreHighlightAdapter and a sliding profile menu on the right that the action bar toggles. The
 * adapter reports edition taps back through the HighlightAdapterListener callback. Those taps open
 * StoreDetailActivity for a result, with the edition passed as a JSON string. "See all" buttons
 * open StoreEditionsListActivity with the button's tag as the category key. onCreate must call
 * setContentView before initViews, because initViews looks up its views by id.
 */
package net.melvitia.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import net.melvitia.tts.api.TTSHandlerArray;
import net.melvitia.tts.api.TTSIndonesia;
import net.melvitia.tts.view.adapter.StoreHighlightAdapter;
import net.melvitia.tts.view.screen.BannerFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreActivity extends ActionBarActivity implements StoreHighlightAdapter.HighlightAdapterListener{

    /**
     * Request code for opening a detail screen with startActivityForResult;
     * StoreEditionsListActivity uses the same code.
     */
    public static int REQUEST_DETAIL_EDITION = 1234;

    /**
     * List instance given to the adapter in initViews; it is typed as Object so it can hold more
     * than one kind of row item.
     */
    private ArrayList<Object> arrayListCollection = new ArrayList<Object>();
    private SlidingMenu menu;
    private ExpandableListView listView;
    private StoreHighlightAdapter storeAdapter;
    private LinearLayout progressContainer;
    private TextView progressStatus;
    List<String> additionalSkuList = new ArrayList<String>();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is set before the layout is inflated; the Calligraphy wrapper in
        // attachBaseContext applies it during inflation.
        CalligraphyConfig.initDefault("fonts/HelveticaNeueLt.ttf", R.attr.fontPath);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_store);

        // Setup action bar
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.menu_home_shop);
        ab.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        initViews();
        loadBanner();
        getHighlightEditions();

    }

    private void dismissProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    private void initViews() {
        progressContainer  = (LinearLayout) findViewById(R.id.progressContainer);
        progressStatus = (TextView) findViewById(R.id.progressStatus);

        listView = (ExpandableListView) findViewById(R.id.storeListItem);
        // The activity is passed both as the context and as the listener, so the adapter's item
        // clicks arrive in onItemClick.
        storeAdapter = new StoreHighlightAdapter(this, getSupportFragmentManager(), arrayListCollection, this);
        listView.setAdapter(storeAdapter);

        // The sliding menu is attached last, after the content view exists, so attachToActivity
        // can wrap it.
        initSidebarMenu();

    }

    private void loadBanner() {
        // The header is added to the list before the fragment transaction, because the
        // headerContent container that receives the fragment lives inside this header.
        View header = LayoutInflater.from(this).inflate(R.layout.header_fragment, null);
        listView.addHeaderView(header);

        BannerFragment fragment = new BannerFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        try {
            ft.replace(R.id.headerContent, fragment);
            // Committing while allowing state loss avoids the exception thrown after the state has
            // been saved; any other failure is only printed.
            ft.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onEditionClickAction(JSONObject edition) {
        Intent intent = new Intent(StoreActivity.this, StoreDetailActivity.class);
        // JSONObject cannot go into an Intent directly, so it is sent as a string;
        // StoreDetailActivity parses the "edition" extra back.
        intent.putExtra("edition", edition.toString());
        startActivityForResult(intent, REQUEST_DETAIL_EDITION);
        overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);
    }

    private void getHighlightEditions() {
        progressContainer.setVisibility(View.VISIBLE);
        TTSIndonesia.getHighlightEditions(new TTSHandlerArray() {
            @Override
            public void onSuccess(JSONArray sections) {
                arrayListCollection.clear();
                for (int i = 0; i < sections.length(); i++) {
                    arrayListCollection.add(sections.optJSONObject(i));
                }
                storeAdapter.notifyDataSetChanged();
                for (int i = 0; i < storeAdapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                dismissProgress();
            }

            @Override
            public void onFailure(String error) {
                dismissProgress();
            }
        });
    }

    private void getNewestEditions() {

    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(R.anim.animation_enter_right, R.anim.animation_leave_right);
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
        int id = item.getItemId();
        switch (id) {
            case R.id.action_menu:
                // Opens or closes the sidebar with animation; the method still returns the
                // superclass result below.
                menu.toggle(true);
                break;
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initSidebarMenu() {
        menu = new SlidingMenu(this);
        // The menu slides in from the right, can be swiped from anywhere on the screen, and moves
        // the content with it; menu_profile is the layout behind.
        menu.setMode(SlidingMenu.RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.1f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_profile);
    }

    public void onButtonSeeAllClick(View view) {
        // The button's tag carries the category key, and the cast assumes it is a String; a null
        // or empty tag makes the click do nothing.
        String type = (String) view.getTag();
        if (type != null) {
            if (!type.equalsIgnoreCase("")) {
                Intent intent = new Intent(StoreActivity.this, StoreEditionsListActivity.class);
                intent.putExtra("key", type);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);
            }
        }
    }

    @Override
    public void onItemClick(JSONObject edition) {
        onEditionClickAction(edition);
    }

    public void showStore(View v) {
        // the user is in the store already: only the menu closes
        menu.showContent(true);
    }

    // the other items of the side menu (menu_profile) do what they do on the dashboard
    public void showTournamets(View v) {
        DashboardActivity.toastAndClose(this, menu, "Tournament");
    }

    public void showArchievements(View v) {
        DashboardActivity.toastAndClose(this, menu, "Archievements");
    }

    public void showOtherGames(View v) {
        DashboardActivity.toastAndClose(this, menu, "Other Games");
    }

    public void showExchange(View v) {
        DashboardActivity.openExchange(this, menu);
    }

    public void showSettings(View v) {
        DashboardActivity.openSettings(this, menu);
    }

    public void showAbout(View v) {
        DashboardActivity.logout(this, menu);
    }

    public void showFeedback(View v) {
        Apptentive.showMessageCenter(this);
    }
}
