/*
 * Drives the store screens through Robolectric against the puzzle service that TestSupport starts
 * on PORT before the class runs: StoreActivity's sections, StoreEditionsListActivity's rows, and
 * StoreDetailActivity's labels, action button, share item and sample. Most tests build a detail
 * screen from edition JSON that storeEdition takes from the "featured" list and passes as the
 * "edition" string extra. They then tap views and read the activity and service starts that the
 * shadows record. A download takes two steps: the detail screen only requests a DownloadService
 * start, and the test builds and runs that service itself.
 */
package net.melvitia.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.melvitia.tts.api.TTSHandler;
import net.melvitia.tts.api.TTSHandlerArray;
import net.melvitia.tts.api.TTSIndonesia;
import net.melvitia.tts.engine.Puzzle;
import net.melvitia.tts.helper.CollectionManager;
import net.melvitia.tts.model.PLAY;
import net.melvitia.tts.util.IabHelper;
import net.melvitia.tts.view.adapter.StoreCollectionAdapter;
import net.melvitia.tts.view.adapter.StoreEditionsListAdapter;
import net.melvitia.tts.view.screen.BannerFragment;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The store's sections and lists, an edition's detail, its download, purchase and sample. */
public class StoreTest extends TestSupport {
    /**
     * Application with storage permission granted, shared by every screen a test builds.
     */
    private Application app;
    /**
     * Fetched again in each setUp because TestSupport clears the CollectionManager instance after
     * every test, so no collected edition carries over.
     */
    private CollectionManager collections;

    @Before
    public void setUp() {
        // Storage permission is granted before any activity is built, so screens that write the
        // collection already hold it.
        app = TestSupport.allowStorage();
        // the store opens the guest collection itself
        collections = CollectionManager.getInstance(app);
    }

    /** The edition as the store lists it ("featured" holds both "pagi" and the paid "bintang"). */
    private static JSONObject storeEdition(String id) throws Exception {
        // A one-element array lets the anonymous handler store its result, since it can only
        // capture effectively final locals.
        JSONObject[] found = new JSONObject[1];
        // The handler may run on a later main-looper turn, which is why the method waits below
        // instead of reading found[0] at once.
        TTSIndonesia.getEditions("featured", new TTSHandlerArray() {
            @Override
            public void onSuccess(JSONArray editions) {
                for (int i = 0; i < editions.length(); i++) {
                    // The loop never breaks, so if an id appeared twice the last match would win.
                    if (id.equals(editions.optJSONObject(i).optString("id"))) {
                        found[0] = editions.optJSONObject(i);
                    }
                }
            }

            // A failure leaves found[0] null, so the waitFor below fails with "condition not met
            // in time" after 10 s rather than at once.
            @Override
            public void onFailure(String error) {
            }
        });
        // waitFor keeps idling the main looper, which lets a response posted there reach
        // onSuccess.
        TestSupport.waitFor(() -> found[0] != null);
        return found[0];
    }

