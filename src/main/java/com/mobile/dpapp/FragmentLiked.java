/*
 * Shows the pictures the user has liked as a grid and opens the slideshow at a tapped one. The
 * URLs come from shared preferences rather than a request, and getFavoriteImagesURLs reads them
 * synchronously on the UI thread. onCreateView, pull-to-refresh and onResume all call that method,
 * but only while isConnected reports a network; otherwise an offline message replaces the grid.
 */
package com.mobile.dpapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FragmentLiked extends Fragment {

    private ProgressDialog progressDialog;

    private GridView gridView;
    private TextView netStatus;
    View rootView;

    ViewGroup myContainer;
    LayoutInflater myInflater;

    SwipeRefreshLayout pullToRefreshLayout;

    /**
     * Preferences file that holds the LIKED_IMAGES string read by getFavoriteImagesURLs.
     */
    SharedPreferences shfObject;
    SharedPreferences.Editor shfEditorObject;

    /**
     * One list object is kept for the fragment's lifetime and is cleared and refilled on every
     * load.
     */
    ArrayList<String> favoriteUrls;

    public FragmentLiked() {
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

        shfObject = getActivity().getSharedPreferences("SHARED_PREFRENCE_DP", Context.MODE_PRIVATE);
        shfEditorObject = shfObject.edit();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        if(favoriteUrls == null){
            favoriteUrls = new ArrayList<>();
        }


        boolean isConnected = isConnected();
        // The stored URLs point at remote images, so the list is loaded only with a connection;
        // offline it is emptied and the message is shown.
        if (isConnected) {
            getFavoriteImagesURLs();
        }else{
            favoriteUrls.clear();
            Log.i("DpApp", "Not connected");
            netStatus.setText("Please check your Internet Connecion.\nInternet is required to load the Pictures.");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if (isConnected()) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // The load is synchronous, so the spinner is stopped inside
                    // getFavoriteImagesURLs before this returns.
                    getFavoriteImagesURLs();
                }else{
                    favoriteUrls.clear();
                    if(pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.setRefreshing(false);
                    }
                    Log.i("DpApp", "Not connected");
                    netStatus.setText("Please check your Internet Connecion.\nInternet is required to load the Pictures.");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        });

        getActivity().setTitle("Favorite DPs");

        return rootView;
    }

    /**
     * Rebuilds favoriteUrls from preferences, stops the refresh spinner, then shows either the
     * grid with a new adapter or an empty-state message. It runs on the UI thread and can be
     * called repeatedly.
     */
    void getFavoriteImagesURLs(){
        // Cleared first, because onResume calls this again right after onCreateView; without it
        // the URLs would be listed twice.
        favoriteUrls.clear();
        // liked image URLs are stored as one '$'-separated string
        String allAlreadyLikedImages = shfObject.getString("LIKED_IMAGES", "");
        if (!allAlreadyLikedImages.equals("")) {
            // StringTokenizer skips empty pieces. For example, "u1$$u2$" yields u1 and u2, and a
            // string of only '$' yields no URLs and so shows the empty message.
            StringTokenizer tokenizer = new StringTokenizer(allAlreadyLikedImages, "$");
            int totTokens = tokenizer.countTokens();
            for (int i=0; i<totTokens; i++) {
                favoriteUrls.add(tokenizer.nextToken());
            }
        }
        if (pullToRefreshLayout.isRefreshing()) {
            pullToRefreshLayout.setRefreshing(false);
        }
        // No stored likes, or only separators: the grid is hidden and the text explains how likes
        // appear here.
        if(favoriteUrls.size()<1){
            netStatus.setText("No Liked DPs.\n When you like a DP, it will appear here.");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }else {
            netStatus.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, favoriteUrls));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getActivity(), SlideShowBigImageActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("TITLE_NAME", "Liked");
                    // Passes the list the grid was built from, with the tapped index as the
                    // slideshow's starting point.
                    i.putStringArrayListExtra("urls", favoriteUrls);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Reloads whenever the fragment resumes, so changes to LIKED_IMAGES made elsewhere appear on
     * return. Like onCreateView, it loads only with a network connected, so the offline text
     * stays; on first display it follows the load in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isConnected())
            getFavoriteImagesURLs();
    }

    /**
     * Returns true once any network reported by ConnectivityManager is CONNECTED. It returns false
     * on a null manager, a null array or no connected network. It calls getActivity(), so the
     * fragment must be attached.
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
