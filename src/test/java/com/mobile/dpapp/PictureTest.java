/*
 * Exercises the picture screens: the drawer categories and their grids, pull-to-refresh, failure
 * and offline states, the interstitial count, likes, the full-screen slideshow and its actions,
 * outside links and SectionsPagerAdapter. Most tests start with startMain, move through the drawer
 * with pick, read the fragment in the content frame with shown and wait for its grid adapter with
 * loadedGrid, since lists arrive from background threads. Tests that stop StubServer restart it in
 * a finally block. throughOwnServer instead reroutes plain HTTP to sockets the test answers
 * itself, and restores the proxy port afterwards.
 */
package com.mobile.dpapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** The picture section: jobs 1 (back hint), 2 to 5 and 16. */
public class PictureTest extends AppTestCase {

    /**
     * performIdentifierAction runs the drawer item's handler as a tap would; idle() then carries
     * out the fragment transaction and any posted work.
     */
    static void pick(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * The fragment now in the content frame, or null if none has been added.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static GridView loadedGrid(Fragment fragment) {
        GridView grid = fragment.getView().findViewById(R.id.gridView);
        // The adapter is set only once the list has arrived, so its presence marks the grid as
        // loaded.
        waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void backFromMainShowsTheExitHintOnTheSplashOnce() {
        // The main looper is advanced 1500 ms so that the splash's delayed work runs and
        // nextStarted holds the intent for MainActivity.
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // The splash is paused and stopped as it would be beneath MainActivity, so the later
        // restart counts as a return to it.
        splash.pause().stop();
        assertEquals(0, ShadowToast.shownToastCount());

        // Back must finish MainActivity; restarting the splash after that must show the exit hint.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        splash.restart().start().resume();
        assertEquals("Press Back key to Exit", ShadowToast.getTextOfLatestToast());
        // A plain pause and resume without a return from MainActivity must not show the hint
        // again, so the count stays at 1.
        splash.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void eachDrawerCategoryShowsItsOwnGridAndOpensTheSlideshowUnderItsName() {
        // Each row holds the drawer item id, the fragment class, the activity title, the prefix of
        // the first picture URL and the slideshow title.
        Object[][] categories = {
                {R.id.trending, FragmentTrending.class, "Trending DPs", "http://gallery-b.example/images/", "Trending"},
                {R.id.latest, FragmentLatest.class, "Latest DPs", "http://gallery-b.example/images/", "Latest"},
                {R.id.funny, FragmentFunny.class, "Funny DPs", "http://host-a.example/images/", "Funny"},
                {R.id.Romantic, FragmentRomantic.class, "Romantic DPs", "http://gallery-b.example/images/", "Romantic"},
                {R.id.Motivational, FragmentMotivational.class, "Motivational DPs", "http://gallery-b.example/images/", "Motivational"},
                {R.id.GoodMorning, FragmentGoodMorning.class, "Good Morning DPs", "http://host-b.example/images/", "Good Morning"},
                {R.id.GoodNight, FragmentGoodNight.class, "Good Night DPs", "http://gallery-a.example/goodnight/images/", "Good Night"},
                {R.id.Attitude, FragmentAttitude.class, "Attitude DPs", "http://picture-host.example/attitude/images/", "Attitude"},
                {R.id.Smileys, FragmentSmiley.class, "Smiley DPs", "http://gallery-a.example/images/", "Smileys"},
                {R.id.Festivals, FragmentFestivals.class, "Festival DPs", "http://dp-images-two.example/images/", "Festivals"},
                {R.id.Devotional, FragmentDevotional.class, "Devotional DPs", "http://picture-host.example/devotional/images/", "Devotional"},
                {R.id.Unbelievable, FragmentUnbelievable.class, "Unbelievable DPs", "http://pics-server.example/images/", "Unbelievable"},
                {R.id.Fantasy, FragmentFantasy.class, "Fantasy DPs", "http://dp-images-one.example/fantasy/images/", "Fantasy"},
                {R.id.Nature, FragmentNature.class, "Nature DPs", "http://gallery-a.example/nature/images/", "Nature"},
        };
        MainActivity main = startMain();
        for (Object[] category : categories) {
            pick(main, (int) category[0]);
            Fragment fragment = shown(main);
            assertEquals(category[1], fragment.getClass());
            assertEquals(category[2], main.getTitle().toString());
            GridView grid = loadedGrid(fragment);
            // Every category is expected to show exactly four pictures.
            assertEquals(4, grid.getAdapter().getCount());
            assertTrue(((String) grid.getAdapter().getItem(0)).startsWith((String) category[3]));

            // Tapping position 2 must open the slideshow at that position with the whole list, so
            // item 2 of the passed urls equals the grid's item 2.
            grid.performItemClick(null, 2, 0);
            Intent slideshow = nextStarted();
            assertEquals(category[4], slideshow.getStringExtra("TITLE_NAME"));
            assertEquals(2, slideshow.getIntExtra("position", -1));
            assertEquals(grid.getAdapter().getItem(2), slideshow.getStringArrayListExtra("urls").get(2));
        }
    }

    /**
     * The fourteen drawer categories whose grids are loaded, refreshed and left early in the tests
     * below.
     */
    static final int[] CATEGORIES = {R.id.trending, R.id.latest, R.id.funny, R.id.Romantic, R.id.Motivational,
            R.id.GoodMorning, R.id.GoodNight, R.id.Attitude, R.id.Smileys, R.id.Festivals, R.id.Devotional,
            R.id.Unbelievable, R.id.Fantasy, R.id.Nature};

    @Test
    public void pullToRefreshFetchesAgainWithoutDoublingTheGrid() throws Exception {
        MainActivity main = startMain();
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private mListener to call onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The main screen (its fixed tile and four pictures), then each category (four pictures).
        for (int n = -1; n < CATEGORIES.length; n++) {
            if (n >= 0) {
                pick(main, CATEGORIES[n]);
            }
            // The count is compared both while the refresh runs and after it, so a new list
            // appended to the old one would show as 10 or 8 and fail.
            int count = n < 0 ? 5 : 4;
            GridView grid = loadedGrid(shown(main));
            // The old adapter is kept so the wait below can tell that a new one has replaced it.
            Object before = grid.getAdapter();

            // The gesture leaves the spinner on, then calls the listener.
            SwipeRefreshLayout refresh = shown(main).getView().findViewById(R.id.refreshLayout);
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // Until the new list arrives, the grid keeps showing its pictures.
            assertEquals(count, grid.getAdapter().getCount());
            // Both conditions are needed: a new adapter could be set while the spinner is still
            // on.
            waitUntil(() -> grid.getAdapter() != before && !refresh.isRefreshing());
            assertEquals(count, grid.getAdapter().getCount());
        }
    }

    /** Leaves each category as soon as it is shown, with the server up and then down. */
    @Test
    public void aCategoryLeftBeforeItsListArrivesClosesItsDialogAndDoesNotCrash() throws Exception {
        MainActivity main = startMain();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Crashes on any thread are collected through the default handler instead of being lost,
        // so they can be asserted here; the previous handler is put back in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (boolean serverUp : new boolean[] {true, false}) {
                if (!serverUp) {
                    // With the server down, every request fails, so the error path also runs for a
                    // fragment that has already been replaced.
                    StubServer.stop();
                }
                for (int id : CATEGORIES) {
                    // Both picks are carried out together: the category makes its view, sends its
                    // request and shows its dialog, then Liked takes its place.
                    drawer.performIdentifierAction(id, 0);
                    // Both picks run before idle(), so the category's view, request and dialog
                    // exist before Liked replaces it.
                    drawer.performIdentifierAction(R.id.liked, 0);
                    idle();
                    assertTrue(shown(main) instanceof FragmentLiked);
                    // The latest dialog is the one the left category showed; it must close even
                    // though its fragment is gone.
                    waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
                }
                // A short real-time pause lets late network callbacks reach the looper before the
                // crashes are checked.
                Thread.sleep(200);
                idle();
                assertTrue(crashes.toString(), crashes.isEmpty());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            // Restarted even if an assertion fails, so later tests find the server running.
            StubServer.start();
        }
    }

    /**
     * Handles one accepted connection; an IOException, from accept() or from the answer, ends the
     * accepting loop.
     */
    interface Answer {
        void to(Socket client) throws IOException;
    }

    /** Runs steps while the app's plain-HTTP requests go to a server of the test's own, which answers each. */
    static void throughOwnServer(Answer answer, Runnable steps) throws IOException {
        // Port 0 picks a free port on the loopback address with a backlog of 50; closing the
        // socket at the end of the try makes accept() throw, which stops the thread.
        try (ServerSocket own = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                while (true) {
                    try {
                        answer.to(own.accept());
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            // A daemon thread blocked in accept() cannot keep the JVM alive.
            server.setDaemon(true);
            server.start();
            // Only the proxy port is replaced; the proxy host stays as already set, and the old
            // port is restored in finally.
            String port = System.getProperty("http.proxyPort");
            System.setProperty("http.proxyPort", String.valueOf(own.getLocalPort()));
            try {
                steps.run();
            } finally {
                System.setProperty("http.proxyPort", port);
            }
        }
    }

    /** Each category's list breaks off halfway: the dialog closes all the same. */
    @Test
    public void aListThatBreaksOffStillClosesTheDialog() throws Exception {
        MainActivity main = startMain();
        throughOwnServer(client -> {
            // The request is read once and answered with a Content-Length of 100 but only 11 body
            // bytes, then the socket closes, so the client sees the body end early.
            try (Socket socket = client) {
                socket.getInputStream().read(new byte[8192]);
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"response\"".getBytes());
            }
        }, () -> {
            for (int id : CATEGORIES) {
                // The dialog from before the pick is kept so assertNotSame proves the category
                // showed a new dialog, and the wait is not satisfied by an old, already closed
                // one.
                android.app.Dialog before = ShadowDialog.getLatestDialog();
                pick(main, id);
                android.app.Dialog dialog = ShadowDialog.getLatestDialog();
                assertNotSame(before, dialog);
                waitUntil(() -> !dialog.isShowing());
            }
        });
    }

    @Test
    public void aFailingServerShowsServerConnectionFailed() throws Exception {
        MainActivity main = startMain();
        // Stopped after startMain so only the Funny pick meets the failing server; finally starts
        // it again.
        StubServer.stop();
        try {
            pick(main, R.id.funny);
            // On failure the status text replaces the grid, and a toast repeats the message.
            TextView status = shown(main).getView().findViewById(R.id.textView);
            waitUntil(() -> status.getText().toString().startsWith("Server Connection Failed."));
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(View.GONE, shown(main).getView().findViewById(R.id.gridView).getVisibility());
            assertEquals("Server Connection Failed, Please try later", ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void offlineShowsTheOfflineTextAndTrendingOffersRetry() {
        MainActivity main = startMain();
        // offline() is applied after startMain, so only the Trending pick meets the missing
        // network.
        offline();
        pick(main, R.id.trending);
        View page = shown(main).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.textView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.gridView).getVisibility());
        assertTrue(snackbarShows(main, "No Internet Connection"));
        // The snackbar must carry a clickable Retry action.
        assertNotNull(findText(main.getWindow().getDecorView(), "Retry", true));
    }

    @Test
    public void theInterstitialShowsOnTheSecondCountedPickThenEveryFourth() {
        MainActivity main = startMain();
        // adMobInterstitialAd holds a loaded ad and becomes null when that ad is shown.
        assertNotNull(main.adMobInterstitialAd);
        pick(main, R.id.statusOfday);
        assertNotNull(main.adMobInterstitialAd);
        assertFalse(main.isAdShowed);
        // The second pick shows the ad, which sets isAdShowed and clears the field.
        pick(main, R.id.statusOfday);
        assertTrue(main.isAdShowed);
        assertNull(main.adMobInterstitialAd);
        // Three more picks leave an ad loaded; the fourth after the showing pick shows it again.
        for (int count = 5; count <= 7; count++) {
            pick(main, R.id.statusOfday);
        }
        assertNotNull(main.adMobInterstitialAd);
        pick(main, R.id.statusOfday);
        assertNull(main.adMobInterstitialAd);
    }

    /**
     * Starts the slideshow directly with these urls, this position and the title Funny, then waits
     * until its image controls become visible.
     */
    static SlideShowBigImageActivity slideshow(ArrayList<String> urls, int position) {
        Intent intent = new Intent(app(), SlideShowBigImageActivity.class)
                .putExtra("position", position).putExtra("TITLE_NAME", "Funny").putStringArrayListExtra("urls", urls);
        SlideShowBigImageActivity activity = Robolectric.buildActivity(SlideShowBigImageActivity.class, intent).setup().get();
        waitUntil(() -> activity.imageControls.getVisibility() == View.VISIBLE);
        return activity;
    }

    static int iconOf(SlideShowBigImageActivity activity) {
        // getCreatedFromResId gives the drawable resource the like button shows, which tells the
        // liked icon from the unliked one.
        return shadowOf(((ImageView) activity.findViewById(R.id.btnLikeBig)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likedPicturesShowUnderLikedAndUnlikeRemovesThem() {
        String first = "http://host-a.example/images/rose.png";
        String second = "http://host-a.example/images/ocean.png";
        SlideShowBigImageActivity activity = slideshow(new ArrayList<>(Arrays.asList(first, second)), 0);
        assertEquals(R.drawable.ic_favorite_no_24_2, iconOf(activity));
        // Liking the first picture, moving to the second and tapping twice there (like, then
        // unlike) leaves only the first URL stored, followed by a dollar sign.
        activity.findViewById(R.id.btnLikeBig).performClick();
        assertEquals(R.drawable.ic_favorite_yes24_2, iconOf(activity));
        // A swipe from x 500 to x 100 moves on to the next picture.
        swipe(activity, 500, 100);
        activity.findViewById(R.id.btnLikeBig).performClick();
        activity.findViewById(R.id.btnLikeBig).performClick();
        assertEquals(R.drawable.ic_favorite_no_24_2, iconOf(activity));
        String liked = app().getSharedPreferences("SHARED_PREFRENCE_DP", Context.MODE_PRIVATE).getString("LIKED_IMAGES", "");
        assertEquals(first + "$", liked);

        // The Liked page reads the same preferences, so it must list exactly the first picture.
        MainActivity main = startMain();
        pick(main, R.id.liked);
        assertEquals("Favorite DPs", main.getTitle().toString());
        GridView grid = shown(main).getView().findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(first, grid.getAdapter().getItem(0));
    }

    @Test
    public void likedWithNoLikedPicturesSaysSo() {
        MainActivity main = startMain();
        pick(main, R.id.liked);
        TextView status = shown(main).getView().findViewById(R.id.textView);
        assertEquals("No Liked DPs.\n When you like a DP, it will appear here.", status.getText().toString());
        // With nothing liked, the grid is hidden and only the status text shows.
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void aTappedTileOpensTheSlideshowWhichSavesSharesAndSetsWallpaper() {
        // As on a device, the public folders lie in the external storage that FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity main = startMain();
        GridView grid = main.findViewById(R.id.gridView);
        // Position 1 is used because tile 0 of the main grid opens a link page, as
        // linksOpenTheirPages checks.
        grid.performItemClick(null, 1, 0);
        SlideShowBigImageActivity activity = Robolectric.buildActivity(SlideShowBigImageActivity.class, nextStarted()).setup().get();
        assertEquals("Trending", activity.getTitle().toString());
        assertEquals(grid.getAdapter().getItem(1), activity.currentSelectedImage);
        waitUntil(() -> activity.imageControls.getVisibility() == View.VISIBLE);

        // Saving must show the snackbar and leave a non-empty file whose name begins save_image_
        // in the public Downloads folder.
        activity.findViewById(R.id.btnSaveBig).performClick();
        assertTrue(snackbarShows(activity, "Picture saved in Phone."));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertTrue(Arrays.stream(saved).anyMatch(file -> file.getName().startsWith("save_image_") && file.length() > 0));

        activity.findViewById(R.id.btnShareBig).performClick();
        // chosen unwraps the chooser to reach the send intent, whose stream must be a content URI
        // under the app's provider authority.
        Intent share = chosen(nextStarted());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.mobile.dpapp.provider", stream.getAuthority());

        // Setting a wallpaper also goes through a chooser, with an attach-data intent whose data
        // uses the same provider authority.
        activity.findViewById(R.id.btnSetAsBackgroundBig).performClick();
        Intent wallpaper = chosen(nextStarted());
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        assertEquals("com.mobile.dpapp.provider", wallpaper.getData().getAuthority());
    }

    @Test
    public void swipesMoveThroughThePicturesAndWrapAtBothEnds() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://host-a.example/images/a.png",
                "http://host-a.example/images/b.png", "http://host-a.example/images/c.png"));
        // Starting at index 2 of three, a left swipe wraps to index 0, a right swipe wraps back to
        // 2, and a further right swipe reaches 1.
        SlideShowBigImageActivity activity = slideshow(urls, 2);
        swipe(activity, 500, 100);
        assertEquals(urls.get(0), activity.currentSelectedImage);
        swipe(activity, 100, 500);
        assertEquals(urls.get(2), activity.currentSelectedImage);
        swipe(activity, 100, 500);
        assertEquals(urls.get(1), activity.currentSelectedImage);
    }

    static void assertCustomTab(String url) {
        Intent tab = nextStarted();
        assertEquals(Uri.parse(url), tab.getData());
        // EXTRA_SESSION marks a Custom Tabs intent rather than a plain view intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void linksOpenTheirPages() {
        MainActivity main = startMain();
        ((GridView) main.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        assertCustomTab("https://YOUR_GAMEZOP_ID.play.gamezop.com/");
        pick(main, R.id.playGamezop);
        assertCustomTab("https://0000.play.gamezop.com/");
        // clickMenuItem presses the options-menu item, not the drawer entry with a similar name.
        shadowOf(main).clickMenuItem(R.id.gamezop);
        assertCustomTab("https://0000.play.gamezop.com/");

        pick(main, R.id.openWebsite);
        assertEquals(Uri.parse("https://website.example/"), nextStarted().getData());
        pick(main, R.id.terms);
        assertEquals(Uri.parse("https://privacy.example/privacy-policy-of-apps.html"), nextStarted().getData());
        pick(main, R.id.nav_share);
        // The shared text must end with the app's store page link.
        assertTrue(chosen(nextStarted()).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.mobile.dpapp"));
        pick(main, R.id.rateApp);
        assertEquals(Uri.parse("market://details?id=com.mobile.dpapp"), nextStarted().getData());
    }

    @Test
    public void rateAppFallsBackToTheWebPageWithoutAStoreApp() {
        MainActivity main = startMain();
        Uri page = Uri.parse("http://play.google.com/store/apps/details?id=com.mobile.dpapp");
        // A browser is registered only for the web page URL, and checkActivities makes starts
        // without a matching activity fail, so the market link has no handler and rating falls
        // back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        pick(main, R.id.rateApp);
        assertEquals(page, nextStarted().getData());
    }

    /** A page shown, left and shown again while its list is held back keeps no dialog open. */
    @Test
    public void aPageMadeAgainBeforeItsListArrivesLeavesNoDialogOpen() throws Exception {
        MainActivity main = startMain();
        List<Socket> held = new CopyOnWriteArrayList<>();
        // held::add keeps every connection open and unanswered, so each request hangs until its
        // socket is closed.
        throughOwnServer(held::add, () -> {
            ViewPager pager = new ViewPager(main);
            pager.setId(View.generateViewId());
            main.setContentView(pager);
            pager.setAdapter(new SectionsPagerAdapter(main, main.getSupportFragmentManager()));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Once laid out, the pager makes and drops the pages' views at once on each move.
            pager.setCurrentItem(3, false);
            pager.setCurrentItem(13, false);
            pager.setCurrentItem(3, false);
            waitUntil(() -> held.size() >= 6);
        });
        // The server socket is already closed here; closing the held connections makes every
        // pending request fail.
        for (Socket socket : held) {
            socket.close();
        }
        // No progress dialog from any of the made or remade pages may stay showing.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof android.app.ProgressDialog && dialog.isShowing()));
    }

    @Test
    public void sectionsPagerAdapterFillsFourteenTitledPages() {
        MainActivity main = startMain();
        // The pager gets a generated id so it can hold the adapter's fragments, and it replaces
        // the activity's content.
        ViewPager pager = new ViewPager(main);
        pager.setId(View.generateViewId());
        main.setContentView(pager);
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(main, main.getSupportFragmentManager());
        pager.setAdapter(adapter);
        Class<?>[] pages = {FragmentTrending.class, FragmentLatest.class, FragmentLiked.class, FragmentFunny.class,
                FragmentRomantic.class, FragmentMotivational.class, FragmentGoodMorning.class, FragmentGoodNight.class,
                FragmentAttitude.class, FragmentSmiley.class, FragmentFestivals.class, FragmentDevotional.class,
                FragmentUnbelievable.class, FragmentFantasy.class};
        String[] titles = {"Trending", "Latest", "Liked", "Funny", "Romantic", "Motivational", "Good Morning",
                "Good Night", "Attitude", "Smileys", "Festivals", "Devotional", "Unbelievable", "Fantasy"};
        assertEquals(14, adapter.getCount());
        for (int n = 0; n < 14; n++) {
            pager.setCurrentItem(n, false);
            idle();
            assertEquals(titles[n], adapter.getPageTitle(n));
            // instantiateItem must give the fragment class listed for each position.
            assertEquals(pages[n], adapter.instantiateItem(pager, n).getClass());
            // Only Funny (n == 3) is waited on until its grid loads, so it holds a list when the
            // pager returns to it below.
            if (n == 3) {
                loadedGrid((Fragment) adapter.instantiateItem(pager, n));
            }
        }
        // Back to Funny from the last page: its view is made again from the list it kept.
        pager.setCurrentItem(3, false);
        idle();
        // A tap on tile 0 of the remade Funny view must open the slideshow titled Funny.
        loadedGrid((Fragment) adapter.instantiateItem(pager, 3)).performItemClick(null, 0, 0);
        assertEquals("Funny", nextStarted().getStringExtra("TITLE_NAME"));
    }
}
