/*
 * Gives typed access to the views of the food_and_bev_billing_info_fragment layout. Both inflate
 * overloads build the view tree from that layout and pass its root to bind. bind looks up nine
 * child views by id one after another, stops at the first one that is absent, and throws with that
 * view's resource name. bind is the only caller of the private constructor, so any instance holds
 * all nine views and the root, each in a final field. The fields point into the tree that getRoot
 * returns.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class FoodAndBevBillingInfoFragmentBinding implements ViewBinding {
    /**
     * Private and returned by getRoot. bind casts the given root to ConstraintLayout, so the
     * layout's top element must be one, or bind throws ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ScrollView foodAndBevBillingScrollView;

    @NonNull
    public final Button foodAndBevSubmitOrderButton;

    @NonNull
    public final ConstraintLayout foodAndBevSubmitOrderLayout;

    @NonNull
    public final View grayBackground;

    /**
     * Group is a ConstraintLayout helper: changing its visibility changes that of every view it
     * references in the layout.
     */
    @NonNull
    public final Group loadingContainer;

    @NonNull
    public final ProgressBar progressBar2;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final TextView textViewCartAmount;

    @NonNull
    public final View view;

    /**
     * Private, so the only way in is through bind, after every lookup has returned a view.
     */
    private FoodAndBevBillingInfoFragmentBinding(@NonNull ConstraintLayout rootView,
                                                 @NonNull ScrollView foodAndBevBillingScrollView,
                                                 @NonNull Button foodAndBevSubmitOrderButton,
                                                 @NonNull ConstraintLayout foodAndBevSubmitOrderLayout,
                                                 @NonNull View grayBackground, @NonNull Group loadingContainer,
                                                 @NonNull ProgressBar progressBar2, @NonNull TextView progressText,
                                                 @NonNull TextView textViewCartAmount, @NonNull View view) {
        this.rootView = rootView;
        this.foodAndBevBillingScrollView = foodAndBevBillingScrollView;
        this.foodAndBevSubmitOrderButton = foodAndBevSubmitOrderButton;
        this.foodAndBevSubmitOrderLayout = foodAndBevSubmitOrderLayout;
        this.grayBackground = grayBackground;
        this.loadingContainer = loadingContainer;
        this.progressBar2 = progressBar2;
        this.progressText = progressText;
        this.textViewCartAmount = textViewCartAmount;
        this.view = view;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the layout root's layout_ attributes are not turned into
     * LayoutParams here.
     */
    @NonNull
    public static FoodAndBevBillingInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FoodAndBevBillingInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. A non-null parent still supplies LayoutParams, and
        // attaching by hand below keeps the returned view the inflated root. With true,
        // LayoutInflater would return the parent, and bind would search the wrong tree.
        View root = inflater.inflate(R.layout.food_and_bev_billing_info_fragment, parent, false);
        // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FoodAndBevBillingInfoFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Each id is set just before its lookup, so after a break it names the view that was
            // not found. With both the scroll view and the button absent, only the scroll view is
            // reported.
            id = R.id.food_and_bev_billing_scroll_view;
            ScrollView foodAndBevBillingScrollView = ViewBindings.findChildViewById(rootView, id);
            if (foodAndBevBillingScrollView == null) {
                break missingId;
            }

            id = R.id.food_and_bev_submit_order_button;
            Button foodAndBevSubmitOrderButton = ViewBindings.findChildViewById(rootView, id);
            if (foodAndBevSubmitOrderButton == null) {
                break missingId;
            }

            id = R.id.food_and_bev_submit_order_layout;
            ConstraintLayout foodAndBevSubmitOrderLayout = ViewBindings.findChildViewById(rootView, id);
            if (foodAndBevSubmitOrderLayout == null) {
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

            id = R.id.progressBar2;
            ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar2 == null) {
                break missingId;
            }

            id = R.id.progress_text;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            id = R.id.textViewCartAmount;
            TextView textViewCartAmount = ViewBindings.findChildViewById(rootView, id);
            if (textViewCartAmount == null) {
                break missingId;
            }

            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            // Reached only when all nine lookups returned a view.
            return new FoodAndBevBillingInfoFragmentBinding((ConstraintLayout) rootView,
                    foodAndBevBillingScrollView, foodAndBevSubmitOrderButton, foodAndBevSubmitOrderLayout,
                    grayBackground, loadingContainer, progressBar2, progressText, textViewCartAmount, view);
        }
        // Runs only after a break. getResourceName turns the int into a name of the form
        // package:id/entry, so an absent submit button gives a message ending in
        // id/food_and_bev_submit_order_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
