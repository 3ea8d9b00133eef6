/*
 * Loads a category of picture URLs from a JSON endpoint, shows them in a grid, and opens a
 * full-screen slideshow at the tapped picture. onCreateView inflates the views, builds a new
 * OkHttp client and then takes one of three paths: redraw from the urls list kept on the fragment
 * instance, start jsonApiCall behind a progress dialog when that list is empty, or show the
 * offline text when isConnected finds no connected network. jsonApiCall returns at once; OkHttp
 * calls back on a worker thread, and the parsed, shuffled list reaches urls and the grid only
 * through runOnUiThread. Pull-to-refresh runs the same fetch again.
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

public class FragmentAttitude extends Fragment {

    private GridView gridView;
    private TextView netStatus;
    private ProgressDialog progressDialog;
    /**
     * Picture URLs behind both the grid and the slideshow. The list lives on the fragment
     * instance, so a view rebuilt while the instance survives can reuse it without a fetch; it is
     * cleared when offline and replaced by a new list on refresh and on each parsed response.
     */
    ArrayList<String> urls;
    /**
     * Rebuilt on every onCreateView; jsonApiCall uses whichever client the field holds when it is
     * called.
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
        // A dialog left over from an earlier view is dismissed first, then a new one is tied to
        // the current activity; it is not cancelable, so it stays up until a fetch callback
        // dismisses it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);

        // Kept across view rebuilds: a non-empty list here means the grid can be redrawn below
        // without going to the server.
        if (urls == null)
            urls = new ArrayList<>();
        client = new OkHttpClient();

        // Connected with an empty list starts a fetch behind the dialog, connected with URLs
        // redraws at once, and not connected shows the status text instead of the grid.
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
                // The adapter is built from urls, so a tapped position indexes that same list, and
                // the slideshow gets the whole list plus the start position.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("TITLE_NAME", "Attitude");
                        // urls is read when the tap happens, not when the listener was set, so
                        // this sends whatever list the field holds at that moment.
                        intent.putStringArrayListExtra("urls", urls);
                        startActivity(intent);

                    }
                });
            }
        } else {
            // Emptying the list makes the next onCreateView with a connection fetch again instead
            // of redrawing old URLs.
            urls.clear();
            Log.i("AppLog", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        // Runs on the UI thread; when connected the spinner keeps turning until a jsonApiCall
        // callback stops it.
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
                    // No fetch is made on this path, so the spinner is stopped here directly.
                    urls.clear();
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.setRefreshing(false);
                    Log.i("AppLog", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });
        getActivity().setTitle("Attitude DPs");
        return rootView;
    }

    /**
     * Builds a GET for the category endpoint and enqueues it, so this returns before any data
     * arrives. Both callbacks use client, progressDialog, pullToRefreshLayout, netStatus and
     * gridView, which onCreateView must have set first.
     */
    private void jsonApiCall() {
        try {
            Request request = new Request.Builder()
                    .url("http://picture-host.example/attitude")
                    .build();


            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    Log.e("AppLog", "FAILED " + e.getMessage());

                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // OkHttp runs this callback on a worker thread, so the spinner is stopped
                    // through a post to its view.
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });

                    // A fragment detached before the call ends has no activity; the failure is
                    // then only logged.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The grid is hidden so this message takes its place until a later
                            // fetch succeeds.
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
                    // string reads the whole body at once. An empty body only logs, leaving the
                    // grid and urls as they were.
                    String result = response.body().string();
                    if (!result.equals("")) {
                        try {
                            // Expected shape is {"response":{"images":[{"file":...}, ...]}}, and
                            // each file value is appended to the images base path. A missing key
                            // throws, is caught below, and the grid and urls are not updated.
                            final ArrayList<String> newUrls = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject responseObject = jsonObject.getJSONObject("response");
                            JSONArray jsonArray = responseObject.getJSONArray("images");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                newUrls.add("http://picture-host.example/attitude/images/" + jsonArray.getJSONObject(i).getString("file"));
                            }

                            // shuffle the image order by random swaps
                            int listSize = newUrls.size();
                            Random random = new Random();
                            // Each index i is swapped with a random index, possibly itself: for
                            // [a, b, c], i = 0 with a draw of 2 gives [c, b, a]. With no images
                            // the loop body never runs, so nextInt is never called with 0, which
                            // would throw.
                            for (int i = 0; i < listSize; i++) {
                                int randomNumber = random.nextInt(listSize);
                                String one = newUrls.get(i);
                                String two = newUrls.get(randomNumber);
                                newUrls.set(i, two);
                                newUrls.set(randomNumber, one);
                            }

                            // If the fragment has been detached by now, the parsed list is dropped
                            // and urls keeps its old value.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is assigned only here on the UI thread, where the
                                    // adapter and the tap listener read it.
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            intent.putExtra("position", position);
                                            intent.putExtra("TITLE_NAME", "Attitude");
                                            intent.putStringArrayListExtra("urls", urls);
                                            startActivity(intent);

                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // Dialog and spinner were already stopped above, so after a parse
                            // error the screen keeps what it showed.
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
     * True when at least one network listed by the ConnectivityManager is in the CONNECTED state;
     * false when the service or its list is missing or none is connected. It dereferences
     * getActivity, so it must only run while the fragment is attached.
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
