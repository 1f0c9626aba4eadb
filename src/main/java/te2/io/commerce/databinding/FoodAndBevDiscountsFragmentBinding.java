/*
 * Gives typed access to five child views of the food_and_bev_discounts_fragment layout: a scroll
 * view, a background view, a loading Group, a progress bar and a progress text. The inflate
 * overloads produce the tree and hand its root to bind. bind looks each view up by id in turn and
 * throws with the resource name of the first absent one. The private constructor is reached only
 * once all five exist, so every field of an instance is set.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import te2.io.commerce.R;

public final class FoodAndBevDiscountsFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the id food_and_bev_billing_scroll_view, so this layout must declare a
     * ScrollView under that id.
     */
    @NonNull
    public final ScrollView foodAndBevBillingScrollView;

    @NonNull
    public final View grayBackground;

    @NonNull
    public final Group loadingContainer;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView progressText;

    private FoodAndBevDiscountsFragmentBinding(@NonNull ConstraintLayout rootView,
                                               @NonNull ScrollView foodAndBevBillingScrollView,
                                               @NonNull View grayBackground, @NonNull Group loadingContainer,
                                               @NonNull ProgressBar progressBar, @NonNull TextView progressText) {
        this.rootView = rootView;
        this.foodAndBevBillingScrollView = foodAndBevBillingScrollView;
        this.grayBackground = grayBackground;
        this.loadingContainer = loadingContainer;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FoodAndBevDiscountsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FoodAndBevDiscountsFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the inflated root as the returned view; attaching with true
        // would hand bind the parent instead. A true attachToParent with a null parent makes the
        // next line throw NullPointerException.
        View root = inflater.inflate(R.layout.food_and_bev_discounts_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FoodAndBevDiscountsFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Lookups run in this order and the first absent view ends the search. If
            // grayBackground and progress_text are both missing, only grayBackground appears in
            // the message.
            id = R.id.food_and_bev_billing_scroll_view;
            ScrollView foodAndBevBillingScrollView = ViewBindings.findChildViewById(rootView, id);
            if (foodAndBevBillingScrollView == null) {
                break missingId;
            }

            id = R.id.grayBackground;
            View grayBackground = ViewBindings.findChildViewById(rootView, id);
            if (grayBackground == null) {
                break missingId;
            }

            id = R.id.loading_container;
            Group loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progress_text;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            // Also throws ClassCastException when rootView is not a ConstraintLayout.
            return new FoodAndBevDiscountsFragmentBinding((ConstraintLayout) rootView, foodAndBevBillingScrollView,
                    grayBackground, loadingContainer, progressBar, progressText);
        }
        // Reached only after a break. getResourceName gives a package:id/entry name for the stored
        // id, which the message then carries.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
