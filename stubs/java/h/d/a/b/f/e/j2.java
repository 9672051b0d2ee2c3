// Stand-in for a library's internal supplier wrapper, which no served package has under this
// name; written from AppState.wrapSerializable, its only caller.
package h.d.a.b.f.e;

public class j2<T> implements f2<T> {
    public final f2<T> delegate;

    public j2(f2<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        return delegate.get();
    }
}
