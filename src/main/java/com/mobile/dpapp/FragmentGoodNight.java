/*
 * Shows a grid of good-night pictures fetched from a web service and opens a full-size slideshow
 * when one is tapped. onCreateView sets up the views and either reuses URLs already held in the
 * fragment or calls jsonApiCall, which runs the request in the background. The callbacks hand the
 * result back to the UI thread, where the urls field is replaced and a new adapter is set.
 * Pull-to-refresh repeats the fetch, and isConnected gates every fetch.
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

public class FragmentGoodNight extends Fragment {
    private ProgressDialog progressDialog;
    /**
     * Image URLs for the grid. The field lives on the fragment instance, so it outlives a
     * recreated view. A non-empty list lets onCreateView skip the request, while an empty one
     * starts a fetch.
     */
    ArrayList<String> urls;
    private GridView gridView;
    private TextView netStatus;
    View rootView;
    ViewGroup myContainer;
    LayoutInflater myInflater;
    /**
     * Created anew in every onCreateView; jsonApiCall reads this field, so it can only run after
     * that assignment.
     */
    OkHttpClient client;
    SwipeRefreshLayout pullToRefreshLayout;

    public FragmentGoodNight() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myContainer = container;
        myInflater = inflater;
        rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);

        netStatus = rootView.findViewById(R.id.textView);
        pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);


        gridView = rootView.findViewById(R.id.gridView);

        // The field is about to be replaced, so a dialog left showing by an earlier view is
        // dismissed while it can still be reached.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        // Not cancelable, so the back key cannot close it; only the request callbacks or a refresh
        // dismiss it.
        progressDialog.setCancelable(false);

        if(urls == null){
            urls = new ArrayList<>();
        }

        client = new OkHttpClient();

        boolean isConnected = isConnected();
        if (isConnected) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // Zero means nothing has been fetched yet or the list was cleared while offline. A
            // non-empty list is shown again without a new request.
            if(urls.size() == 0) {
                progressDialog.show();
                jsonApiCall();
            }else{
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // The adapter wraps the list held in urls at this moment; a later reassignment of
                // the field does not reach this adapter.
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        // The slideshow gets the tapped index together with the whole URL list, so
                        // it can start at that picture and page through the rest.
                        i.putExtra("position", position);
                        i.putExtra("TITLE_NAME", "Good Night");
                        i.putStringArrayListExtra("urls", urls);
                        startActivity(i);
                    }
                });
            }
        }else{
            // Clearing the list makes the next connected onCreateView see size zero and fetch
            // again.
            urls.clear();
            Log.i("DpApp", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                boolean isConnected = isConnected();
                if (isConnected) {
                    // A new empty list: the grid keeps the list it shows until the response
                    // handler hands it the fetched one.
                    urls = new ArrayList<>();
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // The refresh spinner stays on until one of the request callbacks posts
                    // setRefreshing(false).
                    jsonApiCall();
                }else{
                    urls.clear();
                    // No request is made offline, so no callback will stop the spinner; it is
                    // stopped here directly.
                    if(pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.setRefreshing(false);
                    }
                    Log.i("DpApp", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });

        // Sets the title of the host activity, so it changes each time this view is created.
        getActivity().setTitle("Good Night DPs");

        return rootView;
    }


    /**
     * Enqueues one GET request and returns at once. The outcome arrives later in onFailure or
     * onResponse on a background thread, which is why every view change in them goes through
     * runOnUiThread or View.post.
     */
    private void jsonApiCall(){
        try {
            Request request = new Request.Builder()
                    .url("http://gallery-a.example/goodnight")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("DpApp", "FAILED " + e.getMessage());
                    // Both callbacks clear the dialog and spinner first, before the detached
                    // check, so neither is left spinning even when no UI update follows.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if(pullToRefreshLayout.isRefreshing()) {
                        // The callback is not on the UI thread, so setRefreshing(false) is queued
                        // onto the layout's own message queue.
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                    // getActivity() returns null once the fragment is detached; the failure
                    // message is then dropped.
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

                    if(progressDialog.isShowing()){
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
                    // string() reads the whole body into memory. An IOException while reading
                    // leaves onResponse and skips the rest of the handling.
                    final String jsonData = response.body().string();
                    // An empty body changes nothing on screen, so the grid keeps whatever it
                    // showed before.
                    if(!jsonData.equals("")) {
                        try {
                            // The parsed URLs are collected in a local list, so the urls field is
                            // touched only on the UI thread below.
                            final ArrayList<String> newUrls = new ArrayList<>();
                            JSONObject Jobject = new JSONObject(jsonData);
                            // Expected shape: a "response" object holding an "images" array whose
                            // items each carry a "file" name. A missing key throws a
                            // JSONException, which is caught and printed, and the screen then
                            // stays as it was.
                            JSONObject jobt = Jobject.getJSONObject("response");
                            JSONArray jsonArray = jobt.getJSONArray("images");
                            for(int i=0; i<jsonArray.length(); i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // Each file name is appended to a fixed image base path to form
                                // the URL the grid loads.
                                String imgUrl = "http://gallery-a.example/goodnight/images/" + obj.getString("file");
                                newUrls.add(imgUrl);
                            }
                            // shuffle the image order
                            int totImages = newUrls.size();
                            Random rand = new Random();
                            // Each pass swaps slot i with a random slot j in 0..size-1. For
                            // example, [a,b,c] with j = 2, 1, 0 goes to [c,b,a], then stays
                            // [c,b,a], then becomes [a,b,c]. An empty list skips the loop, so
                            // nextInt(0) is never reached.
                            for(int i=0; i<totImages; i++) {
                                int j = rand.nextInt(totImages);
                                String temp = newUrls.get(i);
                                String temp_j = newUrls.get(j);
                                newUrls.set(i, temp_j);
                                newUrls.set(j, temp);
                            }
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The field swap and the new adapter happen together on the UI
                                    // thread, so later taps read the same list the grid now shows.
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            i.putExtra("position", position);
                                            i.putExtra("TITLE_NAME", "Good Night");
                                            i.putStringArrayListExtra("urls", urls);
                                            startActivity(i);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Log.i("DpApp","Internt is connected but not working");
                    }
                }
            });
        }catch (Exception e){
        }
    }


    /**
     * Returns true as soon as any network the ConnectivityManager reports is in the CONNECTED
     * state. It returns false when the manager or its array is null or when none is connected. It
     * calls getActivity(), so it needs the fragment to be attached.
     */
    public Boolean isConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
