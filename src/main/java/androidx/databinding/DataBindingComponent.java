package androidx.databinding;

/**
 * The component that the data binding compiler generates for each app from its binding adapters.
 * This app declares none, so it has no getters.
 */
public interface DataBindingComponent {
}
