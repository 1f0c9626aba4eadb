package com.renvodex.android.te2.user.fragment;

/**
 * The user module's thank-you dialog, injected like every dialog fragment.
 */
public class ThankYouFragment extends BaseDialogFragment {
}
