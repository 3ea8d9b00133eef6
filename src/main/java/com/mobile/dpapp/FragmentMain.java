/*
 * Shows a grid of trending images fetched as JSON from a gallery server, with pull-to-refresh to
 * load them again. onCreateView inflates the layout and builds a non-cancelable progress dialog
 * and an OkHttp client. If the cached urls list is non-empty it shows that list; if the list is
 * empty and a network is connected, it shows the dialog and calls jsonApiCall. The asynchronous
 * callback turns the image file names into full URLs, shuffles them and puts a tile image first.
 * On the UI thread it then swaps in the new list, adapter and click listener. Tapping position 0
 * opens an external web page in a Custom Tab, and any other position opens
 * SlideShowBigImageActivity; isConnected gates both the first load and each refresh.
 */
package com.mobile.dpapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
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

public class FragmentMain extends Fragment{
    /**
     * The list that the grid adapter and the slideshow both read. It lives on the fragment
     * instance, not the view, so a non-empty list is shown again without a request when the same
     * instance builds its view again.
     */
    ArrayList<String> urls;
    View rootView;
    private TextView netStatus;
    ViewGroup myContainer;
    SwipeRefreshLayout pullToRefreshLayout;
    LayoutInflater myInflater;
    private GridView gridView;
    /**
     * Recreated on each onCreateView. The callbacks dismiss whichever dialog this field holds when
     * they run.
     */
    private ProgressDialog progressDialog;
    /**
     * jsonApiCall uses whatever client this field holds, so onCreateView must set it before the
     * first fetch.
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


        // A dialog still showing from an earlier view of this fragment is dismissed before the
        // field is replaced, so it does not stay on screen with nothing referring to it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);

        // Only created when absent, so a list fetched earlier survives view recreation and leads
        // to the cached branch below.
        if (urls == null){
            urls = new ArrayList<>();
        }

        client = new OkHttpClient();

        if (isConnected()) {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // Only an empty list triggers a fetch. For example, with 31 entries (30 images plus
            // the prepended tile), the grid is rebuilt from memory and no request is sent.
            if (urls.size() == 0) {
                // Shown before the request is queued; both onResponse and onFailure dismiss it.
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
                        // Position 0 holds the tile that onResponse prepends, so it opens the
                        // external play page instead of the slideshow.
                        if (i == 0) {
                            new CustomTabsIntent.Builder()
                                    .build()
                                    .launchUrl(getActivity(), Uri.parse("https://YOUR_GAMEZOP_ID.play.gamezop.com/"));
                            return;
                        }
                        Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        // The slideshow receives the full list with the tile at index 0, so
                        // position i points at the same entry that was tapped.
                        intent.putExtra("position", i);
                        intent.putExtra("TITLE_NAME", "Trending");
                        intent.putStringArrayListExtra("urls", urls);
                        startActivity(intent);
                    }
                });
            }

        }
        else {
            // When offline, the list is emptied so that the next view creation with a network
            // fetches again, and the status text takes the grid's place.
            urls.clear();
            Log.i("DPAPP", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        // A refresh starts a new empty list before fetching: the grid keeps the list it shows until
        // onResponse hands it the fetched one.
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
                    // The refresh spinner is stopped here because no request is made and no
                    // callback will stop it.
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


        return rootView;
    }


    /**
     * Queues one GET on OkHttp's worker threads and returns at once; results reach the views only
     * through the callback. The surrounding catch discards any exception thrown while building or
     * queuing the request.
     */
    private void jsonApiCall() {
        try {
            Request request = new Request.Builder()
                    .url("http://gallery-a.example/tredingandlatest/")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request call, IOException e) {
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
                    // getActivity() returns null once the fragment is detached, and in that case
                    // the failure message is skipped.
                    final Activity activity = getActivity();
                    if (activity != null) {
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
                    // string() reads the whole body. An empty body is only logged and leaves the
                    // views as they were.
                    final String url = response.body().string();
                    if (!url.equals("")){
                        try {
                            final ArrayList<String> newUrls = new ArrayList<>();
                            // The body is expected to hold an object "response" whose "images"
                            // array holds objects with a "file" name. A missing key or malformed
                            // JSON throws into the catch below.
                            JSONArray arr = new JSONObject(url).getJSONObject("response").getJSONArray("images");

                            for (int i = 0; i < arr.length(); i++) {
                                // Each file name is appended to the gallery's images path; for
                                // example, a file "a.jpg" becomes that path followed by a.jpg.
                                newUrls.add("http://gallery-a.example/tredingandlatest/images/" + arr.getJSONObject(i).getString("file"));
                            }
                            // Shuffles in place: each index i from 0 to size-1 is swapped with a
                            // random index in the same range, possibly itself. With no images the
                            // loop never runs, so nextInt is never called with 0.
                            int size = newUrls.size();
                            Random rand = new Random();
                            for (int i = 0; i < size; i++) {
                                int from = rand.nextInt(size);
                                String one = newUrls.get(i);
                                String two = newUrls.get(from);
                                newUrls.set(i, two);
                                newUrls.set(from, one);
                            }

                            //1st image for gamezop
                            newUrls.add(0, "https://blogger.googleusercontent.com/img/b/R29vZ2xl/AVvXsEhpG1zateWWWIhiAp-e7HRo4A9sSY4Kio75k4rgxkG-6c8EkYDigZvgI8Tuk_vQe3yd5teR0RUBoMv1k0NNWw-UpMx_pnpJvHRwmLw9SwwaD4gpI_pkitd5DoxOt49u55T2KxsjVxWx5Qorhnrmqt6q8UrCQZTgZ-525xJ6rR1K7rNVCcKAyumIjfAV2K0/s300/gamezz.jpg");

                            // Checked after parsing: if the fragment was detached meanwhile, the
                            // fetched list is dropped.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is replaced only here, on the UI thread, so the
                                    // new adapter and the click listener read the same list.
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            // Index 0 is the tile inserted after the shuffle, so
                                            // it always stays first whatever the shuffle did.
                                            if (i == 0) {
                                                new CustomTabsIntent.Builder()
                                                        .build()
                                                        .launchUrl(getActivity(), Uri.parse("https://YOUR_GAMEZOP_ID.play.gamezop.com/"));
                                            } else {
                                                Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                                intent.putExtra("position", i);
                                                intent.putExtra("TITLE_NAME", "Trending");
                                                intent.putStringArrayListExtra("urls", urls);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            });

                        } catch (Exception e){
                            // A parse failure leaves the grid and urls unchanged.
                            Log.i("DPAPP", "Exception : " + e.getMessage());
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
     * Returns true as soon as any network that the ConnectivityManager reports is in the CONNECTED
     * state. It returns false when none is, or when the service or the array is null.
     * getActivity() must be non-null, so it may only be called while the fragment is attached.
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
