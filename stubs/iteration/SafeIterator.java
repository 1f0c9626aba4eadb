// Stand-in for iteration.SafeIterator of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Walks a copy of a list: nextElement is the element advance() moves past.
package iteration;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class SafeIterator<T> implements Iterator<T> {

    private final List<T> items;
    private int index;
    public T nextElement;

    SafeIterator(List<T> items) {
        this.items = items;
        nextElement = items.isEmpty() ? null : items.get(0);
    }

    @Override
    public boolean hasNext() {
        return index < items.size();
    }

    public void advance() {
        index++;
        nextElement = index < items.size() ? items.get(index) : null;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T element = nextElement;
        advance();
        return element;
    }
}
