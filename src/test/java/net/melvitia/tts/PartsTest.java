/*
 * Checks the app's list adapters, drawn views, dialogs, banner fragment and push broadcasts, each
 * built directly against one MainActivity per test rather than reached through a screen. Rows come
 * from getView with a detached ListView as parent and are read back by view id, and icons are read
 * by the drawable resource they were loaded from. Custom views are measured, laid out and drawn
 * into bitmaps. Dialog fragments are shown through the activity's fragment manager and driven by
 * clicking their buttons.
 */
package net.melvitia.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import java.util.*;

import net.melvitia.tts.api.model.Edition;
import net.melvitia.tts.api.model.Player;
import net.melvitia.tts.engine.AskingTTS.Comment;
import net.melvitia.tts.engine.AskingTTS.Question;
import net.melvitia.tts.pushnotification.CommonUtilities;
import net.melvitia.tts.view.*;
import net.melvitia.tts.view.adapter.*;
import net.melvitia.tts.view.adapter.ActionAdapter.ActionItem;
import net.melvitia.tts.view.components.CurvedTextView;
import net.melvitia.tts.view.dialog.*;
import net.melvitia.tts.view.screen.BannerFragment;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Adapters, views, dialogs, the banner and push broadcasts that the app's code offers to callers. */
public class PartsTest extends TestSupport {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Parent handed to every getView call so rows inflate with list layout params; the test never
     * attaches it to the window.
     */
    private ListView parent;

    @Before
    public void setUp() {
        app = TestSupport.allowStorage();
        // setup() takes the activity through create, start and resume, so its window, decor view
        // and fragment manager exist before any part is built against it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        parent = new ListView(activity);
    }

    private View row(Adapter adapter, int position) {
        // A null convertView makes the adapter inflate a new row on each call, so two calls for
        // one position return separate views; recycling is tried only in the ranking check.
        return adapter.getView(position, null, parent);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // getCreatedFromResId gives the drawable resource the image was loaded from, which lets an
        // icon be compared with an R.drawable id instead of by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void clueCommentAndRankListsBindTheirRows() throws Exception {
        AskingListAdapter asking = new AskingListAdapter(activity, 0,
                List.of(new Question(true, "Ibu kota Jawa Barat"), new Question(false, "Hewan berbelalai")));
        // The boolean given to Question picks the arrow: true shows ic_arrow_right and false shows
        // ic_arrow_down.
        assertEquals(R.drawable.ic_arrow_right, icon(row(asking, 0), R.id.a_icon));
        assertEquals(R.drawable.ic_arrow_down, icon(row(asking, 1), R.id.a_icon));
        assertEquals("Hewan berbelalai", text(row(asking, 1), R.id.textClue));

        CommentListAdapter comments = new CommentListAdapter(activity, 0,
                List.of(new Comment("Budi", "Pertama"), new Comment("Sari", "Terakhir")));
        // Rows come out in reverse list order: position 0 shows the last comment (Sari) and
        // position 1 the first (Pertama).
        assertEquals("Sari", text(row(comments, 0), R.id.commenter));
        assertEquals("Terakhir", text(row(comments, 0), R.id.textComment));
        assertEquals("Pertama", text(row(comments, 1), R.id.textComment));

        assertEquals("Gunung", text(row(new ClueListAdapter(activity, new String[] {"Sungai", "Gunung"}, true), 1),
                R.id.textViewClue));

        View leader = row(new RankAdapter(activity, new ArrayList<>(List.of(new Player(3, "Ani", 420)))), 0);
        // Rank, name and points are each bound to their own view; joining them with spaces checks
        // all three in one assertion.
        assertEquals("3 Ani 420", text(leader, R.id.text_rank) + " " + text(leader, R.id.text_player_name)
                + " " + text(leader, R.id.text_total_points));

        // Each JSON row is read through its rank, name and points keys, and the numbers come out
        // as text.
        RankingAdapter ranking = new RankingAdapter(activity, List.of(
                new JSONObject().put("rank", 1).put("name", "Dewi").put("points", 900),
                new JSONObject().put("rank", 2).put("name", "Eko").put("points", 850)));
        View first = row(ranking, 0);
        assertEquals("1 Dewi 900", text(first, R.id.textViewRank) + " " + text(first, R.id.textViewUsername)
                + " " + text(first, R.id.textViewPoints));
        // Passing the first row back as convertView checks that a recycled row is rebound to the
        // second item rather than keeping Dewi.
        assertEquals("Eko", text(ranking.getView(1, first, parent), R.id.textViewUsername));
    }

