/*
 * Shows a grid of image URLs from a JSON endpoint and fetches them again on pull-to-refresh.
 * onCreateView reuses URLs this instance already holds, or, when the list is empty and a network
 * is connected, shows a progress dialog and starts jsonApiCall. The asynchronous OkHttp callback
 * parses and shuffles a fresh list off the UI thread. It then switches to the UI thread to assign
 * urls, attach a new adapter and set the click listener that opens SlideShowBigImageActivity. If
 * there is no network or the request fails, the grid is hidden behind a status text view.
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

public class FragmentGoodMorning extends Fragment {

    /**
     * Kept across view rebuilds of this instance; a non-empty value lets onCreateView skip the
     * network call.
     */
    ArrayList<String > urls;
    SwipeRefreshLayout pullToRefreshLayout;
    OkHttpClient client;
    /**
     * A new dialog is made per view. Both the success and failure callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    private TextView netStatus;
    ViewGroup myContainer;
    LayoutInflater myInflater;
    View rootView;
    private GridView gridView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        myContainer = container;
        myInflater = inflater;
        rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);

        netStatus = rootView.findViewById(R.id.textView);
        pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        gridView = rootView.findViewById(R.id.gridView);

        // Closes the dialog of a previous view before the field is replaced.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);

        // Set only when null, so earlier results stay in place when the view is inflated again.
        if(urls == null)
            urls = new ArrayList<>();

        client = new OkHttpClient();

        if(isConnected()) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            // Fetching happens only with an empty list. Otherwise the adapter is built straight
            // from the held URLs.
            if (urls.size() == 0) {
                progressDialog.show();
                jsonApiCall();
            } else {
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));

                // The listener captures the field, not a copy. At tap time it sends the current
                // list and the index into it, titled "Good Morning".
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("TITLE_NAME", "Good Morning");
                        intent.putStringArrayListExtra("urls", urls);
                        startActivity(intent);
                    }
                });
            }
        }else{
            // When offline, the held list is emptied and the grid is hidden, so a later connected
            // creation refetches.
            urls.clear();
            Log.i("DpApp", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        // On the connected path, the network callbacks end the spinner. On the offline path, it is
        // stopped right here.
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if(isConnected()) {
                    // A new empty list: the grid keeps the list it shows until the response
                    // handler hands it the fetched one.
                    urls = new ArrayList<>();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    jsonApiCall();
                }else{
                    urls.clear();
                    if(pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.setRefreshing(false);
                    Log.i("DpApp", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });

        getActivity().setTitle("Good Morning DPs");
        return rootView;
    }

    /**
     * Non-blocking: it only builds and enqueues the request. An exception during that step is
     * logged and nothing else happens, so the dialog and spinner are left as they are.
     */
    private void jsonApiCall(){
        try {
            Request request = new Request.Builder()
                    .url("http://host-b.example/")
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {

                    Log.e("DpApp", "FAILED "+e.getMessage());
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    // The callback thread is not the UI thread, so the spinner is stopped by
                    // posting to the layout view.
                    if(pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });

                    // After detachment getActivity() returns null. The failure message is then
                    // dropped rather than shown.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            netStatus.setText("Server Connection Failed.\n" +
                                    "Server is busy or it is being upgraded.\n" +
                                    "Please try later.\n" +
                                    "Working Internet connection is required.");
                            netStatus.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);

                            Toast.makeText(activity.getApplicationContext(), "Server Connection Failed, Please try later", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Dialog and spinner are cleared before the body is read, so they stop even if
                    // parsing later fails.
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    if(pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    // The body is read no matter what HTTP status came back.
                    String jsonData = response.body().string();

                    // The raw body is logged at error level on every response.
                    Log.e("DpApp",jsonData);
                    // An empty body produces only a log line and leaves the current grid in place.
                    if(!jsonData.equals("")) {

                        try {
                            JSONObject mainObj = new JSONObject(jsonData);
                            // The parser expects {"response":{"images":[{"file":...}]}}. A missing
                            // key throws, so neither the grid nor the list is updated.
                            final ArrayList<String> newUrls = new ArrayList<>();
                            JSONArray Jarray = mainObj.getJSONObject("response").getJSONArray("images");
                            for (int i = 0; i < Jarray.length(); i++) {
                                JSONObject object = Jarray.getJSONObject(i);
                                // Builds each URL as the images path plus the element's "file"
                                // value, keeping the array's order.
                                newUrls.add("http://host-b.example/images/" + object.getString("file"));
                            }

                            // Swaps position i with a random j from 0 to len-1, for every i. For
                            // example, with [a,b,c]: j=1 at i=0 gives [b,a,c], j=1 at i=1 keeps
                            // it, and j=0 at i=2 gives [c,a,b]. A zero-length list skips the loop.
                            int len = newUrls.size();
                            String temp1, temp2;
                            Random ran = new Random();
                            for (int i = 0; i < len; i++) {
                                int j = ran.nextInt(len);
                                temp1 = newUrls.get(i);
                                temp2 = newUrls.get(j);
                                newUrls.set(i, temp2);
                                newUrls.set(j, temp1);
                            }

                            // The grid gets a new adapter over the new, shuffled list.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            // The list swap and the view changes happen together on the UI thread,
                            // so the adapter and the click listener share one list.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));

                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            intent.putExtra("position", position);
                                            intent.putExtra("TITLE_NAME", "Good Morning");
                                            intent.putStringArrayListExtra("urls", urls);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });
                        }catch(Exception e){
                            e.printStackTrace();
                            // Parse errors, including missing keys, are printed and logged here.
                            // Neither urls nor the grid is changed in that case.
                            Log.i("DpApp"," Exception 1 :"+e.getMessage());
                        }
                    }else{
                        //Похоже, что Интернет включен, но не работает
                        Log.i("DpApp", "Internt is connected but not working");
                    }
                }
            });


        }catch(Exception e){
            Log.i("DpApp"," Exception 2 :"+e.getMessage());
        }
    }

    //Checking Internet connection
    public Boolean isConnected(){
        // Precondition: the fragment is attached, since getActivity() is dereferenced. It scans
        // all networks and returns true on the first one whose state is CONNECTED.
        ConnectivityManager connect = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null)
        {
            NetworkInfo[] info = connect.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
        }
        return false;
    }

}
