/*
 * Shows one page of search results from a remote endpoint in a RecyclerView, with previous/next
 * paging and both a banner ad and ads inside the list. onCreateView sets up the views through init
 * and banner_ads, reads the "search" argument, checks connectivity and calls volley for page 1.
 * The next and previous handlers change currentPage and call volley again. volley rebuilds posts
 * and list from the response, installs a new recentsmsadapter inside the ad wrapper, and restarts
 * the one-minute ad refresh timer. onDestroy stops the request queue and the timer.
 */
package com.app.sms.smsapp.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.models.Post;
import com.app.models.fullsmsgetset;
import com.app.sms.smsapp.R;
import com.app.sms.smsapp.com.app.sms.smsapp.adapter.recentsmsadapter;
import com.app.utils.Constants;
import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    /**
     * Replaced with a new list at the start of every volley call and filled by that call's
     * response.
     */
    ArrayList<Post> posts;

    /**
     * Gets one entry per parsed post, each built from the posts list object; it is passed to the
     * adapter together with posts.
     */
    ArrayList<fullsmsgetset> list;
    recentsmsadapter adapter;
    LinearLayout bottomLayout;
    TextView previous, next,empty_sms;
    NestedScrollView scrollView;
    /**
     * 1-based page number sent as "page". Previous only acts when it is above 1, so it never drops
     * below 1. Next has no upper limit.
     */
    int currentPage = 1;
    String search;
    RecyclerView rv;

    /**
     * Created again on each non-empty response and set as the RecyclerView's adapter in place of
     * the plain adapter.
     */
    AdmobRecyclerAdapterWrapper adapterWrapper;
    private AdView mAdView;
    /**
     * At most one live timer, because initUpdateAdsTimer cancels the old one before scheduling a
     * new one.
     */
    Timer updateAdsTimer;
    /**
     * Created lazily by the first volley call, reused for later pages and stopped in onDestroy.
     */
    RequestQueue queue;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recent_list, container, false);
        init(v);

        banner_ads(v);

        // Returning true consumes every touch on the root view, so touches do not pass through to
        // views beneath the fragment.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        try {
            Bundle b = getArguments();

            // With no arguments, search stays as it was, which is null on first creation.
            if (b != null) {
                search = b.getString("search");
            }
            Log.e("search", search + "e");
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Only a connected active network starts the first load. Otherwise the empty view
            // shows the offline message and nothing is requested.
            if (networkInfo != null && networkInfo.isConnected()) {
                volley(1, search);
            } else {
                empty_sms.setVisibility(View.VISIBLE);
                empty_sms.setText("Oops ! No Interent Connection");
                Toast.makeText(getActivity(), "Server Connection Error", Toast.LENGTH_LONG).show();
            }
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // The page is advanced before the request so volley receives the new
                            // number; from page 1, a tap requests page=2.
                            currentPage++;
                            volley(currentPage, search);
                            // Scrolls the outer NestedScrollView back near the top so the new page
                            // is read from its start.
                            scrollView.scrollTo(0, 2);
                        } else {
                            empty_sms.setVisibility(View.VISIBLE);
                            empty_sms.setText("Oops ! No Interent Connection");
                            Toast.makeText(getActivity(), "Server Connection Error", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On page 1 this guard makes the tap do nothing, which keeps currentPage at 1
                    // or above.
                    if (currentPage > 1) {
                        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            currentPage--;
                            volley(currentPage, search);
                            scrollView.scrollTo(0, 2);

                        } else {
                            empty_sms.setVisibility(View.VISIBLE);
                            empty_sms.setText("Oops ! No Interent Connection");
                            Toast.makeText(getActivity(), "Server Connection Error", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup is only printed, and the view is still returned.
            e.printStackTrace();
        }
        return v;

    }

    /**
     * Must run before banner_ads and the click wiring, because those use the views looked up here.
     */
    public void init(View v) {

        rv = (RecyclerView) v.findViewById(R.id.recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turning off nested scrolling lets the list scroll as part of the outer NestedScrollView
        // instead of on its own.
        rv.setNestedScrollingEnabled(false);
        // Initialises the Mobile Ads SDK before banner_ads loads the banner, since onCreateView
        // calls init first.
        MobileAds.initialize(getActivity(), getString(R.string.AD_UNIT_ID));

        previous = (TextView) v.findViewById(R.id.text_previous);
        next = (TextView) v.findViewById(R.id.text_next);
        bottomLayout = (LinearLayout) v.findViewById(R.id.bottom_layout);
        empty_sms = (TextView) v.findViewById(R.id.sms_empty);
        scrollView = (NestedScrollView) v.findViewById(R.id.scrollView);


    }

    /**
     * Fetches one page of up to 20 results for search and shows them. The shared queue delivers
     * the response callbacks on the main thread, so they can touch views directly.
     */
    public void volley(int page, String search) {
        posts = new ArrayList<Post>();
        list = new ArrayList<fullsmsgetset>();
        final ProgressDialog pd = new ProgressDialog(getActivity());
        // The dialog can be cancelled with back; that only hides it and leaves the request
        // running.
        pd.setCancelable(true);
        pd.setMessage("Loading Please Wait");
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
        if (queue == null) queue = Volley.newRequestQueue(getActivity()); // this = context
        // The term is URL-encoded, so with page 2 and search "love you" the tail becomes
        // "&search=love+you&count=20&page=2&dev=1".
        String url = Constants.SearchUrl + "&search=" + encodeQueryValue(search) + "&count=20&page=" + page + "&dev=1";
        // The encoded term holds no spaces any more, so this only affects spaces elsewhere in the
        // URL.
        url = url.replace(" ", "%20");
        Log.e("name", url);
        final JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        pd.dismiss();
                        Log.e("res", json.toString());

                        try {
                            // If parsing fails partway, the posts read before the error are kept
                            // and the size check below still runs on them.
                            JSONArray jsonArray = json.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);

                                posts.add(new Post(obj.getInt("id"), obj.getString("type"), obj.getString("slug"), obj.getString("url"), obj.getString("status"), obj.getString("title"), obj.getString("title_plain"), obj.getString("content"), obj.getString("excerpt"), obj.getString("date")));
                                list.add(new fullsmsgetset(posts));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }
                        // An empty page hides the list and shows the empty text. The bottom bar
                        // stays visible past page 1 so previous can still be tapped.
                        if (posts.size() == 0) {
                            Log.e("size_zero", "zero");
                            rv.setVisibility(View.GONE);
                            bottomLayout.setVisibility(currentPage > 1 ? View.VISIBLE : View.GONE);
                            empty_sms.setVisibility(View.VISIBLE);

                        } else {

                            // The adapter must exist before initRecyclerViewItems, which wraps it
                            // and replaces it as the RecyclerView's adapter.
                            adapter = new recentsmsadapter(getActivity(), list, posts);
                            rv.setAdapter(adapter);
                            rv.setVisibility(View.VISIBLE);
                            empty_sms.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            initRecyclerViewItems();
                            initUpdateAdsTimer();
                            adapter.notifyDataSetChanged();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // On failure the current list stays as it is, but currentPage has already been
                // changed by the click handler that called volley.
                Toast.makeText(getActivity(), "Server Connection Error", Toast.LENGTH_LONG).show();

                pd.dismiss();
                Log.e("error", e.toString());
            }
        });

        queue.add(jsonreq);
    }
    /**
     * String.valueOf turns a null value into the text "null" before encoding. UTF-8 is always
     * supported in Java, so the checked exception is rethrown unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads one banner into the layout's AdView, using a default AdRequest.
     */
    public void banner_ads(View v) {
        mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Wraps the current adapter with at most 2 ads, the first at index 8 and then 8 data items
     * between ads. The wrapper then becomes the RecyclerView's adapter.
     */
    private void initRecyclerViewItems() {
        adapterWrapper = new AdmobRecyclerAdapterWrapper(getActivity(), "");
        adapterWrapper.setAdapter(adapter);
        adapterWrapper.setLimitOfAds(2);
        adapterWrapper.setNoOfDataBetweenAds(8);
        adapterWrapper.setFirstAdIndex(8);

        rv.setAdapter(adapterWrapper);
    }

    /**
     * The task first runs after 60 s and then every 60 s on the Timer's background thread. It
     * therefore moves to the UI thread, and it skips the refresh when the fragment has no
     * activity.
     */
    private void initUpdateAdsTimer() {
        if (updateAdsTimer != null) updateAdsTimer.cancel();
        updateAdsTimer = new Timer();
        updateAdsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterWrapper.requestUpdateAd();
                        }
                    });
                }
            }
        }, 60 * 1000, 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue and cancelling the timer ends request dispatch and ad refreshes once
        // the fragment is destroyed.
        if (queue != null) queue.stop();
        if (updateAdsTimer != null) updateAdsTimer.cancel();
    }


}
