/*
 * Tests the app against ApiServer, which serves stubs/posts.tsv on port 80. They cover paging
 * through search results with ad slots, opening a post from a row or a notification, no match, no
 * network, a stopped server, and the hourly alarm. Each test gets a fresh server and a freshly
 * set-up MainActivity. The server is stopped afterwards so the next test can bind the port again.
 */
package com.app.sms.smsapp;

import static com.app.sms.smsapp.AppStart.idleUntil;
import static com.app.sms.smsapp.AppStart.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.app.utils.NotificationService;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The first page for love as the screen shows it, newest first: 20 posts, with an Ad slot
     * after the 8th post and another after the 16th.
     */
    static final List<String> LOVE_PAGE_1 = Arrays.asList("Love always", "Goodnight love", "Love garden", "Love laughs",
            "Birthday love", "Love hugs", "Love spell", "Love counts", "Ad", "Love map", "Tea and love", "Love battery",
            "Love weather", "Love song", "Love miles", "Thank you, love", "Love at first text", "Ad", "Love and rain",
            "Sunday love", "Love note", "Simple love");

    HttpServer server;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server because one test stops it to cut off the app.
        server = ApiServer.start(80, Path.of("stubs/posts.tsv"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    RecyclerView search(String word) throws Exception {
        return AppStart.search(activity, word);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** what Fullsmsview shows when opened with the intent: title | content */
    static String fullView(Intent intent) {
        // setup() runs onCreate, which reads the messagelist and position extras, so the intent
        // must carry at least messagelist.
        Fullsmsview full = Robolectric.buildActivity(Fullsmsview.class, intent).setup().get();
        return ((TextView) full.findViewById(R.id.title)).getText() + " | " + ((TextView) full.findViewById(R.id.content)).getText();
    }

    @Test
    public void matchListsPagesWithAdSlotsAndPagesOn() throws Exception {
        // Uppercase still matches, because the server lowercases both the query and the post text.
        RecyclerView list = search("LOVE");
        assertEquals(LOVE_PAGE_1, shown(list));
        assertEquals(View.VISIBLE, view(R.id.bottom_layout).getVisibility());
        // adView's text reads Ad only once loadAd has been called on it.
        assertEquals("Ad", ((TextView) view(R.id.adView)).getText().toString());

        view(R.id.text_next).performClick();
        // Page 2 holds only three posts, so 23 posts match love.
        idleUntil(() -> list.getChildCount() == 3, 100);
        assertEquals(Arrays.asList("Love you more", "Morning love", "Love is in the air"), shown(list));
        view(R.id.text_next).performClick();
        // Page 3 is empty: the empty text shows, and the previous/next bar stays so the user can
        // page back.
        idleUntil(() -> view(R.id.sms_empty).isShown(), 100);
        assertEquals(View.VISIBLE, view(R.id.bottom_layout).getVisibility());
        view(R.id.text_previous).performClick();
        idleUntil(list::isShown, 100);
        assertEquals(View.GONE, view(R.id.sms_empty).getVisibility());

        view(R.id.text_previous).performClick();
        idleUntil(() -> list.getChildCount() == LOVE_PAGE_1.size(), 100);
        assertEquals(LOVE_PAGE_1, shown(list));
    }

    @Test
    public void tappingAResultAfterAnAdSlotOpensThatPost() throws Exception {
        // Child 9 follows the first ad slot. The wrapper counts one ad before it (firstAdIndex 8,
        // (9-8-1)/9+1 = 1), so the adapter gets position 8.
        search("love").getChildAt(9).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(8, opened.getIntExtra("position", -1));

        // Post 8 counted from zero is Love map, the ninth post on the page.
        assertEquals("Love map | Every road on my map leads to love.", fullView(opened));
    }

    @Test
    public void noMatchShowsTheEmptyText() throws Exception {
        RecyclerView list = search("zebra");
        assertEquals(View.VISIBLE, view(R.id.sms_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.bottom_layout).getVisibility());
    }

    @Test
    public void noNetworkOrNoServerSaysSo() throws Exception {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The connected network info is kept so it can be restored for the second half.
        shadowOf(network).setActiveNetworkInfo(null);
        search("love");
        // With no network, the empty text shows the offline message and a server-error toast is
        // shown as well.
        assertEquals("Oops ! No Interent Connection", ((TextView) view(R.id.sms_empty)).getText().toString());
        assertEquals("Server Connection Error", ShadowToast.getTextOfLatestToast());

        // Cleared so that the first half's toast cannot satisfy the wait below.
        ShadowToast.reset();
        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back but the server stopped, the request fails and gives the same
        // toast.
        server.stop(0);
        ((SearchView) view(R.id.search)).setQuery("love", true);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 100);
        assertEquals("Server Connection Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLaunchersHourlyAlarmStartsTheService() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);

        // Sending the operation and idling does what the alarm firing would; the receiver's
        // startService is then read back.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aNewPostIsNotifiedOnceAndItsTapOpensIt() throws Exception {
        ShadowNotificationManager posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service is run directly with start id 1; its fetch completes over a few idles.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        idleUntil(() -> posted.size() > 0, 100);
        assertEquals(1, posted.size());
        Notification notification = posted.getAllNotifications().get(0);
        assertEquals("Goodnight love", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification opens Fullsmsview on the notified post.
        assertEquals("Goodnight love | Goodnight, love. Sweet dreams.", fullView(shadowOf(notification.contentIntent).getSavedIntent()));

        // A second run on a new service instance must post nothing, so whatever marks the post as
        // notified has to outlive the instance. Nothing is expected, so only 30 tries are waited.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 2);
        idleUntil(() -> posted.size() > 1, 30);
        assertEquals(1, posted.size());
    }
}
