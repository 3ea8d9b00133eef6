/*
 * Shows a grid of romantic pictures from a JSON endpoint, with pull-to-refresh and an offline
 * message. On view creation it either reuses the URL list the fragment still holds, fetches a new
 * one behind a progress dialog, or shows the offline text. jsonApiCall makes an asynchronous
 * request. Its callback builds absolute URLs from each entry's "file", shuffles them, and on the
 * UI thread swaps them into urls and rebinds adapter and click handler. isConnected gates both the
 * first fetch and every refresh. A tapped cell opens SlideShowBigImageActivity with the position,
 * a title and the list.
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

public class FragmentRomantic extends Fragment{

    View rootView;
    ViewGroup myContainer;
    LayoutInflater myInflater;
    private GridView gridView;
    SwipeRefreshLayout pullToRefreshLayout;
    private TextView netStatus;
    /**
     * Current grid contents; kept in the fragment instance across view recreation, replaced by
     * each successful fetch and cleared whenever a connectivity check fails.
     */
    ArrayList<String> urls;
    /**
     * A new client is made on each onCreateView and read by jsonApiCall when it runs.
     */
    OkHttpClient client;
    /**
     * Blocking dialog for the initial load only; it cannot be cancelled by the user, so the
     * network callbacks are what dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myContainer = container;
        myInflater = inflater;

        rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);
        netStatus = rootView.findViewById(R.id.textView);
        pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        gridView = rootView.findViewById(R.id.gridView);

        // Dismisses a dialog still showing from a previous view before the reference is replaced
        // by a new one.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);

        // Only the first view of this fragment instance creates the list; later views find the old
        // one.
        if (urls == null)
            urls = new ArrayList<String>();

        client = new OkHttpClient();
        if (isConnected()) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Non-empty list means data is already held, so the grid is rebound without a network
            // call; empty means fetch with the dialog up.
            if (urls.size() == 0) {
                progressDialog.show();
                jsonApiCall();
            } else {
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));
                // Inside the handler urls is the fragment field, read at click time, so a later
                // refresh's list is what gets sent.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        i.putExtra("position", position);
                        i.putExtra("TITLE_NAME", "Romantic");
                        i.putStringArrayListExtra("urls", urls);
                        startActivity(i);
                    }
                });
            }
        } else {
            // Emptied so that coming back online and recreating the view triggers a new fetch.
            urls.clear();
            Log.i("GALLERY", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isConnected()) {
                    // A new empty list: the grid keeps the list it shows until the response
                    // handler hands it the fetched one.
                    urls = new ArrayList<String>();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    jsonApiCall();
                } else {
                    urls.clear();
                    // Ends the pull spinner directly since no request is made and no callback will
                    // stop it.
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.setRefreshing(false);
                    Log.i("GALLERY", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });

        getActivity().setTitle("Romantic DPs");
        return rootView;
    }


    /**
     * Fires the request and returns without waiting; the callback runs off the UI thread, hence
     * the post and runOnUiThread calls around every view update. Uses fields that onCreateView
     * sets up first.
     */
    private void jsonApiCall() {
        try {
            Request request = new Request.Builder().url("http://gallery-b.example/").build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("GALLERY", "FAILED " + e.getMessage());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The refresh indicator is stopped through post so the change runs on the UI
                    // thread.
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    // A null activity means the fragment is detached; the message and toast need
                    // it, so they are skipped.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
                    // The full body is read as one string; an empty one is only logged, with no
                    // change to the screen.
                    String responseString = response.body().string();

                    if (!responseString.equals("")) {
                        try {
                            JSONObject fullObject = new JSONObject(responseString);
                            // Expects {"response":{"images":[{"file":...}]}}; a missing key throws
                            // into the catch below, leaving the list as it was.
                            final ArrayList<String> newUrls = new ArrayList<String>();
                            JSONObject responseObject = fullObject.getJSONObject("response");
                            JSONArray dataArray = responseObject.getJSONArray("images");

                            JSONObject explrObject;
                            for (int i = 0; i < dataArray.length(); i++) {
                                explrObject = dataArray.getJSONObject(i);
                                newUrls.add("http://gallery-b.example/images/" + explrObject.getString("file"));
                            }

                            // shuffling the arraylist
                            int n = newUrls.size();
                            Random random = new Random();
                            // Each slot i trades places with a slot drawn from [0, n); with [p,q]
                            // and draws 1, 1 it becomes [q,p], then stays [q,p]. An empty list
                            // skips the loop, so nextInt never gets zero.
                            for (int i = 0; i < n; i++) {
                                int change = random.nextInt(n);
                                String h = newUrls.get(i);
                                String h1 = newUrls.get(change);
                                newUrls.set(i, h1);
                                newUrls.set(change, h);
                            }

                            // Without an attached activity there is nothing to post the update to,
                            // so the parsed list is discarded.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is assigned on the UI thread so adapter, grid and
                                    // click handler agree on one list.
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            i.putExtra("position", position);
                                            i.putExtra("TITLE_NAME", "Romantic");
                                            i.putStringArrayListExtra("urls", urls);
                                            startActivity(i);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // A parse error only prints its stack trace; dialog and spinner were
                            // dismissed earlier and the grid keeps its previous state.
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("GALLERY", "Internt is connected but not working");
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Scans every network reported by getAllNetworkInfo and returns true at the first one in
     * CONNECTED state, false if none is or the service or array is missing. It needs an attached
     * activity for getSystemService.
     */
    public Boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
            if (networkInfo != null)
                for (int i = 0; i < networkInfo.length; i++)
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }
}
