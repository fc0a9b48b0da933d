/*
 * Starting screen. Submitting a query in the SearchView puts a SearchFragment into the container,
 * with the query under the argument "search". Each onCreate also schedules an inexact hourly
 * RTC_WAKEUP alarm. Its broadcast PendingIntent is equal every time, so scheduling it again
 * replaces the earlier alarm rather than adding another.
 */
package com.app.sms.smsapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SearchView;

import com.app.sms.smsapp.fragment.SearchFragment;
import com.app.utils.MyReceiver;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ((SearchView) findViewById(R.id.search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Bundle b = new Bundle();
                b.putString("search", query);
                SearchFragment fragment = new SearchFragment();
                fragment.setArguments(b);
                // replace removes any earlier result fragment, so only the newest search is shown.
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                // Returning true marks the submit as handled, so the SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; only a
                // submit starts a search.
                return false;
            }
        });

        // hourly check for a new post: MyReceiver starts NotificationService
        PendingIntent check = PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver.class), 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, check);
    }
}
