/*
 * Shows one store edition, received as JSON in the "edition" extra: its title, author, stats,
 * cover and screenshots. A single action button is driven by buttonState. checkEditionStatus sets
 * the state to 2 when the edition is already in the collection (the button opens it), to 0 for a
 * free edition not yet downloaded, and to 1 otherwise; onDownloadClick opens the edition in state
 * 2, calls purchaseEdition in state 1 and requests the download in state 0. A successful download response
 * records the edition in CollectionManager and starts DownloadService. The service reports
 * progress to DownloadResultReceiver, which writes the shared progress field and signals
 * progressHandler; progressHandler updates the dialog and switches the button to "open" at 100.
 */
package net.melvitia.tts;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.melvitia.tts.api.API;
import net.melvitia.tts.api.TTSHandler;
import net.melvitia.tts.api.TTSIndonesia;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.helper.CollectionManager;
import net.melvitia.tts.model.PLAY;
import net.melvitia.tts.util.IabHelper;
import net.melvitia.tts.util.IabResult;
import net.melvitia.tts.view.adapter.StoreScreenshotAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreDetailActivity extends ActionBarActivity {


    private StoreScreenshotAdapter screenShotAdapter;
    private ArrayList<String> screenshotList = new ArrayList<>();
    private Button buttonStatDownload;
    private Button buttonStatBonusPoints;
    private Button buttonStatTotalPuzzles;
    private Button buttonDownload;
    private TextView textViewTitle;
    private TextView textViewAuthor;
    private TextView textViewDescription;
    private TextView textViewLanguage;
    private HListView listViewScreenshot;

    private ShareActionProvider mShareActionProvider;

    private ProgressDialog progressDialog;
    private ActionBar actionBar;
    private JSONObject edition;
    private RatingBar ratingBar;
    private ImageView imageViewCover;
    private ImageView imageViewflag;

    /**
     * Cached result of CollectionManager.isDownloaded, set by checkEditionStatus.
     */
    boolean isDownloaded = false;

    private final int PURCHASE_REQUEST = 10001;
    /**
     * Filled from the edition's "inapp" field by queryInAppItems.
     */
    String inAppId = "";


    /**
     * Stays -1 until checkEditionStatus runs, so a click before that matches no branch in
     * onDownloadClick.
     */
    private int buttonState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault("fonts/HelveticaNeueLt.ttf", R.attr.fontPath);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_store_detail);

        // Setup action bar
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.menu_home_shop_detail);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        actionBar.setDisplayHomeAsUpEnabled(true);


        progressDialog = new ProgressDialog(StoreDetailActivity.this);
        try {

            // If the extra is missing, this call throws and the catch below absorbs it, so
            // initViews and getDetail are skipped. An empty string leaves edition null, and
            // initViews then throws at its first optString, which is also caught.
            String curEdition = getIntent().getStringExtra("edition");
            if (!curEdition.equalsIgnoreCase(""))
                edition = new JSONObject(curEdition);


            // initViews reads edition, so it must run after the parse above.
            initViews();
            getDetail();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    private void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBarEdition);
        imageViewCover = (ImageView) findViewById(R.id.imageViewDetailCover);
        imageViewflag    = (ImageView) findViewById(R.id.imageViewFlag);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewAuthor = (TextView) findViewById(R.id.textViewAuthor);
        textViewDescription = (TextView) findViewById(R.id.textViewDescription);
        textViewLanguage = (TextView) findViewById(R.id.textViewLanguage);
        buttonStatDownload  = (Button) findViewById(R.id.buttonDownload);
        buttonStatBonusPoints = (Button) findViewById(R.id.buttonBonusPoints);
        buttonStatTotalPuzzles = (Button) findViewById(R.id.buttonTotalPuzzles);
        buttonDownload = (Button) findViewById(R.id.button2);

        textViewTitle.setText(edition.optString("title"));
        // A missing "author" object shows as "Anonim".
        textViewAuthor.setText(getString(R.string.label_created, edition.optJSONObject("author") == null ? "Anonim" : edition.optJSONObject("author").optString("name")));
        // optString yields an empty string for a missing key, so a missing stat shows as a blank
        // button label.
        buttonStatDownload.setText(edition.optString("total_download"));
        buttonStatTotalPuzzles.setText(edition.optString("total_puzzles"));
        buttonStatBonusPoints.setText(edition.optString("bonus_points"));


        try {
            // Picasso loads the cover asynchronously and shows the placeholder until then; the try
            // keeps a setup error from stopping the rest of initViews.
            Picasso.with(StoreDetailActivity.this)
                    .load(edition.optString("cover"))
                    .placeholder(R.drawable.edition_cover)
                    .into(imageViewCover);

        } catch (Exception e) {
            e.printStackTrace();
        }


        listViewScreenshot = (HListView) findViewById(R.id.horizontalListScreenshot);
        // The adapter starts over the empty screenshotList.
        screenShotAdapter = new StoreScreenshotAdapter(this, 0, screenshotList);
        listViewScreenshot.setAdapter(screenShotAdapter);


        // check edition status in the guest collection, opened here too, since the store can be
        // reached from the home menu without the dashboard
        CollectionManager.getInstance(this).initCollection("guest");
        checkEditionStatus(edition.optString("id"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onDownloadClick(View v) {
        if (buttonState != 0) {
            if (buttonState == 2) {
                openEdition();

            } else {
              if (buttonState == 1)
                purchaseEdition();

            }
        } else {
            TTSIndonesia.requestDownload(edition.optString("id"), null, requestDownloadHandler);
        }
    }

    public void queryInAppItems() {
        List additionalSkuList = new ArrayList();
        // The edition's "inapp" id is kept in inAppId and also put into a list local to this
        // method.
        inAppId = edition.optString("inapp");
        Log.i("Store", "inapp " + inAppId);
        additionalSkuList.add(inAppId);
    }



    /**
     * Buys the edition's in-app item through the billing helper; only a paid purchase requests the
     * download, with the purchased sku.
     */
    private void purchaseEdition() {
        queryInAppItems();
        new IabHelper(this).launchPurchaseFlow(this, inAppId, PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, String sku) {
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    TTSIndonesia.requestDownload(edition.optString("id"), sku, requestDownloadHandler);
                } else {
                    Toast.makeText(StoreDetailActivity.this, R.string.msg_purchase_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    /*
        get Puzzle Detail.

     */
    private void getDetail() {
        TTSIndonesia.getEditionDetail(edition.optString("id"), new TTSHandler() {
            @Override
            public void onSuccess(JSONObject detail) {
                textViewDescription.setText(detail.optString("description"));
                textViewLanguage.setText(detail.optString("language"));
                ratingBar.setRating((float) detail.optDouble("rating", 0));
                JSONArray screenshots = detail.optJSONArray("screenshots");
                for (int i = 0; screenshots != null && i < screenshots.length(); i++) {
                    screenShotAdapter.add(screenshots.optString(i));
                }
                screenShotAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                Log.e("API_Detail", error);
            }
        });
    }

    // Refreshes the download progress message; switches the button to "open" once complete
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.setMessage(getString(R.string.msg_progress_download, progress, 100));
            // At 100 the field is reset to 0, so a later download starts counting from zero; the
            // button switches to state 2 and the dialog closes.
            if (progress == 100) {
                progress = 0;
                buttonState = 2;
                buttonDownload.setText(getString(R.string.btn_open));
                progressDialog.dismiss();
            }
        }
    };
    /**
     * Written by DownloadResultReceiver and read by progressHandler.
     */
    private int progress;
    private TTSHandler requestDownloadHandler = new TTSHandler() {
        @Override
        public void onSuccess(final JSONObject response) {
            // An answer without an edition object is a failed request: nothing is added or fetched.
            if (response.optJSONObject("edition") == null) {
                onFailure("no edition in " + response);
                return;
            }
            // The dialog appears at 0 of 100 and cannot be dismissed by touching outside it while
            // the download runs.
            progressDialog.setMessage(getString(R.string.msg_progress_download, 0, 100));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            try {
                final JSONObject detail = response.optJSONObject("edition");
                // Setting status 1 changes the response's own edition object.
                detail.put("status", 1);


                CollectionManager cMan = CollectionManager.getInstance(StoreDetailActivity.this);
                cMan.addCollection(detail, 0);

                Intent intent = new Intent(StoreDetailActivity.this, DownloadService.class);
                intent.putExtra("owner", "guest");
                intent.putExtra("url", response.optString("url"));
                // The edition id is used as the file name of the download.
                intent.putExtra("filename", detail.optString("id"));
                // With a null handler, onReceiveResult runs on whichever thread sends the result,
                // which is why it only forwards to progressHandler.
                intent.putExtra("receiver", new DownloadResultReceiver(null));

                startService(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            Log.e("API_Download", message);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edition_detail, menu);

        MenuItem item = menu.findItem(R.id.action_edition_share);

        // The provider is created and given its share intent before it is attached to the menu
        // item.
        mShareActionProvider = new ShareActionProvider(this);
        setShareIntent(getDefaultShareIntent());

        MenuItemCompat.setActionProvider(item, mShareActionProvider);

        return super.onCreateOptionsMenu(menu);
    }

    private void setShareIntent(Intent thisIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(thisIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        // Always returns true, so items other than home are consumed without reaching the
        // superclass.
        return true;
    }


    private Intent getDefaultShareIntent() {
        // Plain-text share whose subject is the edition title and whose body is a link built from
        // the edition id; the clear-when-task-reset flag removes the share target's activity when
        // the task is reset.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Add data to the intent, the receiving app will decide
        // what to do with it.
        intent.putExtra(Intent.EXTRA_SUBJECT, edition.optString("title", ""));
        intent.putExtra(Intent.EXTRA_TEXT,  "http://puzzles.example/edition/"+edition.optString("id"));

        return intent;
    }

    public void onPlaySamplePuzzleClick(View v) {
        // Points at sample.puz in the app's internal files directory.
        File puzzleSample = new File(getFilesDir(), "sample.puz");
        // the sample of an earlier edition goes first, so this edition's own sample is downloaded
        puzzleSample.delete();
        API.downloadPuzzle(edition.optString("sample_url"), puzzleSample, new API.PuzzleListener() {
            @Override
            public void onPuzzleLoaded(Puzzle puzzle) {
                Intent intent = new Intent(StoreDetailActivity.this, Player.class);
                intent.putExtra("puzzle", puzzle);
                intent.putExtra("mode", PLAY.MODE_SAMPLE);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    class DownloadResultReceiver extends ResultReceiver{
        public DownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Only UPDATE_PROGRESS is handled; a bundle without "progress" counts as 0.
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                progress = resultData.getInt("progress", 0);
                progressHandler.sendEmptyMessage(DownloadService.UPDATE_PROGRESS);
            }
        }
    }



    private void openEdition() {

        CollectionManager cMan = CollectionManager.getInstance(this);
        // Reads the stored collection entry for this edition's id, not the object passed in from
        // the store.
        JSONObject item = cMan.getEditionObject(edition.optString("id"));
        // A nonzero stored status is reset to 0, and the collection entry for this id is updated
        // before the edition opens.
        if (item.optInt("status", 0) != 0) {
            try {
                item.put("status", 0);
                cMan.updateCollection(edition.optString("id"), item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(StoreDetailActivity.this, BrowseEditionActivity.class);
        // The browse screen receives the stored entry as a JSON string.
        intent.putExtra("edition", item.toString());
        startActivity(intent);
        overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_left);

    }

    /**
     * For example, an edition that is not downloaded with type "FREE" gives state 0, because the
     * comparison ignores case; type "paid" gives state 1 and leaves the button text as the layout
     * set it.
     */
    private void checkEditionStatus(String editionId) {
        isDownloaded = CollectionManager.getInstance(this).isDownloaded(editionId);
        if (isDownloaded) {
            buttonState = 2;
            buttonDownload.setText(getString(R.string.btn_open));

        } else if (!isDownloaded && edition.optString("type").equalsIgnoreCase("free")) {
            buttonState = 0;
            buttonDownload.setText(getString(R.string.btn_download));

        } else
            buttonState = 1;


    }
}
