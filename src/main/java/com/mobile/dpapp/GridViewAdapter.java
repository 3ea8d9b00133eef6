/*
 * Supplies the grid's cells, one per URL in the list it is given. getView inflates a new cell,
 * sets its height to the cell width, and loadImageWithoutCaption has Picasso load that URL into an
 * ImageView placed in the cell's LinearLayout. Cell size comes from MainActivity.metrics, which
 * must be set before an adapter is built.
 */
package com.mobile.dpapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	private Context context;
	private int layoutId;
	private ArrayList<String> urls;
	/**
	 * Holds the container of the cell most recently inflated. getView sets it just before
	 * loadImageWithoutCaption reads it, so those two steps must stay in that order.
	 */
	private LinearLayout linearLayout;
	private int cellWidth;
	private float textSize;

	public GridViewAdapter(Context context, int layoutId, ArrayList<String> urls)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.layoutId = layoutId;
		this.urls = urls;
		// Example: a screen width of 1080 px gives 1080 / 2.05 = 526.8, cast to 526.
		cellWidth = (int) (getScreenWidth(context) / 2.05);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
	}

	@Override
	public int getCount()
	{
		return urls.size();
	}

	@Override
	public Object getItem(int position)
	{
		return urls.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new cell is inflated on every call and convertView is not reused.
		View view = inflater.inflate(R.layout.layout_gridview, null);
		linearLayout = view.findViewById(R.id.linearLayout);

		try
		{
			loadImageWithoutCaption(position);
			// The cell spans its column's width, and its height equals cellWidth.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellWidth);
			view.setLayoutParams(params);
		}
		catch (Exception e)
		{

		}
		return view;
	}

	private void loadImageWithoutCaption(int position)
	{
		ImageView pic = new ImageView(context);
		try
		{
			Picasso.with(context)
					.load(urls.get(position))
					.resize(cellWidth, cellWidth - 5)
					.centerCrop()
					.placeholder(R.drawable.placeholder)
					.error(R.drawable.placeholder)
					.into(pic);
			linearLayout.removeAllViews();
			linearLayout.addView(pic);
		}
		catch (Exception e)
		{
		}
	}

	private int getScreenWidth(Context context)
	{
		return MainActivity.metrics.widthPixels;
	}
}
