/*
 * Shows a grid of image addresses fetched from a remote JSON service, refreshable by a swipe or by
 * a Retry button on a no-connection snackbar. onCreateView inflates the layout and then does one
 * of three things: it rebinds a list kept in the fragment from an earlier view, starts a fetch
 * behind a blocking progress dialog, or shows the offline message and the snackbar. jsonApiCall
 * sends the request asynchronously through OkHttp. Its callbacks stop the busy indicators, build
 * and shuffle a new list, and swap it into the urls field and the grid on the UI thread. A tapped
 * cell opens the slideshow activity with the tapped position and the list.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTrending extends Fragment {

    View rootView;
    LayoutInflater myInflater;
    ViewGroup myContainer;
    private GridView gridView;
    private TextView netStatus;
    /**
     * Looked up from the layout but not read again in this class.
     */
    LinearLayout layoutMainFragments;
    /**
     * Image addresses in grid order. The field survives view recreation on the same instance, so a
     * non-empty list is rebound without a network call. Click handlers read it when tapped and
     * index it by the cell position.
     */
    ArrayList<String> urls;
    OkHttpClient client;
    SwipeRefreshLayout pullToRefreshLayout;
    /**
     * Shown for a fetch started by view creation or by the snackbar's Retry; a swipe refresh
     * dismisses it and uses the swipe spinner instead.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.myContainer = container;
        this.myInflater = inflater;

        rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);
        layoutMainFragments = rootView.findViewById(R.id.layoutMainFragments);
        netStatus = rootView.findViewById(R.id.textView);
        pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);

        gridView = rootView.findViewById(R.id.gridView);

        // A dialog from an earlier view of this fragment is closed before it is replaced by one
        // tied to the current activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Connecting to the server...");
        // Cannot be cancelled by the user; only jsonApiCall's callbacks dismiss it.
        progressDialog.setCancelable(false);

        if (urls == null) {
            urls = new ArrayList<>();
        }
        // A fresh client per view, which jsonApiCall uses; it must exist before any fetch is
        // started.
        client = new OkHttpClient();

        if (isConnected()) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Empty means no list has been fetched yet, or the list was cleared while offline, so
            // a fetch is needed.
            if (urls.size() == 0) {
                progressDialog.show();
                jsonApiCall();
            } else {
                netStatus.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The position is the cell index in an adapter built on urls, letting the
                        // slideshow open on the tapped image; for example, tapping the first cell
                        // sends 0.
                        Intent intentSlider = new Intent(getActivity(), SlideShowBigImageActivity.class);
                        intentSlider.putExtra("position", position);
                        intentSlider.putExtra("TITLE_NAME", "Trending");
                        intentSlider.putStringArrayListExtra("urls", urls);
                        startActivity(intentSlider);
                    }
                });
            }
        } else {
            // Cleared so the next view creation starts a fetch. The snackbar offers a Retry that
            // fetches once a network is back.
            urls.clear();
            Log.i("DPAPP", "Not connected");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            showSnackBarNoInternet();
        }

        // Runs on the UI thread after a swipe. When online, jsonApiCall's callbacks later stop the
        // spinner; when offline, the spinner is stopped here and the snackbar shown.
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isConnected()) {
                    // A new empty list: the grid keeps the list it shows until jsonApiCall hands it
                    // the fetched one.
                    urls = new ArrayList<>();

                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    jsonApiCall();
                } else {
                    urls.clear();
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.setRefreshing(false);
                    Log.i("DPAPP", "Not connected");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);

                    showSnackBarNoInternet();
                }
            }
        });

        getActivity().setTitle("Trending DPs");

        return rootView;
    }

    /**
     * Enqueues one request and returns at once. Both callbacks run on an OkHttp worker thread, so
     * grid and text changes are posted through runOnUiThread and the spinner is stopped through
     * post. The try only guards building and enqueuing the request.
     */
    private void jsonApiCall() {

        try {
            String recallURL = "http://gallery-b.example/";
            Request request = new Request.Builder().url(recallURL).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Request request, final IOException e) {
                    Log.e("DPAPP", "FAILED " + e.getMessage());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (pullToRefreshLayout.isRefreshing())
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.setRefreshing(false);
                            }
                        });
                    // A detached fragment has no activity; in that case nothing further is shown.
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
                    String responseData = response.body().string();

                    // Writes the whole raw body to the log before parsing.
                    Log.i("DPAPP", responseData);
                    if (!responseData.equals("")) {

                        try {
                            final ArrayList<String> newUrls = new ArrayList<>();
                            // Expected shape: an object whose response member holds an images
                            // array whose entries each carry a file name. Two entries named x.jpg
                            // and y.jpg yield two addresses, the server's image path followed by
                            // each name.
                            JSONObject json = new JSONObject(responseData);
                            JSONObject responseObject = json.getJSONObject("response");

                            JSONArray objDPs = responseObject.getJSONArray("images");
                            for (int index = 0; index < objDPs.length(); index++) {
                                newUrls.add("http://gallery-b.example/images/" + objDPs.getJSONObject(index).getString("file"));
                            }

                            //Shuffling the results
                            Random rd = new Random();
                            // Each pass swaps the current slot with a random one anywhere in the
                            // list. For example, with 4 addresses, index 1 drawing 3 exchanges the
                            // second and fourth entries. An empty list never enters the loop, so
                            // nextInt never sees zero.
                            for (int index = 0, defaultSize = newUrls.size(); index < defaultSize; index++) {
                                int indexRand = rd.nextInt(defaultSize);
                                String strCurrent = newUrls.get(index);
                                String strRand = newUrls.get(indexRand);
                                newUrls.set(index, strRand);
                                newUrls.set(indexRand, strCurrent);
                            }

                            // The new list is assigned to urls only on the UI thread, together
                            // with the adapter built on it, so taps never see a half-built list.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    urls = newUrls;
                                    netStatus.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {

                                            Intent intentSlider = new Intent(getActivity(), SlideShowBigImageActivity.class);
                                            intentSlider.putExtra("position", position);
                                            intentSlider.putExtra("TITLE_NAME", "Trending");
                                            intentSlider.putStringArrayListExtra("urls", urls);
                                            startActivity(intentSlider);
                                        }
                                    });
                                }
                            });

                        } catch (Exception e) {
                            // A malformed body or a missing key ends up here; neither the grid nor
                            // urls is refreshed.
                            e.printStackTrace();
                        }
                    } else Log.i("DPAPP", "Internt is connected but not working");
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the request throws; the message is logged and
            // nothing on screen changes.
            Log.i("DPAPP", "Exception 1 : " + e.getMessage());
        }
    }

    /**
     * True if any network the system reports is CONNECTED; false when none is, or when the service
     * or array is missing. It needs an attached fragment, because getActivity is dereferenced.
     */
    public Boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null)
                for (int i = 0; i < netInfo.length; i++)
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) return true;
        }
        return false;
    }

    /**
     * Shows an indefinite no-connection snackbar anchored on MainActivity's static layoutMain, so
     * that field must be set before this runs. The snackbar stays until Retry is pressed.
     */
    void showSnackBarNoInternet() {
        final Snackbar snack = Snackbar.make(MainActivity.layoutMain, "No Internet Connection", Snackbar.LENGTH_INDEFINITE);
        snack.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        snack.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snackbar is dismissed before the connection check. If the device is still
                // offline, nothing else happens and no new snackbar appears.
                snack.dismiss();
                if (isConnected()) {
                    // A new empty list, as a refresh starts with.
                    urls = new ArrayList<>();
                    // Uses the blocking dialog rather than the swipe spinner, because no swipe
                    // started this fetch; jsonApiCall's callbacks dismiss it.
                    progressDialog.show();
                    jsonApiCall();
                }
            }
        });
        snack.show();
    }
}
