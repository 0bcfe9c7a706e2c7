package pl.charmas.android.reactivelocation;

import com.google.android.gms.location.places.DataBuffer;

import rx.Observable;

/** Stand-in for android-reactive-location (not served): a buffer's items as an observable. */
public final class DataBufferObservable {
    private DataBufferObservable() {
    }

    public static <T> Observable<T> from(DataBuffer<T> buffer) {
        return Observable.from(buffer);
    }
}
