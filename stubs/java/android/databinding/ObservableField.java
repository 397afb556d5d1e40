package android.databinding;

/**
 * Stand-in for the data binding library's ObservableField (its AAR is served by no registry
 * here): a value holder whose set tells the registered callbacks when the value changes.
 */
public class ObservableField<T> {

    /** Told the property id (0: the whole object) after a change. */
    public interface OnChangedCallback {
        void onPropertyChanged(ObservableField<?> sender, int propertyId);
    }

    private final java.util.List<OnChangedCallback> callbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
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
            for (OnChangedCallback callback : callbacks) {
                callback.onPropertyChanged(this, 0);
            }
        }
    }

    public void addOnChangedCallback(OnChangedCallback callback) {
        callbacks.add(callback);
    }

    public void removeOnChangedCallback(OnChangedCallback callback) {
        callbacks.remove(callback);
    }
}
