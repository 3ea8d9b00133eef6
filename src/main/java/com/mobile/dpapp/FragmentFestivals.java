/*
 * Loads festival picture URLs from a JSON endpoint into a grid and opens a slideshow when a cell
 * is tapped. onCreateView sets up the views, then fetches when urls is empty and a network exists,
 * reshows the retained list when it is not empty, or shows the offline message. jsonApiCall queues
 * the request. Its callbacks clear the dialog and spinner, build and shuffle a fresh list, and
 * hand it to the grid on the UI thread. Pull-to-refresh repeats the fetch, and isConnected decides
 * whether either path may reach the server.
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

public class FragmentFestivals extends Fragment {

    ViewGroup myContainer;
    LayoutInflater myInflater;
    View rootView;
    /**
     * It is recreated with every view, and jsonApiCall reads the current one.
     */
    OkHttpClient client;
    private TextView netStatus;
    SwipeRefreshLayout pullToRefreshLayout;
    private ProgressDialog progressDialog;
    private GridView gridView;
    /**
     * Backs both the grid and the slideshow intent. As a fragment field it outlives any single
     * view, so a filled list is redisplayed without a request and an empty list causes a fetch.
     */
    ArrayList<String> urls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myContainer = container;
        myInflater = inflater;
        rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);
        netStatus = rootView.findViewById(R.id.textView);
        pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        gridView = rootView.findViewById(R.id.gridView);

        // Closes any dialog still showing from a previous view before the reference is overwritten
        // and lost.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        // It cannot be cancelled by the user; it closes only when a fetch finishes or fails.
        progressDialog.setCancelable(false);

        if (urls == null) {
            urls = new ArrayList<String>();
        }
        client = new OkHttpClient();

        if (isConnected()) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The list is empty before the first success, after going offline, or after a refresh
            // reset it, and only those cases reach the server.
            if (urls.size() == 0) {

                progressDialog.show();
                jsonApiCall();

            } else {

                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // Reuses the retained list, so the grid shows the order it had when the list was
                // last loaded.
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                    {
                        Intent slideShowIntent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        // The tapped position indexes the urls list passed alongside it, so the
                        // slideshow starts at that picture.
                        slideShowIntent.putExtra("position", position);
                        slideShowIntent.putExtra("TITLE_NAME", "Festivals");
                        slideShowIntent.putStringArrayListExtra("urls", urls);
                        startActivity(slideShowIntent);
                    }
                });
            }

        } else {

            // Emptying the list forces a fresh fetch the next time a view is created while a
            // network is up.
            urls.clear();
            Log.i("DpApp", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);

        }

        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isConnected()) {

                    // onResponse hands the grid a new list, so the grid keeps the one it shows
                    // until then, and an empty urls makes a new view load afresh.
                    urls = new ArrayList<String>();

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The swipe spinner shows progress here in place of the dialog, and the
                    // callbacks stop it.
                    jsonApiCall();

                } else {

                    urls.clear();

                    // This is already on the UI thread, so the spinner is switched off directly
                    // rather than posted.
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.setRefreshing(false);
                    }

                    Log.i("DpApp", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);

                }
            }
        });

        getActivity().setTitle("Festival DPs");

        return rootView;
    }

    private void jsonApiCall() {
        try {
            Request request = new Request.Builder()
                    .url("http://dp-images-two.example/")
                    .build();

            // The call runs asynchronously and its callbacks arrive on an OkHttp worker thread, so
            // view updates below are posted or run through runOnUiThread. An exception from
            // building or enqueuing is swallowed by the outer catch.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException throwable) {

                    Log.e("DpApp", "FAILED " + throwable.getMessage());

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Posting to the layout moves the spinner change onto the UI thread.
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    }

                    // A null activity means the fragment has been detached, so the callback
                    // returns without touching views.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The same text view used for the offline notice now carries the
                            // server error message.
                            netStatus.setText("Server Connection Failed.\nServer is busy or it is being upgraded.\nPlease try later.\nWorking Internet connection is required.");
                            netStatus.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                            Toast.makeText(activity.getApplicationContext(), "Server Connection Failed, Please try later", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Both indicators are stopped before the body is read, so they end even if
                    // parsing fails or the body is empty.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    }

                    // The full body is read as text. No status code check is made, so any
                    // non-empty text is handed to the JSON parser.
                    String results = response.body().string();

                    if (!results.equals("")) {
                        try {
                            JSONObject json = new JSONObject(results);
                            // Expects {"response":{"images":[{"file":"..."}]}}. A missing key
                            // throws into the catch below, and urls is left as it was.
                            final ArrayList<String> newUrls = new ArrayList<String>();
                            JSONArray posts = json.getJSONObject("response").getJSONArray("images");

                            for (int k = 0; k < posts.length(); k++) {
                                JSONObject jObject = posts.getJSONObject(k);
                                String image = jObject.getString("file");
                                // Each name is joined to a fixed images prefix in array order; for
                                // example, file b.png yields the URL ending in /images/b.png.
                                newUrls.add("http://dp-images-two.example/images/" + image);
                            }

                    /* Randomizing Code Starts Here*/

                            int listSize = newUrls.size();
                            Random rand = new Random();
                            // Each index i is swapped with an index drawn from the whole list.
                            // With two items, i=0 drawing 1 swaps them, and i=1 drawing 1 leaves
                            // them unchanged. Zero items skip the loop, so nextInt never receives
                            // zero, which it would reject.
                            for (int i = 0; i < listSize; i++) {
                                int randomIndex = rand.nextInt(listSize);
                                String currentStringAtIndex = newUrls.get(i);
                                String randomStringAtIndex = newUrls.get(randomIndex);
                                newUrls.set(i, randomStringAtIndex);
                                newUrls.set(randomIndex, currentStringAtIndex);
                            }
                    /* Randomizing Code Ends Here */

                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            // urls and the adapter change together on the UI thread, and only once
                            // the whole response has parsed, so a bad response never replaces the
                            // visible grid.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    // Each successful load sets a fresh adapter over the new list.
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent slideShowIntent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            slideShowIntent.putExtra("position", position);
                                            slideShowIntent.putExtra("TITLE_NAME", "Festivals");
                                            slideShowIntent.putStringArrayListExtra("urls", urls);
                                            startActivity(slideShowIntent);
                                        }
                                    });
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // With an empty body, urls and the grid stay untouched and only this log
                        // line notes it.
                        Log.i("DpApp", "Internt is connected but not working");
                    }
                } // onResponse ends here
            });

        } catch (Exception e) {
        }
    }

    /**
     * Scans every network the system reports and returns true at the first one in the CONNECTED
     * state. It returns false if the manager or the array is null or none is connected. It
     * dereferences getActivity, so the fragment must be attached.
     */
    public Boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo[] netInfoList = connectivityManager.getAllNetworkInfo();

            if (netInfoList != null){

                for (int i=0; i<netInfoList.length; i++){

                    if (netInfoList[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
