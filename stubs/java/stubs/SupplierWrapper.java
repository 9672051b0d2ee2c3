// Stand-in for a library's internal supplier wrapper, which no served package makes public;
// written from AppState.wrapSerializable, its only caller.
package stubs;

import com.google.common.base.Supplier;

public class SupplierWrapper<T> implements Supplier<T> {
    public final Supplier<T> delegate;

    public SupplierWrapper(Supplier<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        return delegate.get();
    }
}
