/*
 * Binds the status_activity_main layout, a ScrollView root holding thirteen required children: two
 * icons, three LinearLayout sections, a TextSwitcher and seven TextViews. inflate builds the view
 * tree from the layout resource and hands its root to bind. bind resolves every child by id in a
 * fixed order and stops at the first absent one, throwing a NullPointerException that names it.
 * Only when all thirteen are found does bind cast the root to ScrollView and pass everything to
 * the private constructor, so each public field refers to a view inside that tree.
 */
package com.mobile.dpapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mobile.dpapp.R;

public final class StatusActivityMainBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
     * ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageView imageViewFavoriteTrending;

    @NonNull
    public final ImageView imageViewNextTrending;

    @NonNull
    public final LinearLayout layoutMainActivity;

    @NonNull
    public final LinearLayout layoutTodayStatus;

    @NonNull
    public final LinearLayout layoutTrendingStatus;

    /**
     * Only the switcher itself is bound here; its child views are not looked up.
     */
    @NonNull
    public final TextSwitcher textSwitcher;

    @NonNull
    public final TextView textViewCategories;

    @NonNull
    public final TextView textViewFactOfDayHeading;

    @NonNull
    public final TextView textViewFactOfTheDayMain;

    @NonNull
    public final TextView textViewFavorites;

    @NonNull
    public final TextView textViewLatestFacts;

    @NonNull
    public final TextView textViewRandomfacts;

    @NonNull
    public final TextView textViewTrendingFactHeading;

    /**
     * Private so instances come only from bind, which has already checked every argument for null
     * before calling it.
     */
    private StatusActivityMainBinding(@NonNull ScrollView rootView,
            @NonNull ImageView imageViewFavoriteTrending, @NonNull ImageView imageViewNextTrending,
            @NonNull LinearLayout layoutMainActivity, @NonNull LinearLayout layoutTodayStatus,
            @NonNull LinearLayout layoutTrendingStatus, @NonNull TextSwitcher textSwitcher,
            @NonNull TextView textViewCategories, @NonNull TextView textViewFactOfDayHeading,
            @NonNull TextView textViewFactOfTheDayMain, @NonNull TextView textViewFavorites,
            @NonNull TextView textViewLatestFacts, @NonNull TextView textViewRandomfacts,
            @NonNull TextView textViewTrendingFactHeading) {
        this.rootView = rootView;
        this.imageViewFavoriteTrending = imageViewFavoriteTrending;
        this.imageViewNextTrending = imageViewNextTrending;
        this.layoutMainActivity = layoutMainActivity;
        this.layoutTodayStatus = layoutTodayStatus;
        this.layoutTrendingStatus = layoutTrendingStatus;
        this.textSwitcher = textSwitcher;
        this.textViewCategories = textViewCategories;
        this.textViewFactOfDayHeading = textViewFactOfDayHeading;
        this.textViewFactOfTheDayMain = textViewFactOfTheDayMain;
        this.textViewFavorites = textViewFavorites;
        this.textViewLatestFacts = textViewLatestFacts;
        this.textViewRandomfacts = textViewRandomfacts;
        this.textViewTrendingFactHeading = textViewTrendingFactHeading;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static StatusActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and stays
        // detached, leaving the caller to add it to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatusActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so inflate returns the layout's own ScrollView rather than
        // parent; parent still supplies layout params, and attaching happens manually below, which
        // requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.status_activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StatusActivityMainBinding bind(@NonNull View rootView) {
        // id holds the view currently looked up, so a missing one can be named in the error.
        int id;
        // Each lookup first stores its id and then breaks out on null; the order runs from
        // imageViewFavoriteTrending to textViewTrendingFactHeading, and the first missing view
        // ends the search, so later ones are never checked.
        missingId: {
            id = R.id.imageViewFavoriteTrending;
            ImageView imageViewFavoriteTrending = rootView.findViewById(id);
            if (imageViewFavoriteTrending == null) {
                break missingId;
            }

            id = R.id.imageViewNextTrending;
            ImageView imageViewNextTrending = rootView.findViewById(id);
            if (imageViewNextTrending == null) {
                break missingId;
            }

            // The three section layouts are children found by id, unlike the layoutTrickdetail
            // fields elsewhere, which are the root itself.
            id = R.id.layoutMainActivity;
            LinearLayout layoutMainActivity = rootView.findViewById(id);
            if (layoutMainActivity == null) {
                break missingId;
            }

            id = R.id.layoutTodayStatus;
            LinearLayout layoutTodayStatus = rootView.findViewById(id);
            if (layoutTodayStatus == null) {
                break missingId;
            }

            id = R.id.layoutTrendingStatus;
            LinearLayout layoutTrendingStatus = rootView.findViewById(id);
            if (layoutTrendingStatus == null) {
                break missingId;
            }

            // findViewById is generic, so its result is assigned straight to TextSwitcher; a view
            // with this id but of another type throws ClassCastException at this assignment
            // instead of NullPointerException.
            id = R.id.textSwitcher;
            TextSwitcher textSwitcher = rootView.findViewById(id);
            if (textSwitcher == null) {
                break missingId;
            }

            id = R.id.textViewCategories;
            TextView textViewCategories = rootView.findViewById(id);
            if (textViewCategories == null) {
                break missingId;
            }

            id = R.id.textViewFactOfDayHeading;
            TextView textViewFactOfDayHeading = rootView.findViewById(id);
            if (textViewFactOfDayHeading == null) {
                break missingId;
            }

            id = R.id.textViewFactOfTheDayMain;
            TextView textViewFactOfTheDayMain = rootView.findViewById(id);
            if (textViewFactOfTheDayMain == null) {
                break missingId;
            }

            id = R.id.textViewFavorites;
            TextView textViewFavorites = rootView.findViewById(id);
            if (textViewFavorites == null) {
                break missingId;
            }

            id = R.id.textViewLatestFacts;
            TextView textViewLatestFacts = rootView.findViewById(id);
            if (textViewLatestFacts == null) {
                break missingId;
            }

            id = R.id.textViewRandomfacts;
            TextView textViewRandomfacts = rootView.findViewById(id);
            if (textViewRandomfacts == null) {
                break missingId;
            }

            id = R.id.textViewTrendingFactHeading;
            TextView textViewTrendingFactHeading = rootView.findViewById(id);
            if (textViewTrendingFactHeading == null) {
                break missingId;
            }

            // The ScrollView cast runs only after all lookups succeed, so a missing child is
            // reported first, and a root of another type only then surfaces as ClassCastException.
            return new StatusActivityMainBinding((ScrollView) rootView, imageViewFavoriteTrending,
                    imageViewNextTrending, layoutMainActivity, layoutTodayStatus,
                    layoutTrendingStatus, textSwitcher, textViewCategories, textViewFactOfDayHeading,
                    textViewFactOfTheDayMain, textViewFavorites, textViewLatestFacts,
                    textViewRandomfacts, textViewTrendingFactHeading);
        }
        // Example: if the first twelve views exist but textViewTrendingFactHeading does not, id
        // still holds R.id.textViewTrendingFactHeading, and the message ends with its
        // package:id/textViewTrendingFactHeading name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat (missingId));
    }
}
