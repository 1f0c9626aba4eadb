/*
 * Maps a data-bound layout's resource id to a new binding over one inflated root view. Each branch
 * compares the id with one layout and builds that layout's binding from the given component and
 * view. The multi-view overload, the tag lookup and the BR-name lookup return fixed answers (null
 * or 0), so only single-root binding of these four layouts is served here.
 */
package androidx.databinding;

import android.view.View;

import com.renvodex.android.te2.user.R;
import com.renvodex.android.te2.user.databinding.Te2UserActivityForgotPasswordVerificationBinding;
import io.te2.tickets.databinding.FragmentAddManualTicketBindingImpl;
import io.te2.tickets.databinding.FragmentAddManualTicketLegacyBindingImpl;
import io.te2.tickets.databinding.FragmentValidateTicketBindingImpl;

/**
 * The app's data binding mapper (written by the data binding compiler at an app build): which
 * binding class each data-bound layout gets.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    if (layoutId == R.layout.te2_user_activity_forgot_password_verification) {
      return new Te2UserActivityForgotPasswordVerificationBinding(bindingComponent, view);
    }
    if (layoutId == R.layout.fragment_add_manual_ticket) {
      return new FragmentAddManualTicketBindingImpl(bindingComponent, view);
    }
    if (layoutId == R.layout.fragment_add_manual_ticket_legacy) {
      return new FragmentAddManualTicketLegacyBindingImpl(bindingComponent, view);
    }
    if (layoutId == R.layout.fragment_validate_ticket) {
      return new FragmentValidateTicketBindingImpl(bindingComponent, view);
    }
    // Any other layout id, including 0, falls through to here and gets no binding.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    return null;
  }
}
