// Stand-in for a library's internal serializable supplier wrapper, which no served package has
// under this name; written from AppState.wrapSerializable, its only caller.
package h.d.a.b.f.e;

import java.io.Serializable;

public class h2<T> implements f2<T>, Serializable {
    public final f2<T> delegate;

    public h2(f2<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        return delegate.get();
    }
}
