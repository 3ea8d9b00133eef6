/*
 * Builds a grid of pictures from an image list fetched from a JSON server, and opens
 * SlideShowBigImageActivity when a cell is tapped. onCreateView inflates the layout and creates a
 * fresh OkHttpClient and ProgressDialog. It then does one of three things: starts a fetch when
 * connected with an empty list, rebinds a list it kept from before, or shows the offline text.
 * Pull-to-refresh repeats the fetch. jsonApiCall runs asynchronously; its callback builds a
 * shuffled URL list off the main thread and hands it to the UI thread, which replaces the urls
 * field and installs a new GridViewAdapter. isConnected gates both the first load and each
 * refresh.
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

public class FragmentUnbelievable extends Fragment
{
	/**
	 * Recreated on every onCreateView; jsonApiCall always uses the current instance.
	 */
	OkHttpClient client;
	View rootView;
	private TextView netStatus;
	private GridView gridView;
	private ProgressDialog progressDialog;
	ViewGroup myContainer;
	LayoutInflater myInflater;
	/**
	 * Lives as long as the fragment instance, not the view, so a non-empty list lets a recreated
	 * view rebind without a network call. It is also the list handed to the slideshow, so grid
	 * positions and slideshow positions agree.
	 */
	ArrayList<String> urls;
	SwipeRefreshLayout pullToRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		myContainer = container;
		myInflater = inflater;
		rootView = inflater.inflate(R.layout.maingridviewforpics, container, false);
		netStatus = rootView.findViewById(R.id.textView);
		pullToRefreshLayout = rootView.findViewById(R.id.refreshLayout);
		gridView = rootView.findViewById(R.id.gridView);

		// A dialog left from an earlier view is dismissed before the field is replaced, so it is
		// not left on screen with no reference to it.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Connecting to the server...");
		progressDialog.setCancelable(false);

		// Created only once per fragment instance, so contents kept from an earlier fetch survive
		// and skip the fetch below.
		if (urls == null)
		{
			urls = new ArrayList<String>();
		}

		client = new OkHttpClient();

		if (isConnected())
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			// An empty list means no fetch has succeeded yet or the list was cleared while
			// offline. The dialog shown here is dismissed by onFailure or onResponse.
			if (urls.size() == 0)
			{
				progressDialog.show();
				jsonApiCall();
			}
			else
			{
				netStatus.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new GridViewAdapter(getActivity(), R.layout.layout_gridview, urls));

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)

					{
						Intent newIntent = new Intent(getActivity(), SlideShowBigImageActivity.class);
						newIntent.putExtra("position", position);
						newIntent.putExtra("TITLE_NAME", "Unbelievable");
						// The whole list plus the tapped index is passed, so the slideshow can
						// start at the picture that was tapped.
						newIntent.putStringArrayListExtra("urls", urls);
						startActivity(newIntent);
					}
				});
			}
		}
		else
		{
			// Clearing here forces a fresh fetch the next time the view is created while
			// connected.
			urls.clear();
			Log.i("DPAPP", "Not connected");
			netStatus.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}

		pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (isConnected())
				{
					// A new empty list: the grid keeps the list it shows until onResponse hands it
					// the fetched one.
					urls = new ArrayList<String>();
					// A refresh shows no dialog; the swipe spinner is the only indicator, and the
					// callbacks stop it.
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					jsonApiCall();
				}
				else
				{
					urls.clear();
					// No request is made on this path, so nothing else would stop the spinner.
					if (pullToRefreshLayout.isRefreshing())
					{
						pullToRefreshLayout.setRefreshing(false);
					}
					Log.i("DPAPP", "Not connected");
					netStatus.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}
			}
		});

		getActivity().setTitle("Unbelievable DPs");
		return rootView;
	}

	private void jsonApiCall()
	{
		try
		{
			final Request request = new Request.Builder().url("http://pics-server.example/").build();
			// enqueue returns at once. The callbacks run on an OkHttp worker thread, which is why
			// view changes below go through post or runOnUiThread.
			client.newCall(request).enqueue(new Callback()
			{
				@Override
				public void onFailure(final Request request, IOException e)
				{
					Log.e("DPAPP", "FAILED " + e.getMessage());
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					if (pullToRefreshLayout.isRefreshing())
					{
						// Posted to the layout's own message queue so setRefreshing runs on the UI
						// thread.
						pullToRefreshLayout.post(new Runnable()
						{
							@Override
							public void run()
							{
								pullToRefreshLayout.setRefreshing(false);
							}
						});
					}
					// The fragment may be detached by the time the callback runs; getActivity then
					// returns null and the error text is skipped.
					final Activity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							netStatus.setText("Server Connection Failed.\nServer is busy or it is being upgraded.\nPlease try later.\nWorking Internet connection is required.");
							netStatus.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
							Toast.makeText(activity.getApplicationContext(), "Server Connection Failed, Please try later", Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onResponse(final Response response) throws IOException
				{


						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}

						if (pullToRefreshLayout.isRefreshing())
						{
							pullToRefreshLayout.post(new Runnable()
							{
								@Override
								public void run()
								{
									pullToRefreshLayout.setRefreshing(false);
								}
							});
						}
						// The body is read whole. An empty body is only logged and leaves the grid
						// as it was.
						String jsonResponse = response.body().string();

						if (!jsonResponse.equals(""))
						{
							try
							{
								// Filled in a local list so the shown list is not touched off the
								// UI thread; it is swapped in on the UI thread below.
								final ArrayList<String> newUrls = new ArrayList<String>();
								JSONObject response_jsonObject = new JSONObject(jsonResponse);
								// Expected shape: {"response":{"images":[{"file":"a.jpg"}, ...]}}.
								// Each file name is appended to the images base path. A missing
								// key throws, and the catch below leaves the screen unchanged.
								JSONArray images_jsonArray = response_jsonObject.getJSONObject("response").getJSONArray("images");

								for (int i = 0; i < images_jsonArray.length(); i++)
								{
									String url = "http://pics-server.example/images/" + images_jsonArray.getJSONObject(i).getString("file");
									newUrls.add(url);
								}

								// Shuffle the list by swapping each item with a random position
								int size = newUrls.size();
								Random generator = new Random();
								for (int i = 0; i < size; i++)
								{
									// Example with size 3: at i=0 the draw is in 0..2, and a draw
									// equal to i leaves the item in place. With size 0 the loop
									// never runs, so nextInt is never called with 0, which would
									// throw.
									int randomPosition = generator.nextInt(size);
									String prevItem = newUrls.get(i);
									String rndmItem = newUrls.get(randomPosition);
									newUrls.set(i, rndmItem);
									newUrls.set(randomPosition, prevItem);
								}

								final Activity activity = getActivity();
								if (activity == null)
									return;
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Assigned on the UI thread, so the click listener reads
										// the same list the adapter was given.
										urls = newUrls;
										netStatus.setVisibility(View.GONE);
										gridView.setVisibility(View.VISIBLE);
										gridView.setAdapter(new GridViewAdapter(activity, R.layout.layout_gridview, urls));
										gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
										{
											@Override
											public void onItemClick(AdapterView<?> parent, View view, final int position, long id)

											{
												Intent newIntent = new Intent(getActivity(), SlideShowBigImageActivity.class);
												newIntent.putExtra("position", position);
												newIntent.putExtra("TITLE_NAME", "Unbelievable");
												// Reads the urls field at click time, which is the
												// list set when this listener was installed unless a
												// later refresh replaced it.
												newIntent.putStringArrayListExtra("urls", urls);
												startActivity(newIntent);
											}
										});

									}
								});

							}
							catch (Exception exception)
							{
								exception.printStackTrace();
							}
						}
						else
						{
							// Reached when the server answered with an empty body.
							Log.i("DPAPP", "Internt is connected but not working");
						}

				}
			});
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns true if any network reported by getAllNetworkInfo is CONNECTED, not only the active
	 * one. Returns false when the manager or the array is null. It calls getActivity, so it works
	 * only while the fragment is attached.
	 */
	public Boolean isConnected()
	{
		ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null)
		{
			NetworkInfo[] info = conMgr.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

}
