package androidx.databinding;

/**
 * The app's binding component (written by the data binding compiler at an app build); the app
 * declares no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
