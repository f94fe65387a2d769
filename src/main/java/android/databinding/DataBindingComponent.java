package android.databinding;

/**
 * The app's binding component, as the data binding compiler generates it: no binding adapters
 * take a component here, so it has no members.
 */
public interface DataBindingComponent {
}
