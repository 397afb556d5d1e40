package android.databinding;

/**
 * Stand-in for the data binding library's ObservableInt (its AAR is served by no registry here;
 * the Observable interface comes from the served baseLibrary): an int holder whose set tells the
 * registered callbacks when the value changes.
 */
public class ObservableInt implements Observable {

    private final java.util.List<OnPropertyChangedCallback> callbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int value;

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            for (OnPropertyChangedCallback callback : callbacks) {
                callback.onPropertyChanged(this, 0);
            }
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
