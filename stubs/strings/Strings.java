// Stand-in for strings.Strings of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Starts string builders.
package strings;

public final class Strings {

    private Strings() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
