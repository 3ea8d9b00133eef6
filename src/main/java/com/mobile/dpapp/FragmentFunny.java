/*
 * Shows a grid of image URLs fetched from one JSON endpoint, and fetches them again on a
 * pull-to-refresh gesture. onCreateView inflates the layout and checks for a network. If this
 * fragment instance already holds URLs, it reuses them without a request. If the list is empty, it
 * shows a blocking progress dialog and calls jsonApiCall. The OkHttp callback runs off the UI
 * thread: it builds and shuffles a new list, then on the UI thread stores it in urls and rebuilds
 * the grid adapter. Tapping a cell opens SlideShowBigImageActivity with the tapped position and
 * the whole list; when offline or on failure, the status text replaces the grid.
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

public class FragmentFunny extends Fragment {

    /**
     * Outlives each view, because onCreateView may run again on the same instance. The response
     * handler replaces it as a whole rather than filling it in place.
     */
    ArrayList<String > urls;
    SwipeRefreshLayout pullToRefreshLayout;
    OkHttpClient client;
    /**
     * Recreated in every onCreateView, and dismissed from both network callbacks whether the call
     * succeeds or fails.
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

        // A dialog left over from an earlier view of this instance is closed before the reference
        // to it is overwritten.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);

        // Only the first creation makes an empty list, so URLs fetched earlier survive a view
        // rebuild.
        if(urls == null)
            urls = new ArrayList<>();

        client = new OkHttpClient();

        // When connected, an empty list triggers a fetch and a non-empty one is shown at once.
        // When not connected, the list is cleared, so the next connected creation fetches again.
        if(isConnected()) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            if (urls.size() == 0) {
                progressDialog.show();
                jsonApiCall();
            } else {
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));

                // The listener reads the field urls when a cell is tapped, not when it was set.
                // The activity gets the tapped index and the full list in the same order the grid
                // shows.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Intent intent = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("TITLE_NAME", "Funny");
                        intent.putStringArrayListExtra("urls", urls);
                        startActivity(intent);
                    }
                });
            }
        }else{
            urls.clear();
            Log.i("DpApp", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        // The refresh indicator is cleared by the network callbacks when a fetch is made, and
        // directly here in the offline branch.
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
                    // This clears the list object the grid may still be showing.
                    urls.clear();
                    if(pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.setRefreshing(false);
                    Log.i("DpApp", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });

        getActivity().setTitle("Funny DPs");
        return rootView;
    }

    /**
     * Returns at once. The request is enqueued, and every UI change happens later in the callback.
     * Exceptions thrown while building or enqueuing the request are caught and ignored.
     */
    private void jsonApiCall(){
        try {
            Request request = new Request.Builder()
                    .url("http://host-a.example/")
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {

                    Log.e("DpApp", "FAILED "+e.getMessage());
                    // Runs on OkHttp's worker thread. The spinner is stopped through post so that
                    // setRefreshing runs on the view's UI thread.
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    if(pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });

                    // A null activity means the fragment is detached, so the error text and toast
                    // are skipped.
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
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Any exception from checking or posting the refresh indicator is swallowed,
                    // so parsing still goes ahead.
                    try {
                        if(pullToRefreshLayout.isRefreshing())
                            pullToRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshLayout.setRefreshing(false);
                                }
                            });
                    } catch (Exception e){}
                    // The status code is not checked, so the body of any response is passed on to
                    // parsing.
                    String jsonData = response.body().string();
                    // An empty body is only logged. The dialog and spinner are already dismissed,
                    // and the grid stays as it was.
                    if(!jsonData.equals("")) {
                    try {
                        JSONObject mainObj = new JSONObject(jsonData);
                        // The expected shape is {"response":{"images":[{"file":...}]}}. A missing
                        // key throws and skips the grid update, and the list is left as it was.
                        final ArrayList<String> newUrls = new ArrayList<>();
                        JSONArray Jarray = mainObj.getJSONObject("response").getJSONArray("images");
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = Jarray.getJSONObject(i);
                            // Each element's "file" string is appended to the server's images
                            // path, in array order.
                            newUrls.add("http://host-a.example/images/" + object.getString("file"));
                        }

                        // Each index i is swapped with a random index j in [0, len), and j may
                        // equal i. For example, with [a,b,c]: i=0, j=2 gives [c,b,a]; i=1, j=1
                        // leaves it unchanged; i=2, j=0 gives [a,b,c]. An empty array skips the
                        // loop and shows an empty grid.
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

                        // The adapter is rebuilt on the new list, fully filled and shuffled.
                        final Activity activity = getActivity();
                        if (activity == null)
                            return;
                        // urls is assigned here on the UI thread, so the click listener always
                        // sees the same list that the adapter holds.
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
                                        intent.putExtra("TITLE_NAME", "Funny");
                                        intent.putStringArrayListExtra("urls", urls);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    }else{
                        //Похоже, что Интернет включен, но не работает
                        Log.i("DpApp", "Internt is connected but not working");
                    }
                }
            });


        }catch(Exception e){
        }
    }

    //Checking Internet connection
    public Boolean isConnected(){
        // Needs an attached fragment, because getActivity() is dereferenced. The result is true as
        // soon as any listed network reports CONNECTED, and false if there is no manager, no list
        // or no connected entry.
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
