/*
 * Shows a grid of nature pictures loaded from a JSON endpoint, with pull-to-refresh and an offline
 * message. onCreateView inflates the layout and builds a progress dialog. It then shows the URL
 * list the fragment already holds, starts a fetch when that list is empty, or shows the offline
 * text. jsonApiCall sends the request asynchronously; its callback turns each entry's "file" into
 * an absolute URL, shuffles the list, and on the UI thread stores it in urls and rebinds the grid.
 * Tapping a cell opens SlideShowBigImageActivity with the tapped position, a title and the whole
 * list.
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

public class FragmentNature extends Fragment{
    View rootView;
    ViewGroup myContainer;
    LayoutInflater myInflater;
    private GridView gridView;
    private TextView netStatus;
    SwipeRefreshLayout pullToRefreshLayout;

    /**
     * Image URLs the grid shows; as a field it outlives a recreated view, so a non-empty list lets
     * onCreateView skip the network. A successful response replaces it and an offline check clears
     * it.
     */
    ArrayList<String> urls;
    /**
     * Rebuilt on every onCreateView; jsonApiCall always uses the instance current at call time.
     */
    OkHttpClient client;

    /**
     * Non-cancelable dialog shown only for the first load, when urls is empty; both network
     * callbacks dismiss it.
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

        // A dialog left showing by an earlier view is dismissed before the field is overwritten,
        // so nothing still points at it when it is replaced.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);
        // Created only once per fragment instance, so a list fetched earlier survives view
        // recreation.
        if(urls == null)
            urls = new ArrayList<String>();

        client = new OkHttpClient();
        if(isConnected()) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            // An empty list means nothing has been fetched yet or it was cleared while offline, so
            // fetch; otherwise rebind the grid to the held list with no request.
            if(urls.size() == 0) {
                progressDialog.show();
                jsonApiCall();
            } else {
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));
                // The handler reads the field urls when clicked, not when set, so it always passes
                // whichever list is current.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        i.putExtra("position", position);
                        i.putExtra("TITLE_NAME", "Nature");
                        i.putStringArrayListExtra("urls",  urls);
                        startActivity(i);
                    }
                });
            }
        } else {
            // Clearing the list makes the next onCreateView while online fetch again instead of
            // reusing stale URLs.
            urls.clear();
            Log.i("GALLERY", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(isConnected()) {
                    // A new empty list: the grid keeps the list it shows until the response
                    // handler hands it the fetched one.
                    urls = new ArrayList<String>();
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    jsonApiCall();
                } else {
                    urls.clear();
                    // No network callback will run on this path, so the spinner is stopped here or
                    // it would keep turning.
                    if(pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.setRefreshing(false);
                    Log.i("GALLERY", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });
        getActivity().setTitle("Nature DPs");
        return rootView;
    }


    /**
     * Enqueues a GET and returns at once; OkHttp runs the callback on a worker thread, so every
     * view change inside is moved to the UI thread. It needs client, progressDialog,
     * pullToRefreshLayout, netStatus and gridView already set, as onCreateView does.
     */
    private void jsonApiCall() {
        try {
            Request request = new Request.Builder().url("http://gallery-a.example/nature/").build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("GALLERY", "FAILED " + e.getMessage());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // post queues setRefreshing on the layout's UI thread rather than changing the
                    // view from the worker thread.
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    // getActivity returns null once the fragment is detached; then only the error
                    // text and toast are skipped, because the dialog and spinner were handled
                    // above.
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
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    // Reads the whole body into one string; an empty body is only logged and
                    // leaves the grid and urls unchanged.
                    String responseString = response.body().string();

                    if(!responseString.equals("")) {
                        try {
                            JSONObject fullObject = new JSONObject(responseString);
                            // Expected shape is {"response":{"images":[{"file":...}]}}; a missing
                            // key throws and is logged below, and the list is left as it was.
                            final ArrayList<String> newUrls = new ArrayList<String>();
                            JSONObject responseObject = fullObject.getJSONObject("response");
                            JSONArray dataArray = responseObject.getJSONArray("images");

                            JSONObject explrObject = null;
                            for  (int i = 0; i < dataArray.length(); i++) {
                                explrObject = dataArray.getJSONObject(i);
                                newUrls.add("http://gallery-a.example/nature/images/" + explrObject.getString("file"));
                            }

                            // shuffling the arraylist
                            int n = newUrls.size();
                            Random random = new Random();
                            // Swaps slot i with a random slot in [0, n). With [a,b,c] and draws 2,
                            // 0, 2 it becomes [c,b,a], then [b,c,a], then [b,c,a]. With n = 0 the
                            // loop body never runs, so nextInt is never called with zero.
                            for (int i = 0; i < n; i++) {
                                int change = random.nextInt(n);
                                String h = newUrls.get(i);
                                String h1 = newUrls.get(change);
                                newUrls.set(i, h1);
                                newUrls.set(change, h);
                            }

                            // Checked before posting because a detached fragment has no activity
                            // to run the update on; the fetched list is then dropped.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Storing the list on the UI thread means the grid, the new
                                    // adapter and the click handler all see the same list.
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            i.putExtra("position", position);
                                            i.putExtra("TITLE_NAME", "Nature");
                                            i.putStringArrayListExtra("urls", urls);
                                            startActivity(i);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // Parse failures end here with only a log line; the dialog and spinner
                            // were already dismissed, so the screen keeps whatever it showed
                            // before.
                            Log.i("GALLERY", "Exception : " + e.getMessage());
                        }
                    } else {
                        Log.i("GALLERY", "Internt is connected but not working");
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * True once any network returned by getAllNetworkInfo is in the CONNECTED state; false when
     * the service or the array is missing. It calls getActivity, so it needs the fragment
     * attached.
     */
    public Boolean isConnected(){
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
