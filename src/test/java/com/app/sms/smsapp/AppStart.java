/*
 * Runs the app under Robolectric, where main-thread work posted by the app runs only when the main
 * looper is idled. Every wait on the fragment, the network or the service therefore polls through
 * idleUntil. AppTest reuses search, shown and idleUntil and asserts what run only prints. The host
 * does not fire alarms or start services by itself, so run sends the alarm itself, then builds and
 * starts NotificationService from the recorded intent.
 */
package com.app.sms.smsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.app.utils.NotificationService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The app in its host (Robolectric), as a user starts it: launches MainActivity, submits -Dsearch in its
 * SearchView and prints what the screen shows; then does the host's part for the alarm that MainActivity
 * scheduled and prints the notification posted, if any. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // setup() runs create, start and resume and makes the activity visible, so the SearchView
        // exists and the alarm is already scheduled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The word comes from the system property search, for example -Dsearch=hug, and defaults
        // to love.
        RecyclerView list = search(activity, System.getProperty("search", "love"));
        TextView empty = (TextView) activity.findViewById(R.id.sms_empty);
        // A list counts only when it has rows and is visible. Otherwise the empty text is printed
        // if it shows. If the search ended with only a toast, neither line prints.
        if (list.getChildCount() > 0 && list.getVisibility() == View.VISIBLE) {
            System.out.println("list: " + shown(list) + "\nprevious/next bar shown: "
                    + (activity.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE));
        } else if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("sms_empty: " + empty.getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // Sending the scheduled PendingIntent and then idling delivers the broadcast to its
        // receiver, just as the alarm firing would.
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A startService call from the receiver is only recorded, so the intent is read back here
        // to start the service by hand.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        System.out.println("alarm broadcast started: " + service.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service's work completes over several idles, so this polls up to 40 times, about 2 s
        // of sleep.
        idleUntil(() -> notifications.size() > 0, 40);
        for (Notification n : notifications.getAllNotifications()) {
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
        }
        System.out.println("notifications posted: " + notifications.size());
    }

    /** Idles the main looper, as the device would, until done or after tries * 50 ms. */
    static void idleUntil(BooleanSupplier done, int tries) throws InterruptedException {
        // done is checked before each wait, so this returns at once if it is already true. For
        // example, tries 100 allows at most 5 s of sleep.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Submits the word in the SearchView and waits for the answer: a list, the sms_empty text or a toast. */
    static RecyclerView search(MainActivity activity, String word) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.search)).setQuery(word, true);
        // The sms_empty null check first waits for the fragment's views to exist, because a
        // fragment commit is applied later on the main looper.
        idleUntil(() -> activity.findViewById(R.id.sms_empty) != null && (((ViewGroup) activity.findViewById(R.id.recyclerview)).getChildCount() > 0
                || activity.findViewById(R.id.sms_empty).getVisibility() == View.VISIBLE || ShadowToast.getTextOfLatestToast() != null), 100);
        return activity.findViewById(R.id.recyclerview);
    }

    /** The text of each row the list shows, ad slots as "Ad". */
    static List<String> shown(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is cast to TextView, so both rows and ad slots must be TextViews.
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
