package unnamed;

/**
 * The script that typesets formulas in the app's HTML pages. No formula typesetter ships with the
 * app, so pages get none and formulas show as written.
 */
public class MathFormulaHtml {
    public static String getScriptHtml() {
        return "";
    }
}
