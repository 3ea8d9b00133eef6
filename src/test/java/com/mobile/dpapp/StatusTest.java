/*
 * Tests the status screens by driving activities under Robolectric. statusHome opens
 * StatusMainActivity through MainActivity's drawer. Each test then clicks labelled views, takes
 * the intent that was started and builds the next screen from it with open. Results are read back
 * from state the app writes: the database entries, the clipboard, and the FAVORITE_MESSAGES
 * preference, in which each favourite is followed by "$", newest first. click, nextStarted,
 * chosen, snackbarShows, swipe, offline, idle and waitUntil come from AppTestCase.
 */
package com.mobile.dpapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.navigation.NavigationView;
import com.mobile.dpapp.databinding.RandomStatusBinding;
import com.mobile.dpapp.databinding.StatusActivityMainBinding;
import com.mobile.dpapp.databinding.StatusOfDayBinding;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

/** The status section: jobs 6 to 12 and 17. */
public class StatusTest extends AppTestCase {

    /**
     * Asserts that the intent names the expected class before building, so a screen that started
     * something else fails at this line. The activity is then taken through setup, which creates
     * and resumes it.
     */
    static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** StatusMainActivity, opened from MainActivity's drawer item "Status". */
    static StatusMainActivity statusHome() {
        // Built without an intent. performIdentifierAction runs the drawer item's action directly,
        // without opening the drawer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Status, 0);
        return open(StatusMainActivity.class, nextStarted());
    }

    static ArrayList<String> entries() {
        // A fresh adapter is opened and closed on each call, so the list is what is stored at that
        // moment. The checks below rely on its order: day of year, the category stride of 6, and
        // randomIndex.
        DataBaseAdapter database = new DataBaseAdapter(app()).open();
        ArrayList<String> entries = database.getAllEntries();
        database.close();
        return entries;
    }

