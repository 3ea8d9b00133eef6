/*
 * Fetches the devotional picture list as JSON, fills a grid with the resulting image URLs and
 * opens SlideShowBigImageActivity at the tapped one. The urls field outlives each view, so
 * onCreateView redraws from it when it holds entries, fetches through jsonApiCall behind a
 * progress dialog when it is empty, and shows the offline status text when isConnected sees no
 * connection. Responses come back on an OkHttp worker thread; parsing and shuffling happen there
 * and only the hand-off to urls and the grid moves onto the UI thread. A swipe on the refresh
 * layout starts a new fetch.
 */
package com.mobile.dpapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDevotional extends Fragment {

    private GridView gridView;
    private TextView netStatus;
    private ProgressDialog progressDialog;
    /**
     * Source list for the grid adapter and the slideshow intent. It stays on the fragment instance
     * between views; offline paths clear it, while refresh and every parsed response assign a
     * fresh list.
     */
    ArrayList<String> urls;
    /**
     * A new client is made each time the view is created; jsonApiCall reads the field at call
     * time.
     */
    OkHttpClient client;
    SwipeRefreshLayout pullToRefreshLayout;
    LayoutInflater myInflater;
    ViewGroup myContainer;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        myContainer = container;
        myInflater = inflater;
        rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);
        netStatus = rootView.findViewById(R.id.textView);
        pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        gridView = rootView.findViewById(R.id.gridView);
        // Any dialog from a previous view is closed before a new one is made for the current
        // activity; setCancelable(false) keeps it on screen until a callback closes it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);

        // An existing list is kept so that returning to this view with entries avoids another
        // request.
        if (urls == null)
            urls = new ArrayList<>();
        client = new OkHttpClient();

        // Empty list means fetch now, a filled list means draw it straight away, and no connection
        // swaps the grid for the status text.
        if (isConnected()) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (urls.size() == 0) {
                progressDialog.show();
                jsonApiCall();
            } else {
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));
                // Positions come from an adapter over urls, so each tap maps directly to an entry
                // of the list that is handed to the slideshow.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("TITLE_NAME", "Devotional");
                        // The field is read at tap time, so the intent carries the list urls
                        // refers to when the user taps.
                        intent.putStringArrayListExtra("urls", urls);
                        startActivity(intent);

                    }
                });
            }
        } else {
            // With the list empty, the next connected onCreateView requests fresh data rather than
            // showing the previous set.
            urls.clear();
            Log.i("AppLog", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        // Called on the UI thread; on the connected path a callback of jsonApiCall later ends the
        // refresh animation.
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isConnected()) {
                    // A new empty list, so the grid keeps the list it shows until onResponse hands
                    // it the fetched one.
                    urls = new ArrayList<>();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    jsonApiCall();
                } else {
                    // Nothing is requested here, so the refresh animation has to be ended on this
                    // path itself.
                    urls.clear();
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.setRefreshing(false);
                    Log.i("AppLog", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });
        getActivity().setTitle("Devotional DPs");
        return rootView;
    }

    /**
     * Enqueues a GET to the devotional endpoint and returns immediately. The callbacks touch the
     * dialog, refresh layout, status text and grid, so onCreateView must have assigned them before
     * this runs.
     */
    private void jsonApiCall() {
        try {
            Request request = new Request.Builder()
                    .url("http://picture-host.example/devotional")
                    .build();


            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    Log.e("AppLog", "FAILED " + e.getMessage());

                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // This callback is not on the UI thread, hence the post to the refresh layout
                    // to stop its animation.
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });

                    // Without an attached activity there is nowhere to show the error, so only the
                    // log entry remains.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hiding the grid lets the status text fill the screen until some
                            // later request succeeds.
                            netStatus.setText("Server Connection Failed.\nServer is busy or it is being upgraded.\nPlease try later.\nWorking Internet connection is required.");
                            netStatus.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                            Toast.makeText(activity.getApplicationContext(), "Server Connection Failed, Please try later", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    // The full body is read into one string. An empty one is just logged and
                    // nothing on screen or in urls changes.
                    String result = response.body().string();
                    if (!result.equals("")) {
                        try {
                            // Parses {"response":{"images":[{"file":...}, ...]}} and builds one
                            // URL per file under the images path. Any missing key or bad JSON is
                            // caught below and the grid and urls are left unchanged.
                            final ArrayList<String> newUrls = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject responseObject = jsonObject.getJSONObject("response");
                            JSONArray jsonArray = responseObject.getJSONArray("images");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                newUrls.add("http://picture-host.example/devotional/images/" + jsonArray.getJSONObject(i).getString("file"));
                            }

                            // shuffle the image order by random swaps
                            int listSize = newUrls.size();
                            Random random = new Random();
                            // Walks every index once and swaps it with a random one, which may be
                            // itself: [a, b, c] with a draw of 1 at i = 0 becomes [b, a, c]. An
                            // empty list skips the loop, so nextInt never sees a bound of 0, which
                            // would throw.
                            for (int i = 0; i < listSize; i++) {
                                int randomNumber = random.nextInt(listSize);
                                String one = newUrls.get(i);
                                String two = newUrls.get(randomNumber);
                                newUrls.set(i, two);
                                newUrls.set(randomNumber, one);
                            }

                            // A detached fragment discards the parsed list here, and urls keeps
                            // what it held.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned on the UI thread, the same thread on which the
                                    // adapter and tap listener read the field.
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            intent.putExtra("position", position);
                                            intent.putExtra("TITLE_NAME", "Devotional");
                                            intent.putStringArrayListExtra("urls", urls);
                                            startActivity(intent);

                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // The dialog and spinner were closed before parsing, so a failed parse
                            // leaves the current screen in place.
                            e.printStackTrace();
                        }


                    } else
                        Log.i("AppLog", "Internt is connected but not working");

                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns true as soon as one network reported by the ConnectivityManager is CONNECTED, and
     * false if the service or its array is null or nothing is connected. getActivity is
     * dereferenced, so calls are only valid while the fragment is attached.
     */
    public Boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null)
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
        }
        return false;
    }
}
