// Library replacement for PromiseX (com.promisex), not the library itself: a callback kept for later;
// then(value) hands the value to it.
package com.promisex;

public class PromiseX<T> {
    public interface Cb<T> {
        void call(T value);
    }

    private final Cb<T> cb;

    private PromiseX(Cb<T> cb) {
        this.cb = cb;
    }

    public static <T> PromiseX<T> when(Cb<T> cb) {
        return new PromiseX<>(cb);
    }

    public void then(T value) {
        cb.call(value);
    }
}
