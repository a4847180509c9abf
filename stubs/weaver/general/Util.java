package weaver.general;

/**
 * Stand-in for the host platform's general helper: the two conversions the project calls.
 */
public class Util {

    public static String null2String(Object value) {
        return value == null ? "" : value.toString();
    }

    /** "480" and "480.0" both give 480; a value that is no number gives -1. */
    public static int getIntValue(String value) {
        try {
            return Double.valueOf(value.trim()).intValue();
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
