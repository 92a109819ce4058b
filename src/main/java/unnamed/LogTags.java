package unnamed;

/** Log prefixes. */
public class LogTags {
    /** The class and method that call this one, e.g. "LearnConceptActivity.configureWebView". */
    public static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StackTraceElement frame = stack.length > 1 ? stack[1] : stack[stack.length - 1];
        String className = frame.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + frame.getMethodName();
    }
}
