package android.databinding;

/**
 * Stand-in for the data binding library's DataBindingComponent (its AAR is served by no registry
 * here): the marker type mappers receive.
 */
public interface DataBindingComponent {
}
