package unnamed;

import android.content.Context;

import com.obvono.learningtools.mcat.R;

/**
 * Builds the question pages the app shows in WebViews: the question with its answer choices, the
 * page head and the styles the question cards share. A tap on a choice calls the page's "Android"
 * object with the choice's place, counted from 1; the loaded page reports itself the same way.
 */
public class HtmlRenderer {
    /** The page script: reports the loaded page and the picked answer to the app. */
    private static final String QUESTION_SCRIPT = "<script type=\"text/javascript\">\n"
            + "  function answerSelected(index) {\n"
            + "    Android.answerSelected(index);\n"
            + "  }\n"
            + "  document.addEventListener('DOMContentLoaded', function() {\n"
            + "    Android.pageLoaded();\n"
            + "  });\n"
            + "</script>\n";

    /**
     * The whole page of the question (without its doctype): the text around it and its choices, each
     * with its letter, the selected one (if any) marked.
     */
    public static String buildQuestionHtml(Context context, Question question, Answer selected) {
        StringBuilder body = new StringBuilder();
        body.append(String.format("<style type=\"text/css\">%s</style>", getStyles(context)));
        body.append("<div class=\"main\"><div class=\"example\">");
        body.append("<div class=\"box question\">");
        body.append(question.getPreText() == null ? "" : question.getPreText());
        body.append(question.getText() == null ? "" : question.getText());
        body.append(question.getPostText() == null ? "" : question.getPostText());
        body.append("</div>");
        body.append("<div class=\"box answers\">");
        for (int i = 0; i < question.getAnswers().size(); i++) {
            Answer answer = question.getAnswers().get(i);
            boolean isSelected = selected != null && selected.getId() == answer.getId();
            body.append(String.format("<div class=\"answer%s\" onclick=\"answerSelected(%d)\">"
                            + "<span class=\"letter\">%s.</span> %s</div>",
                    isSelected ? " selected" : "", i + 1, letter(i), answer.getText()));
        }
        body.append("</div>");
        body.append("</div></div>");
        StringBuilder html = new StringBuilder();
        HtmlUtils.appendTag(html, "html",
                HtmlUtils.wrap("head", buildHead(context, QUESTION_SCRIPT)) + HtmlUtils.wrap("body", body.toString()));
        return html.toString();
    }

    /** The content of a page's head: the character set, the viewport, the formula script and the extra HTML. */
    public static String buildHead(Context context, String extraHeadHtml) {
        return "<meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + MathFormulaHtml.getScriptHtml()
                + (extraHeadHtml == null ? "" : extraHeadHtml);
    }

    /** The CSS of the question cards: the boxes, the answer choices, the selection and the result icons. */
    public static String getStyles(Context context) {
        String text = HtmlColors.getHex(context, R.color.HtmlResultsBoxText);
        String border = HtmlColors.getHex(context, R.color.HtmlResultsBoxBorder);
        return "body { margin: 0; padding: 8px; font-family: sans-serif; color: " + text + "; }\n"
                + ".box { border: 1px solid " + border + "; border-radius: 4px; padding: 8px; margin-bottom: 8px; }\n"
                + ".box.padded { border: none; padding: 8px 0 0 0; }\n"
                + ".box.answers { padding: 0; background: "
                + HtmlColors.getHex(context, R.color.HtmlResultsAnswersBackground) + "; }\n"
                + ".box.answers a, .box.answers .answer { display: block; padding: 10px 8px; border-top: 1px solid "
                + border + "; }\n"
                + ".box.answers > :first-child { border-top: none; }\n"
                + ".answer.selected { background: " + HtmlColors.getHex(context, R.color.colorPrimary) + "; color: "
                + HtmlColors.getHex(context, R.color.NavText) + "; }\n"
                + ".letter { font-weight: bold; }\n"
                + ".box.explanation { background: " + HtmlColors.getHex(context, R.color.HtmlResultsExplainBackground)
                + "; }\n"
                + ".box.explanation div { margin: 4px 0; }\n"
                + "img.correct { width: 16px; height: 16px; vertical-align: middle; margin-right: 4px; }\n";
    }

    /** A, B, C ... for the choice at the place (from 0). */
    private static String letter(int index) {
        return String.valueOf((char) ('A' + index));
    }
}
