/*
 * Shows a grid of motivational images fetched as JSON from a gallery server, with pull-to-refresh
 * to load them again, and sets the activity title. onCreateView inflates the layout and builds a
 * non-cancelable progress dialog and an OkHttp client. It reuses the cached urls list when that
 * list is non-empty, or shows the dialog and calls jsonApiCall when a network is connected. The
 * asynchronous callback turns the image file names into full URLs and shuffles them. On the UI
 * thread it then swaps in the new list, a new adapter and a click listener. Every tap opens
 * SlideShowBigImageActivity at the tapped position with the whole list.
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

public class FragmentMotivational extends Fragment {
    /**
     * Held on the fragment instance rather than the view, so a list fetched earlier is shown again
     * without a request if this instance rebuilds its view.
     */
    ArrayList<String> urls;
    View rootView;
    private TextView netStatus;
    ViewGroup myContainer;
    SwipeRefreshLayout pullToRefreshLayout;
    LayoutInflater myInflater;
    private GridView gridView;
    /**
     * Replaced on each onCreateView; the network callbacks dismiss whichever dialog this field
     * refers to when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * jsonApiCall reads this field, so it must be assigned before any fetch starts.
     */
    OkHttpClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        this.myContainer = container;
        this.myInflater = inflater;



        rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);
        netStatus = rootView.findViewById(R.id.textView);
        pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        gridView = rootView.findViewById(R.id.gridView);


        // Dismisses a dialog left showing by an earlier view of this same fragment before the
        // field points at a new one.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);

        // Only created when absent, which keeps an earlier fetched list across view recreation.
        if (urls == null){
            urls = new ArrayList<>();
        }

        client = new OkHttpClient();

        if (isConnected()) {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // Only an empty list triggers a request. A list of, say, 20 URLs is simply handed to a
            // new adapter.
            if (urls.size() == 0) {
                // Shown before the request is queued and dismissed by whichever callback answers.
                progressDialog.show();
                jsonApiCall();
            }
            else{
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        // The position indexes the same list passed as "urls", since no extra tile
                        // is added in this grid.
                        intent.putExtra("position", i);
                        intent.putExtra("TITLE_NAME", "Motivational");
                        intent.putStringArrayListExtra("urls", urls);
                        startActivity(intent);
                    }
                });
            }

        }
        else {
            // When offline, the list is emptied so that a later view creation with a network
            // fetches again.
            urls.clear();
            Log.i("DPAPP", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        // A refresh starts a new empty list before fetching: the grid keeps the list it shows
        // until onResponse hands it the fetched one.
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isConnected()) {
                    urls = new ArrayList<>();
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    jsonApiCall();
                }else {
                    // No request is made here, so the spinner must be stopped directly.
                    urls.clear();
                    if (pullToRefreshLayout.isRefreshing()){
                        pullToRefreshLayout.setRefreshing(false);
                    }
                    Log.i("DPAPP", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });

        // Called on every view creation. getActivity() must be non-null at this point.
        getActivity().setTitle("Motivational DPs");

        return rootView;
    }


    /**
     * Queues a single asynchronous GET and returns immediately. Views change only from the
     * callback, and any exception thrown while building or queuing the request is discarded by the
     * outer catch.
     */
    private void jsonApiCall() {
        try {
            Request request = new Request.Builder()
                    .url("http://gallery-b.example/")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request call, IOException e) {
                    // Runs off the UI thread, so the refresh spinner is stopped through post and
                    // the status views through runOnUiThread.
                    Log.e("DPAPP", "FAILED " + e.getMessage());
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
                    // A detached fragment has no activity; the message and toast are then skipped.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netStatus.setText("Server Connection Failed.\nServer is busy or it is being upgraded.\nPlease try later.\nWorking Internet connection is required.");
                            netStatus.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                            Toast.makeText(activity.getApplicationContext(),"Server Connection Failed, Please try later", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (progressDialog.isShowing()){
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
                    // The whole body is read as one string. An empty body is only logged, and the
                    // grid keeps what it shows.
                    final String url = response.body().string();
                    if (!url.equals("")){
                        try {
                            final ArrayList<String> newUrls = new ArrayList<>();
                            // Expects an object "response" holding an "images" array of objects
                            // with a "file" field. Any missing key or bad JSON throws into the
                            // catch below.
                            JSONArray arr = new JSONObject(url).getJSONObject("response").getJSONArray("images");

                            for (int i = 0; i < arr.length(); i++) {
                                // For example, a file "b.png" becomes the server's images path
                                // followed by b.png.
                                newUrls.add("http://gallery-b.example/images/" + arr.getJSONObject(i).getString("file"));
                            }
                            // In-place shuffle: each position i is swapped with a random position
                            // in 0 to size-1, possibly itself. An empty list skips the loop, so
                            // nextInt never gets 0.
                            int size = newUrls.size();
                            Random rand = new Random();
                            for (int i = 0; i < size; i++) {
                                int from = rand.nextInt(size);
                                String one = newUrls.get(i);
                                String two = newUrls.get(from);
                                newUrls.set(i, two);
                                newUrls.set(from, one);
                            }

                            // If the fragment detached while parsing, the new list is discarded.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is replaced only on the UI thread, so the adapter
                                    // and the listener below share this exact list.
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            intent.putExtra("position", i);
                                            intent.putExtra("TITLE_NAME", "Motivational");
                                            intent.putStringArrayListExtra("urls", urls);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });

                        } catch (Exception e){
                            // On a parse failure the grid and urls are unchanged.
                            e.printStackTrace();
                        }
                    }
                    else {
                        Log.i("DPAPP", "Internt is connected but not working");
                    }
                }
            });


        }
        catch (Exception e){

        }
    }


    /**
     * Returns true at the first network that the ConnectivityManager reports as CONNECTED. It
     * returns false when none is, or when the service or the array is null. It needs an attached
     * fragment because it calls getActivity().
     */
    public Boolean isConnected() {
        ConnectivityManager cm = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
        if (cm != null) {
            NetworkInfo[] allNetworks = cm.getAllNetworkInfo();
            if( allNetworks != null ){

                for (int i=0;i<allNetworks.length;i++){
                    if(allNetworks[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
