// Stand-in for the listener list of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Listeners may be added or removed while it is being iterated: each iteration walks a copy.
package iteration;

import java.util.ArrayList;
import java.util.List;

public class SafeList<T> implements Iterable<T> {

    private final List<T> items = new ArrayList<>();

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized void remove(T item) {
        items.remove(item);
    }

    @Override
    public synchronized SafeIterator<T> iterator() {
        return new SafeIterator<>(new ArrayList<>(items));
    }
}
