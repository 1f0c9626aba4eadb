/*
 * Gives typed access to the twenty child views of the food_and_bev_checkin_order_complete layout,
 * a mix of image, text, button, layout, group and progress views. Either inflate overload builds
 * the tree and passes its root to bind, and bind can also be called directly on a tree that
 * already exists. bind resolves each child by id in a fixed order, stops at the first missing one
 * and throws with its resource name. Only after all twenty are found does it call the private
 * constructor, so no instance carries a partial set.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import te2.io.commerce.R;

public final class FoodAndBevCheckinOrderCompleteBinding implements ViewBinding {
    /**
     * The cast in bind decides this type. A root element of any other class makes bind throw
     * ClassCastException instead of the missing-view error.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView checkedImageView;

    @NonNull
    public final ConstraintLayout completeOrderDeliverLayout;

    @NonNull
    public final ConstraintLayout completeOrderLayout;

    @NonNull
    public final View grayBackground;

    @NonNull
    public final TextView labelOrderNumberTv;

    /**
     * Group is a ConstraintLayout helper; its visibility is applied to every view it references.
     */
    @NonNull
    public final Group loadingContainer;

    @NonNull
    public final Button nextStepsCheckInCtaButton;

    @NonNull
    public final TextView nextStepsDisclaimerLabel;

    @NonNull
    public final ImageView nextStepsFirstIcon;

    @NonNull
    public final TextView nextStepsFirstTextView;

    @NonNull
    public final TextView nextStepsGetDirections;

    @NonNull
    public final ImageView nextStepsSecondIcon;

    @NonNull
    public final TextView nextStepsSecondTextView;

    @NonNull
    public final ImageView orderCompleteCheckInIv;

    @NonNull
    public final TextView orderCompleteCheckInTv;

    @NonNull
    public final TextView orderNumberTextView;

    @NonNull
    public final TextView orderPendingNextSteps;

    @NonNull
    public final ProgressBar progressBar2;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final View view2;

    /**
     * Arguments are positional and nine of them are TextViews. A swap between two of them in bind
     * would still compile and leave fields pointing at the wrong views, so the order here must
     * match the call in bind.
     */
    private FoodAndBevCheckinOrderCompleteBinding(@NonNull ConstraintLayout rootView,
                                                  @NonNull ImageView checkedImageView,
                                                  @NonNull ConstraintLayout completeOrderDeliverLayout,
                                                  @NonNull ConstraintLayout completeOrderLayout,
                                                  @NonNull View grayBackground, @NonNull TextView labelOrderNumberTv,
                                                  @NonNull Group loadingContainer,
                                                  @NonNull Button nextStepsCheckInCtaButton,
                                                  @NonNull TextView nextStepsDisclaimerLabel,
                                                  @NonNull ImageView nextStepsFirstIcon,
                                                  @NonNull TextView nextStepsFirstTextView,
                                                  @NonNull TextView nextStepsGetDirections,
                                                  @NonNull ImageView nextStepsSecondIcon,
                                                  @NonNull TextView nextStepsSecondTextView,
                                                  @NonNull ImageView orderCompleteCheckInIv,
                                                  @NonNull TextView orderCompleteCheckInTv,
                                                  @NonNull TextView orderNumberTextView,
                                                  @NonNull TextView orderPendingNextSteps,
                                                  @NonNull ProgressBar progressBar2, @NonNull TextView progressText,
                                                  @NonNull View view2) {
        this.rootView = rootView;
        this.checkedImageView = checkedImageView;
        this.completeOrderDeliverLayout = completeOrderDeliverLayout;
        this.completeOrderLayout = completeOrderLayout;
        this.grayBackground = grayBackground;
        this.labelOrderNumberTv = labelOrderNumberTv;
        this.loadingContainer = loadingContainer;
        this.nextStepsCheckInCtaButton = nextStepsCheckInCtaButton;
        this.nextStepsDisclaimerLabel = nextStepsDisclaimerLabel;
        this.nextStepsFirstIcon = nextStepsFirstIcon;
        this.nextStepsFirstTextView = nextStepsFirstTextView;
        this.nextStepsGetDirections = nextStepsGetDirections;
        this.nextStepsSecondIcon = nextStepsSecondIcon;
        this.nextStepsSecondTextView = nextStepsSecondTextView;
        this.orderCompleteCheckInIv = orderCompleteCheckInIv;
        this.orderCompleteCheckInTv = orderCompleteCheckInTv;
        this.orderNumberTextView = orderNumberTextView;
        this.orderPendingNextSteps = orderPendingNextSteps;
        this.progressBar2 = progressBar2;
        this.progressText = progressText;
        this.view2 = view2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FoodAndBevCheckinOrderCompleteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FoodAndBevCheckinOrderCompleteBinding inflate(@NonNull LayoutInflater inflater,
                                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false. A given parent still supplies LayoutParams, whereas with true
        // LayoutInflater would return the parent, and bind would get the parent instead of this
        // layout's root.
        View root = inflater.inflate(R.layout.food_and_bev_checkin_order_complete, parent, false);
        // If attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException. The root is added only after inflation, as the last child of
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FoodAndBevCheckinOrderCompleteBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // findChildViewById returns its result unchecked as the declared type. A view of
            // another class under this id throws ClassCastException on this assignment rather than
            // reaching the null check.
            id = R.id.checked_image_view;
            ImageView checkedImageView = ViewBindings.findChildViewById(rootView, id);
            if (checkedImageView == null) {
                break missingId;
            }

            // Both layouts are fetched as ConstraintLayout, so each id must belong to a
            // ConstraintLayout or a subclass, not just to some view.
            id = R.id.complete_order_deliver_layout;
            ConstraintLayout completeOrderDeliverLayout = ViewBindings.findChildViewById(rootView, id);
            if (completeOrderDeliverLayout == null) {
                break missingId;
            }

            id = R.id.complete_order_layout;
            ConstraintLayout completeOrderLayout = ViewBindings.findChildViewById(rootView, id);
            if (completeOrderLayout == null) {
                break missingId;
            }

            id = R.id.grayBackground;
            View grayBackground = ViewBindings.findChildViewById(rootView, id);
            if (grayBackground == null) {
                break missingId;
            }

            id = R.id.label_order_number_tv;
            TextView labelOrderNumberTv = ViewBindings.findChildViewById(rootView, id);
            if (labelOrderNumberTv == null) {
                break missingId;
            }

            id = R.id.loading_container;
            Group loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) {
                break missingId;
            }

            // If checked_image_view and the other earlier views are present but
            // next_steps_check_in_cta_button is absent, id holds the button's id when the break
            // runs. The message then names the button, whatever state the later views are in.
            id = R.id.next_steps_check_in_cta_button;
            Button nextStepsCheckInCtaButton = ViewBindings.findChildViewById(rootView, id);
            if (nextStepsCheckInCtaButton == null) {
                break missingId;
            }

            id = R.id.next_steps_disclaimer_label;
            TextView nextStepsDisclaimerLabel = ViewBindings.findChildViewById(rootView, id);
            if (nextStepsDisclaimerLabel == null) {
                break missingId;
            }

            id = R.id.next_steps_first_icon;
            ImageView nextStepsFirstIcon = ViewBindings.findChildViewById(rootView, id);
            if (nextStepsFirstIcon == null) {
                break missingId;
            }

            id = R.id.next_steps_first_text_view;
            TextView nextStepsFirstTextView = ViewBindings.findChildViewById(rootView, id);
            if (nextStepsFirstTextView == null) {
                break missingId;
            }

            id = R.id.next_steps_get_directions;
            TextView nextStepsGetDirections = ViewBindings.findChildViewById(rootView, id);
            if (nextStepsGetDirections == null) {
                break missingId;
            }

            id = R.id.next_steps_second_icon;
            ImageView nextStepsSecondIcon = ViewBindings.findChildViewById(rootView, id);
            if (nextStepsSecondIcon == null) {
                break missingId;
            }

            id = R.id.next_steps_second_text_view;
            TextView nextStepsSecondTextView = ViewBindings.findChildViewById(rootView, id);
            if (nextStepsSecondTextView == null) {
                break missingId;
            }

            id = R.id.order_complete_check_in_iv;
            ImageView orderCompleteCheckInIv = ViewBindings.findChildViewById(rootView, id);
            if (orderCompleteCheckInIv == null) {
                break missingId;
            }

            id = R.id.order_complete_check_in_tv;
            TextView orderCompleteCheckInTv = ViewBindings.findChildViewById(rootView, id);
            if (orderCompleteCheckInTv == null) {
                break missingId;
            }

            id = R.id.order_number_text_view;
            TextView orderNumberTextView = ViewBindings.findChildViewById(rootView, id);
            if (orderNumberTextView == null) {
                break missingId;
            }

            id = R.id.order_pending_next_steps;
            TextView orderPendingNextSteps = ViewBindings.findChildViewById(rootView, id);
            if (orderPendingNextSteps == null) {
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

            // The last required view; once it is found, control falls through to the constructor
            // call.
            id = R.id.view2;
            View view2 = ViewBindings.findChildViewById(rootView, id);
            if (view2 == null) {
                break missingId;
            }

            // Argument order mirrors the constructor's parameter list one for one. rootView is
            // cast only here, after every child has been found.
            return new FoodAndBevCheckinOrderCompleteBinding((ConstraintLayout) rootView, checkedImageView,
                    completeOrderDeliverLayout, completeOrderLayout, grayBackground, labelOrderNumberTv,
                    loadingContainer, nextStepsCheckInCtaButton, nextStepsDisclaimerLabel, nextStepsFirstIcon,
                    nextStepsFirstTextView, nextStepsGetDirections, nextStepsSecondIcon, nextStepsSecondTextView,
                    orderCompleteCheckInIv, orderCompleteCheckInTv, orderNumberTextView, orderPendingNextSteps,
                    progressBar2, progressText, view2);
        }
        // Runs only after a break, since the block otherwise returns. The int id becomes a
        // package:id/entry name, for example one ending in id/view2 when only the last view is
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        // On a missing view bind throws rather than returning null, so a returned binding always
        // has every field set.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