    private StoreDetailActivity detail(String id) throws Exception {
        Intent intent = new Intent(app, StoreDetailActivity.class);
        // The edition goes in as JSON text under "edition", the same form the store and list
        // screens send in the first test.
        intent.putExtra("edition", storeEdition(id).toString());
        // setup() takes the activity through its full start-up, so its views are laid out before
        // the test reads or taps them.
        return Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private int buttonState by reflection, because the screen does not expose it. The
     * button test expects 0 with the download label, 1 with buy and 2 with open.
     */
    private static int buttonState(StoreDetailActivity detail) throws Exception {
        Field state = StoreDetailActivity.class.getDeclaredField("buttonState");
        state.setAccessible(true);
        return state.getInt(detail);
    }

    /**
     * Depth-first search that checks the view before its children and stops at the first view
     * whose id and tag both match. Each section row reuses the same button id, so the tag, for
     * example "free", picks the section. The tag must be non-null because tag.equals is called on
     * it.
     */
    private static View findByTag(View view, int id, Object tag) {
        View found = view.getId() == id && tag.equals(view.getTag()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findByTag(((ViewGroup) view).getChildAt(i), id, tag);
        }
        return found;
    }

    @Test
    public void storeShowsBannerAndSectionsAndLeadsToCategoryListsAndDetails() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertTrue(store.getSupportFragmentManager().findFragmentById(R.id.headerContent) instanceof BannerFragment);
        ExpandableListView sections = (ExpandableListView) store.findViewById(R.id.storeListItem);
        // Sections arrive asynchronously from the service, so the test waits for all three groups
        // before checking that each is expanded.
        TestSupport.waitFor(() -> sections.getExpandableListAdapter().getGroupCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(sections.isGroupExpanded(i));
        }

        // the first edition of the first ("newest") section, tapped in its horizontal strip
        ViewGroup strip = (ViewGroup) ((ViewGroup) sections.findViewById(R.id.horizontalListStore)).getChildAt(0);
        // findViewById returns the first strip in tree order, so its first child is the first
        // edition of the first section.
        strip.getChildAt(0).performClick();
        Intent fromStore = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), fromStore.getComponent().getClassName());
        assertEquals("pagi", new JSONObject(fromStore.getStringExtra("edition")).optString("id"));

        // Selecting group 1 and advancing the clock 100 ms lets the list lay out the "free" group,
        // so its "see all" button is in the view tree for findByTag.
        sections.setSelectedGroup(1);
        TestSupport.idleFor(100);
        findByTag(sections, R.id.buttonSeeAll, "free").performClick();
        Intent all = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreEditionsListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("free", all.getStringExtra("key"));

        StoreEditionsListActivity list = Robolectric.buildActivity(StoreEditionsListActivity.class, all).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listViewEditionList);
        // The "free" list holds two editions, and the count check waits for them to load.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
        Toolbar bar = (Toolbar) list.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertNotNull(bar.getMenu().findItem(R.id.action_settings));
        // Position 1 is the second row; the assertion below expects it to be "senja".
        rows.performItemClick(null, 1, 1);
        Intent fromList = shadowOf(list).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), fromList.getComponent().getClassName());
        assertEquals("senja", new JSONObject(fromList.getStringExtra("edition")).optString("id"));
    }

    @Test
    public void freeEditionShowsItsDetailDownloadsAndThenOpensWithItsPuzzles() throws Exception {
        StoreDetailActivity detail = detail("pagi");
        assertEquals("Seri Pagi", text(detail, R.id.textViewTitle));
        assertEquals(detail.getString(R.string.label_created, "Redaksi Asah Otak"), text(detail, R.id.textViewAuthor));
        // The download, puzzle-count and bonus labels are joined with spaces and compared in one
        // assertion.
        assertEquals("1520 12 50", text(detail, R.id.buttonDownload) + " " + text(detail, R.id.buttonTotalPuzzles)
                + " " + text(detail, R.id.buttonBonusPoints));
        HListView screenshots = (HListView) detail.findViewById(R.id.horizontalListScreenshot);
        TestSupport.waitFor(() -> screenshots.getAdapter().getCount() == 3);
        assertFalse(text(detail, R.id.textViewDescription).isEmpty());
        assertEquals("Indonesia", text(detail, R.id.textViewLanguage));
        assertEquals(detail.getString(R.string.btn_download), text(detail, R.id.button2));

        // Tapping download already records the edition as downloaded, as the check below shows,
        // before any file is fetched.
        detail.findViewById(R.id.button2).performClick();
        // peekNextStartedService does not consume the intent, so getNextStartedService below still
        // returns it.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(collections.isDownloaded("pagi"));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("guest", download.getStringExtra("owner"));
        // Only the path end is checked, so the assertion holds for whichever host the app is
        // configured with.
        assertTrue(download.getStringExtra("url").endsWith("/store/files/edition-pagi.tts"));
        assertEquals("pagi", download.getStringExtra("filename"));

        // Robolectric does not run a started service on its own, so the test runs it with the
        // recorded intent, flags 0 and start id 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download);
        service.create().startCommand(0, 1);
        // Passes once the service has stopped itself and the detail screen has switched its button
        // to the open label.
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()
                && text(detail, R.id.button2).equals(detail.getString(R.string.btn_open)));
        // a second run of the same download leaves one whole copy of the file
        ServiceController<DownloadService> again = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 2);
        // The same intent is run again as start id 2.
        TestSupport.waitFor(() -> shadowOf(again.get()).isStoppedBySelf());
        // The copy's path is the files dir plus BASE_PATH, then "guest/collection/", then
        // DownloadService.md5 of the filename, then ".tts".
        File copy = new File(app.getFilesDir() + CollectionManager.BASE_PATH + "guest/collection/" + DownloadService.md5("pagi") + ".tts");
        // Equal length with the served file shows the second run replaced the copy instead of
        // appending to it.
        assertEquals(new File("stubs/server/data/edition-pagi.tts").length(), copy.length());

        // The button now carries the open label, so the same tap opens the edition instead of
        // downloading it again.
        detail.findViewById(R.id.button2).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(BrowseEditionActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("pagi", new JSONObject(browse.getStringExtra("edition")).optString("id"));
        BrowseEditionActivity edition = Robolectric.buildActivity(BrowseEditionActivity.class, browse).setup().get();
        // Twelve grid cells, matching the 12 shown on the detail screen's puzzle-count label.
        assertEquals(12, ((GridView) edition.findViewById(R.id.puzzleGrid)).getCount());
    }

    @Test
    public void fromTheHomeMenuAFreeEditionDownloadsAndOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main-looper clock 2.1 s, so work the home screen posts with a delay has run
        // before the store button is tapped.
        TestSupport.idleFor(2100);
        main.findViewById(R.id.buttonStore).performClick();
        // The store is built from the exact intent the home screen started, so the path matches a
        // user's taps.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListView sections = (ExpandableListView) store.findViewById(R.id.storeListItem);
        TestSupport.waitFor(() -> sections.getExpandableListAdapter().getGroupCount() == 3);
        ((ViewGroup) ((ViewGroup) sections.findViewById(R.id.horizontalListStore)).getChildAt(0)).getChildAt(0).performClick();
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();

        detail.findViewById(R.id.button2).performClick();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Runs the requested download the same way as the previous test, with start id 1.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.waitFor(() -> text(detail, R.id.button2).equals(detail.getString(R.string.btn_open)));
        detail.findViewById(R.id.button2).performClick();
        BrowseEditionActivity edition = Robolectric.buildActivity(BrowseEditionActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(12, ((GridView) edition.findViewById(R.id.puzzleGrid)).getCount());
    }

    @Test
    public void shareItemOfTheActionBarSendsTheTitleAndALinkToTheEdition() throws Exception {
        // one app takes shared text, so the share item offers it as its default target
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // One activity is registered for ACTION_SEND with text/plain, so the share item offers it
        // as the default target behind appcompat's default_activity_button.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "mail.example";
        target.activityInfo.name = "mail.example.Compose";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "mail.example";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        StoreDetailActivity detail = detail("pagi");

        TestSupport.tapActionItem(detail, android.support.v7.appcompat.R.id.default_activity_button);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals("mail.example.Compose", share.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Seri Pagi", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text must hold an http or https link that ends with the edition id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("https?://.*/pagi"));
    }

    /**
     * Taps the sample button and waits, since the sample puzzle is loaded before Player is
     * started. Checks for the sample mode and returns the puzzle carried as a serializable extra.
     */
    private Puzzle playSample(String id) throws Exception {
        StoreDetailActivity detail = detail(id);
        detail.findViewById(R.id.buttonSample).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Player.class.getName(), play.getComponent().getClassName());
        assertEquals(PLAY.MODE_SAMPLE, play.getIntExtra("mode", 0));
        return (Puzzle) play.getSerializableExtra("puzzle");
    }

    @Test
    public void eachEditionsSamplePlaysItsOwnPuzzle() throws Exception {
        Puzzle morning = playSample("pagi");
        Puzzle star = playSample("bintang");
        assertTrue(morning.getWidth() > 0);
        // Arrays are compared through deepToString, because array equals is identity and would
        // never match two decoded puzzles.
        assertNotEquals(Arrays.deepToString(morning.getAcrossClues()), Arrays.deepToString(star.getAcrossClues()));
    }

    @Test
    public void anEditionWithoutAnAuthorShowsAnonimInItsRowsAndDetail() throws Exception {
        JSONObject edition = storeEdition("pagi");
        // Dropping "author" is the only change, so the Anonim label must come from that missing
        // field.
        edition.remove("author");
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(app, StoreDetailActivity.class).putExtra("edition", edition.toString())).setup().get();
        String anonim = detail.getString(R.string.label_created, "Anonim");
        assertEquals(anonim, text(detail, R.id.textViewAuthor));
        // Both adapters get the same single edition lacking an author.
        ArrayList<JSONObject> rows = new ArrayList<>(List.of(edition));
        for (ArrayAdapter<JSONObject> adapter : List.of(new StoreCollectionAdapter(detail, 0, rows), new StoreEditionsListAdapter(detail, 0, rows))) {
            // A null convertView makes each adapter build a new row, and the ListView is only its
            // parent for inflation.
            View row = adapter.getView(0, null, new ListView(detail));
            assertEquals(anonim, ((TextView) row.findViewById(R.id.textViewCreater)).getText().toString());
        }
    }

    @Test
    public void buttonOpensACollectedEditionDownloadsAFreeOneAndLeavesAPaidOneToBuy() throws Exception {
        StoreDetailActivity free = detail("pagi");
        assertEquals(0, buttonState(free));
        assertEquals(free.getString(R.string.btn_download), text(free, R.id.button2));

        // Collecting "pagi" before building a new screen moves its button from state 0 to state 2.
        collections.addCollection(storeEdition("pagi"), 0);
        // A new detail screen is built because the button state is checked on the freshly built
        // screen.
        StoreDetailActivity collected = detail("pagi");
        assertEquals(2, buttonState(collected));
        assertEquals(collected.getString(R.string.btn_open), text(collected, R.id.button2));

        StoreDetailActivity paid = detail("bintang");
        assertEquals(1, buttonState(paid));
        assertEquals(paid.getString(R.string.btn_buy), text(paid, R.id.button2));
    }

    @Test
    public void downloadAnswerWithoutAnEditionAddsNothingAndStartsNoDownload() throws Exception {
        StoreDetailActivity detail = detail("pagi");
        // Calls the private download handler directly with an empty answer, as if the service
        // replied without an edition.
        Field handler = StoreDetailActivity.class.getDeclaredField("requestDownloadHandler");
        handler.setAccessible(true);
        ((TTSHandler) handler.get(detail)).onSuccess(new JSONObject());
        TestSupport.idleFor(100);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(collections.isDownloaded("pagi"));
        // The collection count stays at the single one the test starts with.
        assertEquals(1, collections.getAllCollection().size());
    }

    @Test
    public void unpaidPurchaseSaysSoAndDownloadsNothing() throws Exception {
        // IabHelper's paid flag is left false here, so the purchase fails and a toast reports it.
        StoreDetailActivity detail = detail("bintang");
        detail.findViewById(R.id.button2).performClick();
        // Half a second of looper time lets the purchase attempt finish and post its toast.
        TestSupport.idleFor(500);
        assertEquals(detail.getString(R.string.msg_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(collections.isDownloaded("bintang"));
    }

    @Test
    public void paidPurchaseDownloadsTheEditionLikeAFreeOne() throws Exception {
        // paid is a static field, so it is set through reflection with a null receiver.
        Field paid = IabHelper.class.getDeclaredField("paid");
        paid.setAccessible(true);
        StoreDetailActivity detail = detail("bintang");
        // Reset in the finally block, because a static flag outlives the test and TestSupport does
        // not clear it, so a failure here would leave later tests with purchases that succeed.
        paid.setBoolean(null, true);
        try {
            detail.findViewById(R.id.button2).performClick();
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        } finally {
            paid.setBoolean(null, false);
        }
        // A successful purchase is followed by the same steps as a free download: the edition is
        // recorded and a DownloadService start is requested.
        assertTrue(collections.isDownloaded("bintang"));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("bintang", download.getStringExtra("filename"));
        assertTrue(download.getStringExtra("url").endsWith("/store/files/edition-bintang.tts"));
    }
}
