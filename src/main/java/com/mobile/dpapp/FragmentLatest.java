/*
 * Fills a grid with the latest pictures listed by a web service and opens a slideshow at the
 * tapped picture. The URL list is kept on the fragment, so a recreated view shows it again without
 * a request, and an empty list triggers jsonApiCall. The request runs asynchronously. Its
 * callbacks dismiss the progress dialog and the refresh spinner, then, on the UI thread, either
 * show a failure message or install the freshly parsed and shuffled list with a new adapter. The
 * same flow runs on pull-to-refresh, and isConnected decides whether a fetch is attempted.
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

public class FragmentLatest extends Fragment {
    private ProgressDialog progressDialog;
    /**
     * Current grid contents. Because the field belongs to the fragment rather than its view, it
     * survives view recreation; its size decides whether onCreateView fetches.
     */
    ArrayList<String> urls;
    private GridView gridView;
    private TextView netStatus;
    View rootView;
    ViewGroup myContainer;
    LayoutInflater myInflater;
    /**
     * Rebuilt on every onCreateView and used by jsonApiCall, so a fetch depends on this assignment
     * having run first.
     */
    OkHttpClient client;
    SwipeRefreshLayout pullToRefreshLayout;

    public FragmentLatest() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myContainer = container;
        myInflater = inflater;
        rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);

        netStatus = rootView.findViewById(R.id.textView);
        pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);


        gridView = rootView.findViewById(R.id.gridView);

        // Before the field points to a new dialog, one still showing from an earlier view is
        // closed; afterwards there would be no reference left to close it with.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        // Back presses cannot close it; it goes away only when a callback or a refresh dismisses
        // it.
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
            // An empty list means no data yet or data dropped while offline, so a fetch is started
            // behind the dialog. Otherwise the kept list is shown at once.
            if(urls.size() == 0) {
                progressDialog.show();
                jsonApiCall();
            }else{
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // The new adapter wraps the list object held in urls right now.
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        // Index of the tapped cell, used by the slideshow as its starting picture
                        // within the passed list.
                        i.putExtra("position", position);
                        i.putExtra("TITLE_NAME", "Latest");
                        i.putStringArrayListExtra("urls", urls);
                        startActivity(i);
                    }
                });
            }
        }else{
            // Emptying the list forces a fetch the next time a view is created with a connection.
            urls.clear();
            Log.i("DpApp", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                boolean isConnected = isConnected();
                if (isConnected) {
                    // A new empty list: the grid keeps the list it shows until onResponse hands
                    // it the fetched one.
                    urls = new ArrayList<>();
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // The spinner keeps turning until the callback posts a stop.
                    jsonApiCall();
                }else{
                    urls.clear();;
                    // Offline, no request runs and no callback will stop the spinner, so it is
                    // stopped right here.
                    if(pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.setRefreshing(false);
                    }
                    Log.i("DpApp", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });

        // Title of the host activity, set on every view creation.
        getActivity().setTitle("Latest DPs");

        return rootView;
    }

    /**
     * Sends one asynchronous GET and returns immediately. onFailure and onResponse run later off
     * the UI thread, so their view updates are routed through runOnUiThread or View.post.
     */
    private void jsonApiCall(){
        try {
            Request request = new Request.Builder()
                    .url("http://gallery-b.example/")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("DpApp", "FAILED " + e.getMessage());
                    // Dialog and spinner are cleared before the detached check, so they are
                    // dropped even if the rest of the handler returns early.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (pullToRefreshLayout.isRefreshing()) {
                        // Posting moves setRefreshing(false) onto the UI thread, since this
                        // callback runs on a background thread.
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    }

                    // Null once the fragment has been detached; no message or toast is shown then.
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
                    // Reads the full body as one string; an IOException here propagates out of
                    // onResponse.
                    final String jsonData = response.body().string();
                    // With an empty body nothing is replaced, so the grid goes on showing its
                    // earlier list.
                    if(!jsonData.equals("")) {
                        try {
                            // Built locally and published to the field only inside the UI-thread
                            // runnable.
                            final ArrayList<String> newUrls = new ArrayList<>();
                            JSONObject Jobject = new JSONObject(jsonData);
                            // The body must hold "response", then an "images" array of objects
                            // with a "file" string. Any missing part throws, the exception is
                            // printed, and the screen keeps its old state.
                            JSONObject jobt = Jobject.getJSONObject("response");
                            JSONArray jsonArray = jobt.getJSONArray("images");
                            for(int i=0; i<jsonArray.length(); i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // The full image URL is the fixed image base path followed by the
                                // file name.
                                String imgUrl = "http://gallery-b.example/images/" + obj.getString("file");
                                newUrls.add(imgUrl);
                            }
                            // shuffle the image order
                            int totImages = newUrls.size();
                            Random rand = new Random();
                            // Swaps position i with a random position j in 0..size-1 on each pass.
                            // With two items [a,b] and j = 1, then 1, the list becomes [b,a], then
                            // [b,a] again. No pass runs for an empty list, so nextInt is never
                            // called with zero.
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
                                    // Assigned on the UI thread together with the adapter, so taps
                                    // read the list now on screen.
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            i.putExtra("position", position);
                                            i.putExtra("TITLE_NAME", "Latest");
                                            i.putStringArrayListExtra("urls", urls);
                                            startActivity(i);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else{
                        Log.i("DpApp","Internt is connected but not working");
                    }
                }
            });
        }catch (Exception e){

        }
    }


    /**
     * Scans every network reported by ConnectivityManager and returns true on the first one that
     * is CONNECTED. It returns false if the manager or the array is null or no network qualifies.
     * It needs an attached activity because it calls getActivity().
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
