package biz.te2.seasonpasses.custom.interfaces;

/** A fragment that may handle a back press before its host does. */
public interface BackPressFragment {
    /** True when the fragment handled the back press. */
    boolean doBack();
}
