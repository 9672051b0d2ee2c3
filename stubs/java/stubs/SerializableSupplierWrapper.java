// Stand-in for a library's internal serializable supplier wrapper, which no served package makes
// public; written from AppState.wrapSerializable, its only caller.
package stubs;

import com.google.common.base.Supplier;

import java.io.Serializable;

public class SerializableSupplierWrapper<T> implements Supplier<T>, Serializable {
    public final Supplier<T> delegate;

    public SerializableSupplierWrapper(Supplier<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        return delegate.get();
    }
}
