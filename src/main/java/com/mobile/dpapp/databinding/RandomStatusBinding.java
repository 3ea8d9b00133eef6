/*
 * Wraps an inflated random_status layout, whose root is a LinearLayout, and exposes its copy icon,
 * favorite icon and detail text as final fields. Both inflate overloads end in bind, which looks
 * up each child by id, throws a NullPointerException naming the first one that is absent, and
 * otherwise builds the instance through the private constructor.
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

public final class RandomStatusBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imageViewCopy;

    @NonNull
    public final ImageView imageViewFavoriteRandom;

    /**
     * Same object as rootView: bind assigns the root itself here rather than looking up a child.
     */
    @NonNull
    public final LinearLayout layoutTrickdetail;

    @NonNull
    public final TextView textViewTrickDetailRandom;

    private RandomStatusBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewCopy,
            @NonNull ImageView imageViewFavoriteRandom, @NonNull LinearLayout layoutTrickdetail,
            @NonNull TextView textViewTrickDetailRandom) {
        this.rootView = rootView;
        this.imageViewCopy = imageViewCopy;
        this.imageViewFavoriteRandom = imageViewFavoriteRandom;
        this.layoutTrickdetail = layoutTrickdetail;
        this.textViewTrickDetailRandom = textViewTrickDetailRandom;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RandomStatusBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RandomStatusBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout root that bind needs, not parent;
        // attaching happens afterwards and then needs a non-null parent.
        View root = inflater.inflate(R.layout.random_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RandomStatusBinding bind(@NonNull View rootView) {
        // id holds the view currently looked up, so a missing one can be named in the error.
        int id;
        // Lookups run as imageViewCopy, imageViewFavoriteRandom, textViewTrickDetailRandom, and a
        // null breaks out, so only the first missing id is reported.
        missingId: {
            id = R.id.imageViewCopy;
            ImageView imageViewCopy = rootView.findViewById(id);
            if (imageViewCopy == null) {
                break missingId;
            }

            id = R.id.imageViewFavoriteRandom;
            ImageView imageViewFavoriteRandom = rootView.findViewById(id);
            if (imageViewFavoriteRandom == null) {
                break missingId;
            }

            // A root that is not a LinearLayout fails here with ClassCastException, before the
            // text lookup.
            LinearLayout layoutTrickdetail = (LinearLayout) rootView;

            id = R.id.textViewTrickDetailRandom;
            TextView textViewTrickDetailRandom = rootView.findViewById(id);
            if (textViewTrickDetailRandom == null) {
                break missingId;
            }

            return new RandomStatusBinding((LinearLayout) rootView, imageViewCopy,
                    imageViewFavoriteRandom, layoutTrickdetail, textViewTrickDetailRandom);
        }
        // For example, if imageViewFavoriteRandom is absent, id still holds
        // R.id.imageViewFavoriteRandom, and the message shows its full package:id/name form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
