// Stand-in for androidx.databinding.BaseObservable of the data-binding runtime (androidx.databinding
// :databinding-runtime is not served here). Keeps the property-change callbacks.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public class BaseObservable implements Observable {
    private transient List<OnPropertyChangedCallback> callbacks;

    public BaseObservable() {
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            }
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (callbacks != null) {
                callbacks.remove(callback);
            }
        }
    }

    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> copia;
        synchronized (this) {
            if (callbacks == null) {
                return;
            }
            copia = new ArrayList<>(callbacks);
        }
        // Each callback in the snapshot is called, even one that an earlier callback removed
        // during this dispatch; the library's registry skips callbacks removed mid-notification.
        for (OnPropertyChangedCallback cb : copia) {
            cb.onPropertyChanged(this, fieldId);
        }
    }
}