    static String clipboard() {
        // Reads the text of the first item of the primary clip.
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String favorites() {
        // Gives "" when the key is unset, which is what the un-favourite checks compare against.
        return app().getSharedPreferences("FAVORITEMESSAGES", Context.MODE_PRIVATE).getString("FAVORITE_MESSAGES", "");
    }

    static int icon(ImageView view) {
        // The resource id the drawable was made from, so icons are compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static View row(ListView list, int position) {
        // A ListView lays out its rows lazily. When it has no children yet, a short looper idle
        // lets the pending layout run. getChildAt gives null for a position that is not laid out.
        if (list.getChildCount() == 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list.getChildAt(position);
    }

    /** Copy, share and favourite (twice) on a screen's shown status. */
    static void assertStatusActions(Activity activity, String shown, ImageView favorite) {
        // The favourite checks need an empty preference beforehand. The first click must store
        // exactly shown + "$", and the second must bring the value back to "".
        click(activity, "Copy");
        assertEquals(shown, clipboard());
        assertTrue(snackbarShows(activity, "Status Copied."));
        click(activity, "Share");
        // The status is read from the intent that chosen returns for the started one.
        assertEquals(shown, chosen(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));
        favorite.performClick();
        assertEquals(shown + "$", favorites());
        assertEquals(R.drawable.ic_favorite_yes24, icon(favorite));
        favorite.performClick();
        assertEquals("", favorites());
        assertEquals(R.drawable.ic_favorite_no_24, icon(favorite));
    }

    @Test
    public void statusHomeRotatesTenStatusesOnNextAndEveryEightSeconds() {
        StatusMainActivity home = statusHome();
        // The index is read before any click. Each later expectation wraps modulo 10: with index
        // 9, Next shows entry 0 and the timed step shows entry 1.
        int index = home.currentIndex;
        assertTrue(switcherShows(home, home.trendingStatusArrayList.get(index)));
        assertEquals(10, home.trendingStatusArrayList.size());
        assertTrue(entries().containsAll(home.trendingStatusArrayList));

        click(home, "Next");
        assertTrue(switcherShows(home, home.trendingStatusArrayList.get((index + 1) % 10)));
        // Eight seconds of looper time move the rotation one more step, to (index + 2) % 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(switcherShows(home, home.trendingStatusArrayList.get((index + 2) % 10)));
        // currentStatus is the status in view after the timed step.
        assertStatusActions(home, home.currentStatus, home.findViewById(R.id.imageViewFavoriteTrending));
    }

    /**
     * Whether the home screen's switcher holds this status. Robolectric's ViewAnimator shadow keeps
     * its own displayed index, so both children are looked at.
     */
    static boolean switcherShows(Activity activity, String status) {
        TextSwitcher switcher = activity.findViewById(R.id.textSwitcher);
        for (int i = 0; i < switcher.getChildCount(); i++) {
            // The cast relies on each switcher child being a TextView.
            if (((TextView) switcher.getChildAt(i)).getText().toString().equals(status)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void statusHomeButtonsAndSearchOpenTheirScreens() {
        StatusMainActivity home = statusHome();
        home.findViewById(R.id.layoutTodayStatus).performClick();
        assertEquals(StatusOfTheDay.class.getName(), nextStarted().getComponent().getClassName());
        // Each pair holds a button label and the activity its click must start. Every click gets
        // its own check before the next one.
        Object[][] buttons = {{"Categories", CategoryActivity.class}, {"Favorites", FavoriteStatusActivity.class},
                {"Random", RandomStatusActicity.class}, {"Latest", NewStatusActivity.class}};
        for (Object[] button : buttons) {
            click(home, (String) button[0]);
            assertEquals(((Class<?>) button[1]).getName(), nextStarted().getComponent().getClassName());
        }
        // Search is an options-menu item, so it is clicked through the activity shadow rather than
        // by label.
        shadowOf(home).clickMenuItem(R.id.search);
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void latestWithoutANetworkSaysInternetNotConnected() {
        StatusMainActivity home = statusHome();
        // The network goes off only after the home screen is open, so only the Latest click is
        // affected.
        offline();
        click(home, "Latest");
        // No activity may start; the alert's title is the only result.
        assertNull(nextStarted());
        assertEquals("Internet not Connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void statusOfTheDayShowsTodaysDateAndStatus() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.statusOfday, 0);
        StatusOfTheDay today = open(StatusOfTheDay.class, nextStarted());
        Date now = new Date();
        String date = ((TextView) today.findViewById(R.id.textViewStatusOfTheDayDate)).getText().toString();
        // The date is checked loosely, with the default locale as SimpleDateFormat uses it: the
        // month name must appear and the year must end the text. The day number is not compared.
        assertTrue(date.contains(new SimpleDateFormat("MMMM").format(now)));
        assertTrue(date.endsWith(new SimpleDateFormat("yyyy").format(now)));
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_YEAR starts at 1, so 1 January picks entry 0 and 31 December of a leap year picks
        // entry 365. The test therefore needs at least 366 entries.
        String status = entries().get(calendar.get(Calendar.DAY_OF_YEAR) - 1);
        assertEquals(status, ((TextView) today.findViewById(R.id.textViewStatusOfTheDayDetail)).getText().toString());
        assertStatusActions(today, status, today.findViewById(R.id.imageViewFavoriteToday));
    }

    @Test
    public void dateHelperNamesTheMonthAndCountsDaysFromZero() {
        Calendar calendar = Calendar.getInstance();
        // Noon keeps the instant well away from midnight.
        calendar.set(2024, Calendar.JANUARY, 1, 12, 0);
        assertEquals(0, DateAndTimeHelper.getTodayIndex(calendar.getTimeInMillis()));
        calendar.set(2024, Calendar.DECEMBER, 31, 12, 0);
        // 2024 is a leap year, so 31 December is day 366, which gives index 365, not 364.
        assertEquals(365, DateAndTimeHelper.getTodayIndex(calendar.getTimeInMillis()));
        calendar.set(2026, Calendar.DECEMBER, 17, 12, 0);
        assertEquals("17 December 2026", DateAndTimeHelper.getDateWithMonthName(calendar.getTimeInMillis()));
    }

    @Test
    public void categoriesListTheirStatusesWithRowActionsAndFavoritesListThemNewestFirst() {
        StatusMainActivity home = statusHome();
        click(home, "Categories");
        CategoryActivity categories = open(CategoryActivity.class, nextStarted());
        ListView list = categories.findViewById(R.id.listViewCategories);
        // Six categories; row 2 is Love, and the row view is itself the TextView.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Love", ((TextView) row(list, 2)).getText().toString());
        // A null view is enough here, because the listener is handed position 2.
        list.performItemClick(null, 2, 0);

        SelectedCategoryStatusActivity love = open(SelectedCategoryStatusActivity.class, nextStarted());
        assertEquals("Love", love.getTitle().toString());
        ListView statuses = love.findViewById(R.id.listViewStatus);
        ArrayList<String> all = entries();
        // Statuses are dealt over the six categories in turn, and the expected count is all.size()
        // / 6 with integer division. With 366 entries, Love holds entries 2, 8, ..., 362, which is
        // 61 rows.
        assertEquals(all.size() / 6, statuses.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(all.get(2 + 6 * i), ((TextView) row(statuses, i).findViewById(R.id.textViewEachStatus)).getText().toString());
        }

        View first = row(statuses, 0);
        first.findViewById(R.id.imageViewEachStatusCopy).performClick();
        assertEquals(all.get(2), clipboard());
        assertTrue(snackbarShows(love, "Status Copied"));
        first.findViewById(R.id.imageViewEachStatusShare).performClick();
        assertEquals(all.get(2), chosen(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));
        // A favourite that ends with the first row's text is another status, not that one.
        String longer = "Oh " + all.get(2) + "$";
        // commit writes synchronously, so the pre-set item is stored before the clicks below.
        app().getSharedPreferences("FAVORITEMESSAGES", Context.MODE_PRIVATE).edit().putString("FAVORITE_MESSAGES", longer).commit();
        // Each added status goes in front, so after rows 0 and 1 the string reads entry 8, entry
        // 2, then the pre-set item.
        first.findViewById(R.id.imageViewEachStatusAddToFavorite).performClick();
        row(statuses, 1).findViewById(R.id.imageViewEachStatusAddToFavorite).performClick();
        assertEquals(all.get(8) + "$" + all.get(2) + "$" + longer, favorites());

        click(home, "Favorites");
        FavoriteStatusActivity favorite = open(FavoriteStatusActivity.class, nextStarted());
        // The count of 3 is the two added statuses plus the pre-set longer one.
        assertEquals("Favorite Status (3)", favorite.getTitle().toString());
        ListView favorites = favorite.findViewById(R.id.listViewStatusFavorite);
        // Newest first: row 1's status, added last, leads.
        assertEquals(all.get(8), ((TextView) row(favorites, 0).findViewById(R.id.textViewEachStatus)).getText().toString());
        assertEquals(all.get(2), ((TextView) row(favorites, 1).findViewById(R.id.textViewEachStatus)).getText().toString());
    }

    @Test
    public void favoritesWithNoneSayFavoriteEmpty() {
        // Built directly with nothing stored, so the count is 0 and the empty text is visible.
        FavoriteStatusActivity favorite = Robolectric.buildActivity(FavoriteStatusActivity.class).setup().get();
        assertEquals("Favorite Status (0)", favorite.getTitle().toString());
        TextView empty = favorite.findViewById(R.id.textViewFavoriteEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("Favorite Empty"));
    }

    @Test
    public void randomStatusShowsAnotherOnNextAndOnALeftwardSwipe() {
        StatusMainActivity home = statusHome();
        click(home, "Random");
        RandomStatusActicity random = open(RandomStatusActicity.class, nextStarted());
        TextView text = random.findViewById(R.id.textViewTrickDetailRandom);
        List<String> all = entries();
        assertTrue(all.contains(text.getText().toString()));

        click(random, "Next");
        // Next raises counter by one.
        assertEquals(1, random.counter);
        // The swipe from 100 to 500 must leave counter unchanged; the reverse, 500 to 100, is the
        // leftward one that adds one.
        swipe(random, 100, 500);
        assertEquals(1, random.counter);
        swipe(random, 500, 100);
        assertEquals(2, random.counter);
        // randomIndex indexes the same database order as entries.
        assertEquals(all.get(random.randomIndex), text.getText().toString());
        assertStatusActions(random, random.currentStatus, random.findViewById(R.id.imageViewFavoriteRandom));
    }

    @Test
    public void latestStatusesListTheServersStatusFileWithRowActions() throws Exception {
        StatusMainActivity home = statusHome();
        click(home, "Latest");
        NewStatusActivity latest = open(NewStatusActivity.class, nextStarted());
        ListView list = latest.findViewById(R.id.listViewStatusNew);
        // The adapter is set only after the fetch finishes.
        waitUntil(() -> list.getAdapter() != null);
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/data/status.txt"));
        assertEquals(lines.size(), list.getAdapter().getCount());
        // Order is not compared: the sizes must match and the two sets must be equal.
        assertEquals(new HashSet<>(lines), new HashSet<>(latest.latestStatusList));

        View first = row(list, 0);
        first.findViewById(R.id.imageViewEachStatusShare).performClick();
        // Row 0 shares latestStatusList.get(0), so the rows follow that list's order.
        assertEquals(latest.latestStatusList.get(0), chosen(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void latestStatusesSayWhenTheServerFails() throws Exception {
        StatusMainActivity home = statusHome();
        // The server stops before the click. The finally block restarts it so later tests in the
        // same JVM reach it again; start does nothing if the server is already listening.
        StubServer.stop();
        try {
            click(home, "Latest");
            NewStatusActivity latest = open(NewStatusActivity.class, nextStarted());
            // The progress dialog closing marks the end of the failed fetch.
            waitUntil(() -> !latest.dialog.isShowing());
            assertTrue(snackbarShows(latest, "Latest status could not be fetched due to server error. "));
            assertNull(((ListView) latest.findViewById(R.id.listViewStatusNew)).getAdapter());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void searchListsCaseInsensitiveMatchesHighlightedAndAllAgainWhenCleared() {
        StatusMainActivity home = statusHome();
        shadowOf(home).clickMenuItem(R.id.search);
        SearchActivity search = open(SearchActivity.class, nextStarted());
        ListView list = search.findViewById(R.id.listViewStatusSearch);
        List<String> all = entries();
        // With no query, every entry is listed.
        assertEquals(all.size(), list.getAdapter().getCount());

        SearchView query = search.findViewById(R.id.searchViewMain);
        query.setQuery("happy", false);
        click(search, "Search");
        long matches = all.stream().filter(s -> s.toLowerCase().contains("happy")).count();
        // This passes only if some status contains "happy" in another case. That proves the count
        // below comes from a case-insensitive match.
        assertTrue(matches > all.stream().filter(s -> s.contains("happy")).count());
        assertEquals(matches, list.getAdapter().getCount());
        View first = row(list, 0);
        CharSequence text = ((TextView) first.findViewById(R.id.textViewEachStatusSearch)).getText();
        assertTrue(text.toString().toLowerCase().contains("happy"));

        first.findViewById(R.id.imageViewEachStatusCopySearch).performClick();
        assertEquals(text.toString(), clipboard());
        assertTrue(snackbarShows(search, "Status Copied"));
        first.findViewById(R.id.imageViewEachStatusAddToFavoriteSearch).performClick();
        assertTrue(snackbarShows(search, "Status Added to Favorite"));
        // The copied and stored text equal the row's text, so highlighting changes only the
        // styling, not the characters.
        assertEquals(text.toString() + "$", favorites());

        // setQuery with submit false must restore the full list after idle, without a Search
        // click, so the list reacts to the text change itself.
        query.setQuery("", false);
        idle();
        assertEquals(all.size(), list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.imageViewEachStatusShareSearch).performClick();
        // Row 0 after clearing is entry 0, so the full list keeps database order.
        assertEquals(all.get(0), chosen(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchHighlightsTheTextAndAsksForTextWhenThereIsNone() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Search with an empty query shows a prompt instead of filtering.
        click(search, "Search");
        assertTrue(snackbarShows(search, "Please enter some text and then click on Search button."));

        ((SearchView) search.findViewById(R.id.searchViewMain)).setQuery("love", false);
        click(search, "Search");
        ListView list = search.findViewById(R.id.listViewStatusSearch);
        // Takes the first status with lowercase "love" in exact case, and uses its index in
        // searchedStatusArrayList as the adapter position.
        int exact = search.searchedStatusArrayList.indexOf(search.searchedStatusArrayList.stream()
                .filter(status -> status.contains("love")).findFirst().get());
        // getView with a null convertView builds a fresh row, so the row does not need to be laid
        // out on screen.
        CharSequence text = ((TextView) list.getAdapter().getView(exact, null, list)
                .findViewById(R.id.textViewEachStatusSearch)).getText();
        assertTrue(text instanceof Spanned);
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertTrue(spans.length > 0);
        for (ForegroundColorSpan span : spans) {
            // Each coloured span must cover exactly the four letters "love".
            assertEquals("love", text.subSequence(((Spanned) text).getSpanStart(span), ((Spanned) text).getSpanEnd(span)).toString());
        }
    }

    @Test
    public void viewBindingsBindTheStatusLayouts() {
        LayoutInflater inflater = LayoutInflater.from(app());
        // Inflated without a parent. Each generated binding is checked by its root's type or id
        // and by one field. The random and day layouts share the root id layoutTrickdetail.
        StatusActivityMainBinding main = StatusActivityMainBinding.inflate(inflater);
        assertTrue(main.getRoot() instanceof ScrollView);
        assertEquals(R.id.layoutTodayStatus, main.layoutTodayStatus.getId());
        RandomStatusBinding random = RandomStatusBinding.inflate(inflater);
        assertEquals(R.id.layoutTrickdetail, random.getRoot().getId());
        assertEquals(R.id.imageViewCopy, random.imageViewCopy.getId());
        StatusOfDayBinding today = StatusOfDayBinding.inflate(inflater);
        assertEquals(R.id.layoutTrickdetail, today.getRoot().getId());
        assertEquals(R.id.textViewStatusOfTheDayDetail, today.textViewStatusOfTheDayDetail.getId());
    }
}
