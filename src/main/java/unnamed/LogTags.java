package unnamed;

/** Prefixes for log lines. */
public class LogTags {
    /** "Class.method" of the code that called the method calling this. */
    public static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "?";
        }
        String className = stack[2].getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + stack[2].getMethodName();
    }
}