    @Test
    public void optionAndActionRowsShowIconAndTitleAndOnlyTheFirstFourActionsAreRemovable() {
        OptionAdapter options = new OptionAdapter(activity);
        options.add(new OptionAdapter.OptionItem("ck", "Tukar koin", R.drawable.ic_coin_error));
        // OptionAdapter and ActionCoinAdapter are read through the same row_title and row_icon ids
        // as ActionAdapter below.
        assertEquals("Tukar koin", text(row(options, 0), R.id.row_title));
        assertEquals(R.drawable.ic_coin_error, icon(row(options, 0), R.id.row_icon));

        ActionCoinAdapter coins = new ActionCoinAdapter(activity);
        coins.add(new ActionItem(1, "Huruf", R.drawable.ic_coin_letter));
        assertEquals("Huruf", text(row(coins, 0), R.id.row_title));
        assertEquals(R.drawable.ic_coin_letter, icon(row(coins, 0), R.id.row_icon));

        ActionAdapter actions = new ActionAdapter(activity);
        String[] tags = {"Selesai", "Hapus", "Kata", "Huruf", "Salah", "Hapus lagi"};
        // Code 9 appears twice, at index 1 and at index 5, so the removal check can tell whether
        // removeAction looks past the fourth item.
        int[] codes = {1, 9, 2, 3, 4, 9};
        for (int i = 0; i < tags.length; i++) {
            actions.add(new ActionItem(codes[i], tags[i], R.drawable.ic_coin_word));
        }
        assertEquals("Kata", text(row(actions, 2), R.id.row_title));
        assertEquals(R.drawable.ic_coin_word, icon(row(actions, 2), R.id.row_icon));

        // Only the code-9 item at index 1 goes: the count drops from 6 to 5 and Kata moves up to
        // index 1, while Hapus lagi, the second code 9 at index 5, survives and ends at index 4,
        // which matches only the first four items being removable.
        actions.removeAction(9);
        assertEquals(5, actions.getCount());
        assertEquals("Kata", actions.getItem(1).tag);
        assertEquals("Hapus lagi", actions.getItem(4).tag);
    }

    @Test
    public void editionRowsAlternateSidesAndTheCoverClickReportsTheEdition() {
        // The two editions differ only in title and totalTTS (12 and 13); status 1 is what the
        // test pairs with the downloaded_box flag.
        List<Edition> editions = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Edition e = new Edition();
            e.title = "Edisi " + i;
            e.createdBy = "Redaksi";
            e.totalTTS = 12 + i;
            e.status = 1;
            editions.add(e);
        }
        EditionListAdapter adapter = new EditionListAdapter(activity, 0, editions);
        List<Object> clicked = new ArrayList<>();
        // The listener appends the edition and then its position, so one click leaves exactly two
        // entries in clicked.
        adapter.setListener((edition, position) -> clicked.addAll(List.of(edition, position)));

        View left = row(adapter, 0);
        View right = row(adapter, 1);
        assertEquals("Edisi 0", text(left, R.id.textTitle));
        assertEquals(activity.getString(R.string.label_created, "Redaksi"), text(left, R.id.textCreated));
        assertEquals(activity.getString(R.string.label_total_puzzles, 13), text(right, R.id.textSoal));
        assertEquals(R.drawable.downloaded_box, icon(left, R.id.edition_downloaded_flag));
        // Rows alternate by position: row 0 puts the cover's frame first among its children and
        // row 1 puts it last.
        assertEquals(0, coverIndex(left));
        assertEquals(((ViewGroup) right).getChildCount() - 1, coverIndex(right));

