/*
 * Binds the status_of_day layout, a LinearLayout root with a favorite icon and two TextViews for a
 * date and a detail text. inflate turns the layout resource into a view tree and passes the root
 * to bind. bind finds each child by id, throws a NullPointerException naming the first one
 * missing, and otherwise builds the binding through the private constructor.
 */
package com.mobile.dpapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mobile.dpapp.R;

public final class StatusOfDayBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imageViewFavoriteToday;

    /**
     * Refers to the root itself, so this field and getRoot() return the same LinearLayout.
     */
    @NonNull
    public final LinearLayout layoutTrickdetail;

    @NonNull
    public final TextView textViewStatusOfTheDayDate;

    @NonNull
    public final TextView textViewStatusOfTheDayDetail;

    private StatusOfDayBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView imageViewFavoriteToday, @NonNull LinearLayout layoutTrickdetail,
            @NonNull TextView textViewStatusOfTheDayDate,
            @NonNull TextView textViewStatusOfTheDayDetail) {
        this.rootView = rootView;
        this.imageViewFavoriteToday = imageViewFavoriteToday;
        this.layoutTrickdetail = layoutTrickdetail;
        this.textViewStatusOfTheDayDate = textViewStatusOfTheDayDate;
        this.textViewStatusOfTheDayDetail = textViewStatusOfTheDayDetail;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StatusOfDayBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the caller must place the returned
        // root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatusOfDayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout root, which bind expects; attaching is
        // done afterwards and then needs a non-null parent.
        View root = inflater.inflate(R.layout.status_of_day, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StatusOfDayBinding bind(@NonNull View rootView) {
        // id holds the view currently looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.imageViewFavoriteToday;
            ImageView imageViewFavoriteToday = rootView.findViewById(id);
            if (imageViewFavoriteToday == null) {
                break missingId;
            }

            // There is no lookup for this section: the root is cast instead, so a root of another
            // type throws ClassCastException here, before the date and detail views are checked.
            LinearLayout layoutTrickdetail = (LinearLayout) rootView;

            id = R.id.textViewStatusOfTheDayDate;
            TextView textViewStatusOfTheDayDate = rootView.findViewById(id);
            if (textViewStatusOfTheDayDate == null) {
                break missingId;
            }

            id = R.id.textViewStatusOfTheDayDetail;
            TextView textViewStatusOfTheDayDetail = rootView.findViewById(id);
            if (textViewStatusOfTheDayDetail == null) {
                break missingId;
            }

            return new StatusOfDayBinding((LinearLayout) rootView, imageViewFavoriteToday,
                    layoutTrickdetail, textViewStatusOfTheDayDate, textViewStatusOfTheDayDetail);
        }
        // If only textViewStatusOfTheDayDetail is missing, id was last set to its resource id, so
        // the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
