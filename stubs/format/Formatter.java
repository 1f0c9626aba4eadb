// Stand-in for format.Formatter of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Finishes a built string with a number and a closing character.
package format;

public final class Formatter {

    private Formatter() {
    }

    public static String format(StringBuilder builder, long value, char end) {
        return builder.append(value).append(end).toString();
    }
}