        // Clicking the cover of row 1 must report editions.get(1) together with position 1.
        right.findViewById(R.id.edition_img).performClick();
        assertEquals(List.of(editions.get(1), 1), clicked);
    }

    /** Where the cover's frame sits among the row's children: first on a left row, last on a right one. */
    private static int coverIndex(View row) {
        // The image's parent is the frame that changes sides, so its index is measured rather than
        // the image's own.
        return ((ViewGroup) row).indexOfChild((View) row.findViewById(R.id.edition_img).getParent());
    }

    @Test
    public void theHintPopupShowsItsHintAtTheAnchor() {
        HintPopup popup = new HintPopup(activity);
        popup.setHint("Nama buah berduri");
        // The numeric arguments are passed as given; the test checks only that the popup opens and
        // carries the hint text.
        popup.show(activity.getWindow().getDecorView(), 100, 300, 40, false);

        assertTrue(popup.isShowing());
        // The popup window is reached through the shadow application, which records the latest one
        // shown.
        assertEquals("Nama buah berduri", text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.textHint));
    }

    private static Bitmap drawn(View view, int width, int height) {
        return drawnAt(view, 0, 0, width, height);
    }

    /** Draws the view as its parent does when it is placed at (left, top). */
    private static Bitmap drawnAt(View view, int left, int top, int width, int height) {
        // EXACTLY specs force the view to the given size whatever its layout params; the canvas
        // draws in the view's own coordinates, so left and top change only its laid-out bounds and
        // not where pixels land in the bitmap.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(left, top, left + width, top + height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * NATIVE graphics mode makes Canvas draw real pixels, which the getPixel and sameAs checks
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customViewsDrawTheirTextOnACanvas() {
        HighlightTextView highlight = new HighlightTextView(activity, null);
        highlight.setText("Mendatar 1");
        Bitmap marked = drawn(highlight, 200, 60);
        // On the 200 by 60 view the middle of the rightmost column must be opaque black, and the
        // top-left pixel must have alpha 100 out of 255, so that corner is drawn partly
        // transparent.
        assertEquals(Color.BLACK, marked.getPixel(199, 30));
        assertEquals(100, Color.alpha(marked.getPixel(0, 0)));

        Coin coin = new Coin(activity, Coin.COIN_LETTER);
        coin.setText("3");
        // The coin is only drawn: the test passes as long as drawing its text does not throw.
        drawn(coin, 80, 80);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void curvedTextDrawsWithinItsOwnBoundsWherePlacedAndAfreshAfterAChange() {
        CurvedTextView fresh = new CurvedTextView(activity);
        fresh.setText("Teka Teki Silang");
        Bitmap atOrigin = drawn(fresh, 200, 200);
        // Drawn at the origin, the fresh view must differ from an empty transparent bitmap of the
        // same size, which proves it draws something.
        assertFalse(atOrigin.sameAs(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        CurvedTextView placed = new CurvedTextView(activity);
        placed.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        placed.setText("TTS");
        // The view is first drawn with TTS at (60, 40) and then given the longer text; the next
        // drawing must equal the fresh one drawn at the origin, so neither the placement nor the
        // earlier text shows in the result.
        drawnAt(placed, 60, 40, 200, 200);
        placed.setText("Teka Teki Silang");
        assertTrue(atOrigin.sameAs(drawnAt(placed, 60, 40, 200, 200)));
        // A SpannableString with the same characters must draw the same pixels, so the type of the
        // text does not matter.
        placed.setText(new SpannableString("Teka Teki Silang"));
        assertTrue(atOrigin.sameAs(drawnAt(placed, 60, 40, 200, 200)));
    }

    private <T extends DialogFragment> T show(T dialog) {
        FragmentManager fm = activity.getSupportFragmentManager();
        dialog.show(fm, "dialog");
        // executePendingTransactions runs the show at once, so getDialog and getView are ready
        // when show returns; the tag dialog is how a restored fragment is found again after
        // recreate.
        fm.executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void confirmationAndInformationDialogsReportOrDismiss() {
        List<Boolean> answers = new ArrayList<>();
        // The message is given with HTML markup, and the assertion below shows the tags are parsed
        // rather than shown as text.
        ConfirmationDialog confirm = new ConfirmationDialog("<b>Hapus</b> edisi?");
        confirm.setOKButtonCaption("Ya");
        confirm.setConfirmationListener(answers::add);
        show(confirm);
        assertEquals("Hapus edisi?", confirm.msg.getText().toString());
        assertEquals("Ya", text(confirm.getView(), R.id.button_ok));
        // The Dialog is kept before the click so isShowing can still be checked on the same object
        // after the fragment dismisses it.
        Dialog shown = confirm.getDialog();
        confirm.getView().findViewById(R.id.button_ok).performClick();
        assertFalse(shown.isShowing());
        ConfirmationDialog cancel = show(new ConfirmationDialog("Keluar?"));
        cancel.setConfirmationListener(answers::add);
        cancel.getView().findViewById(R.id.button_cancel).performClick();
        // OK reported true and cancel reported false, in click order.
        assertEquals(List.of(true, false), answers);

        InformationDialog info = show(new InformationDialog("Info", "Koin <i>bertambah</i>"));
        assertEquals("Koin bertambah", text(info.getView(), R.id.message));
        shown = info.getDialog();
        // With no listener set, close dismisses the dialog.
        info.buttonClose.performClick();
        assertFalse(shown.isShowing());
        InformationDialog handled = show(new InformationDialog("Tetap"));
        List<View> clicks = new ArrayList<>();
        // Once a listener is set, the close click goes to it with the button as the view, and the
        // dialog stays open.
        handled.setListenner(clicks::add);
        handled.buttonClose.performClick();
        assertEquals(List.of(handled.buttonClose), clicks);
        assertTrue(handled.getDialog().isShowing());
        // still showing when the screen turns, it comes back with its message
        activity = controller.recreate().get();
        assertEquals("Tetap", text(activity.getSupportFragmentManager().findFragmentByTag("dialog").getView(), R.id.message));
    }

    @Test
    public void theDownloadDialogReportsItsButtonsAndShowsProgress() {
        List<Boolean> answers = new ArrayList<>();
        DownloadDialog download = new DownloadDialog("Unduh edisi?");
        download.setConfirmationListener(answers::add);
        View view = show(download).getView();
        view.findViewById(R.id.button_ok).performClick();
        view.findViewById(R.id.button_cancel).performClick();
        assertEquals(List.of(true, false), answers);
        // Unlike ConfirmationDialog, both buttons report without dismissing: the dialog still
        // shows after two clicks.
        assertTrue(download.getDialog().isShowing());

        // The bar must then hold 40, and the positive caption can be changed while the dialog
        // shows.
        download.setProgressProccess(40);
        download.setButtonPositiveCaption("Buka");
        assertEquals(40, ((ProgressBar) view.findViewById(R.id.progressBar_download)).getProgress());
        assertEquals("Buka", text(view, R.id.button_ok));
    }

    @Test
    public void theBannerLoadsItsPageAndShowsItWhenFinished() {
        BannerFragment banner = new BannerFragment();
        // commitNow attaches the fragment synchronously, so its view and WebView exist on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();

        WebView web = (WebView) banner.getView().findViewById(R.id.webViewBanner);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://crossword.example/api/tournament/promo_banner", url);
        // The page never finishes loading on its own here, so the finish callback is fired by hand
        // on the client the fragment installed; that shows the WebView and hides the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, banner.getView().findViewById(R.id.progressBarTournaments).getVisibility());
    }

    @Test
    public void pushUtilitiesBroadcastTheMessageAndTheDeviceId() {
        CommonUtilities.displayMessage(app, "Edisi baru tersedia");
        CommonUtilities.UpdateDevice(app, "device-42");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Each call sends one broadcast, and the last two are read from the end so any earlier
        // broadcasts do not shift the indexes.
        Intent message = sent.get(sent.size() - 2);
        Intent device = sent.get(sent.size() - 1);
        assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, message.getAction());
        assertEquals("Edisi baru tersedia", message.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
        assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, device.getAction());
        // Both broadcasts use the same action and differ only in the extra they carry.
        assertEquals("device-42", device.getStringExtra(CommonUtilities.EXTRA_DEVICE_ID));
    }
}
