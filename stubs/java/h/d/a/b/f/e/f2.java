// Stand-in for a library's internal supplier type, which no served package has under this name;
// written from AppState.wrapSerializable, its only caller.
package h.d.a.b.f.e;

public interface f2<T> {
    T get();
}
