package android.databinding;

/**
 * Stand-in for the data binding library's ObservableField (its AAR is served by no registry
 * here; the Observable interface comes from the served baseLibrary): a value holder whose set
 * tells the registered callbacks when the value changes.
 */
public class ObservableField<T> implements Observable {

    private final java.util.List<OnPropertyChangedCallback> callbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            for (OnPropertyChangedCallback callback : callbacks) {
                callback.onPropertyChanged(this, 0);
            }
        }
    }

    /** Tells the registered callbacks again, though the value stayed. */
    public void notifyChange() {
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, 0);
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }
}
