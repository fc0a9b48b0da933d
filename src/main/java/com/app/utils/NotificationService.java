/*
 * Checks a tagged feed for its newest post and raises a notification when that post's id differs
 * from the last one notified. onStartCommand calls show when there is an active network. show
 * reads the stored id and runs MyTask, which fetches JSON off the main thread with fetchJson and
 * parses the first post in onPostExecute. A new id is saved and then generateNotification builds a
 * notification that opens Fullsmsview with that post. Each ending path calls stopSelf, while
 * START_STICKY lets the system restart the service.
 */
package com.app.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.app.models.Post;
import com.app.models.fullsmsgetset;
import com.app.sms.smsapp.Fullsmsview;
import com.app.sms.smsapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    ArrayList<Post> posts;
    ArrayList<fullsmsgetset> list;
    String post_title, post_url, post_img_url;
    /**
     * Set in show and used in handlePostsResponse to store the notified id, so show must run
     * first.
     */
    SharedPreferences.Editor edit;
    int postId;

    /**
     * Is -1 when no id has been stored yet.
     */
    private int savedPostId;

    private Timer myTimer;

    boolean samePost;

    Bitmap eventImage = null;

    public NotificationService() {

    }


    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);

    }


    /**
     * Reads the stored id from preferences named after the package. THREAD_POOL_EXECUTOR runs the
     * fetch in parallel rather than queuing it behind other AsyncTasks.
     */
    @SuppressLint("NewApi")
    void show() {

        post_url = null;
        post_img_url = null;
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        edit = pref.edit();
        savedPostId = pref.getInt("use", -1);
        new MyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://api.example/api/get_tag_posts/?apikey=YOUR_API_KEY&tag=notify");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {


        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("start_service", "start");
        if (myTimer == null) myTimer = new Timer();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {

          show();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myTimer != null) myTimer.cancel();

    }

    @SuppressLint("NewApi")
    private void generateNotification(Context context) {

        int icon = R.mipmap.ic_launcher;
        long when = System.currentTimeMillis();


        Log.e("eventImage_Notify","eventImage");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notify_id = createID();

        Intent notificationIntent = new Intent(getApplicationContext(), Fullsmsview.class);
        notificationIntent.putExtra("messagelist", list.get(0).getPosts());
        PendingIntent intent = PendingIntent.getActivity(context, notify_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setWhen(when)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(Html.fromHtml(post_title))
                .setContentIntent(intent);

        Notification notification = builder.build();
        // Auto-cancel removes the notification once tapped, and the default sound and vibration
        // are added on top of the builder's settings.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notify_id, notification);

        stopSelf();


    }


    @SuppressLint("NewApi")
    public static Bitmap getBitmapFromURL(String src) {

        Bitmap bitmap = null;

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Reads the GET response line by line as ISO-8859-1 and joins the lines with "\n". Errors
     * while reading are logged and give "", while failures in execute propagate as IOException.
     */
    public String fetchJson(String url) throws IOException {
        String json = "";
        InputStream is = null;

        HttpGet httpGet = new HttpGet(url);

        HttpClient httpclient = new DefaultHttpClient();

        HttpResponse response = httpclient.execute(httpGet);
        HttpEntity httpEntity = response.getEntity();
        is = httpEntity.getContent();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }
        return json;

    }

    /**
     * nextInt(8999) gives 0 to 8998, so ids fall between 1000 and 9998.
     */
    public int createID() {
        int id = new Random().nextInt(8999) + 1000;
        Log.e("id", id + "ee");
        return id;
    }

    /**
     * doInBackground returns null when fetchJson throws, and onPostExecute treats that the same as
     * an empty body.
     */
    private class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.d("URLForNotification", "::" + params[0]);
            String r = null;

            try {
                r = fetchJson(params[0]);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return r;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // With no body there is nothing to compare, so the service ends here.
            if (result == null || result.length() == 0) {
                stopSelf();
                return;
            }

            Log.e("post_execute", result + "ee");
            handlePostsResponse(result);

        }


        /**
         * "posts" is read as a string and parsed again into an array. The loop only looks at index
         * 0, so a missing key or an empty array throws JSONException and stops the service.
         */
        public void handlePostsResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jArray = new JSONArray(jsonObject.getString("posts"));
                for (int i = 0; i < 1; i++) {
                    JSONObject jobject = jArray.getJSONObject(i);
                    post_url = jobject.getString("url");
                    post_title = jobject.getString("title");

                    // Only notify when the newest post differs from the last one notified
                    postId = jobject.getInt("id");
                    // If the stored id is 41 and the newest is 42, a notification is posted and 42
                    // is stored. The next run then sees 42 and stops without notifying.
                    samePost = postId == savedPostId;
                    Log.e("b", Boolean.toString(samePost));

                    if (!samePost) {
                        Log.e("eventImage","eventImage");
                        posts = new ArrayList<Post>();
                        list = new ArrayList<fullsmsgetset>();
                        JSONObject obj = jArray.getJSONObject(0);

                        posts.add(new Post(obj.getInt("id"), obj.getString("type"), obj.getString("slug"), obj.getString("url"), obj.getString("status"), obj.getString("title"), obj.getString("title_plain"), obj.getString("content"), obj.getString("excerpt"), obj.getString("date")));
                        list.add(new fullsmsgetset(posts));
                        Log.e("as", "lll");
                        // commit writes the new id synchronously, before the notification is
                        // built.
                        edit.putInt("use", postId);
                        edit.commit();
                        generateNotification(getApplicationContext());

                    } else {
                        Log.e("win", "win");
                        stopSelf();
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
                stopSelf();
            }

        }
    }
}
