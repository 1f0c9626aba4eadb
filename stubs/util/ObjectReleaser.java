// Stand-in for util.ObjectReleaser of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Listeners are held weakly: release gives the object behind a reference (null once collected), or
// the object itself.
package util;

import java.lang.ref.Reference;

public final class ObjectReleaser {

    private ObjectReleaser() {
    }

    public static Object release(Object object) {
        return object instanceof Reference ? ((Reference<?>) object).get() : object;
    }
}
