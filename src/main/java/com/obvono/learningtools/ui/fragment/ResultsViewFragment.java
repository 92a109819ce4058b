/*
 * Shows one test result set as an HTML page in a WebView and lets the page call back into the app.
 * onCreateView injects the services, registers a results listener and a sync listener, reads the
 * respondent id, sets up the WebView with a JavaScript bridge and then calls loadResults.
 * loadResults either starts a sync or asks the service to refresh; both paths end in
 * onResultsLoaded. That callback stores the results and concept results in fields and builds the
 * page by filling placeholders in an asset template. Bridge callbacks for page loaded, share and
 * open list are posted to the UI thread, and onDestroyView removes both listeners.
 */
package com.obvono.learningtools.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.VTActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsKeys;
import unnamed.UrlHelper;
import unnamed.BaseFragment;
import androidx.core.content.ContextCompat;
import unnamed.ComponentHolder;
import unnamed.ConceptResult;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import unnamed.HtmlColors;
import unnamed.ImageTagHelper;
import unnamed.ImageUtils;
import javax.inject.Inject;
import unnamed.JavascriptBridge;
import unnamed.LogTags;
import unnamed.MathFormulaHtml;
import unnamed.NavigationListener;
import unnamed.ProblemService;
import unnamed.ResourceProvider;
import unnamed.ResultSet;
import unnamed.ResultsCalculator;
import unnamed.ResultsService;
import unnamed.ScoreSummary;
import unnamed.ShareUtils;
import unnamed.StringUtils;
import unnamed.Subject;
import unnamed.DrawableUtils;
import unnamed.ProblemData;
import unnamed.SyncManager;
import unnamed.SyncState;
import unnamed.TimeUtils;
import unnamed.TitleFormatter;

/**
 * Holds the loaded results in fields shared by the service callbacks, the page builder and the
 * bridge callbacks; the page is built only after the service has delivered results.
 */
public class ResultsViewFragment extends BaseFragment implements JavascriptBridge.Listener
{
    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    public Unbinder unbinder;
    /**
     * Read from the "problemRespondentId" argument; it keeps the field default of 0 when the
     * fragment has no arguments. It is the key used for both getResults and refreshResults.
     */
    public long problemRespondentId;
    public JavascriptBridge javascriptBridge;
    /**
     * First set by loadResults from the service's cached lookup, then replaced by the result set
     * delivered to onResultsLoaded. loadResultsPage, buildResourcesHtml and openResourceList read
     * through it without a null check, so they expect it to be set.
     */
    public ResultSet results;
    /**
     * Only buildConceptTree reads this, and only for diagnostic problems; null or empty yields no
     * table.
     */
    public List<ConceptResult> conceptResults;
    /**
     * Passed to syncManager.configure together with the result's problem before each freshness
     * check.
     */
    public final SyncState syncOptions = new SyncState();
    /**
     * Kept in a field so the same instance can be removed in onDestroyView.
     */
    public SyncManager.Listener<ProblemData> syncListener;
    public ResultsService.Listener resultsListener;
    @Inject public ResultsService resultsService;
    @Inject public SyncManager<ProblemData> syncManager;
    @Inject public ProblemService problemService;
    @Inject public ResourceProvider resourceProvider;
    /**
     * Set by ButterKnife in onCreateView and nulled again by unbind, which is why the callbacks
     * check it before use.
     */
    @BindView(R.id.webview_results) public WebView webViewResults;

    /**
     * Bridge callback for a resource link in the page; the work is posted to the UI thread and
     * dropped when the fragment has no activity.
     */
    @Override public void onOpenResultsList(final String type)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(() -> openResultsList(type));
        }
    }

    /**
     * Bridge callback for the page's share button; it shares with the challenge flag set.
     */
    @Override public void onShareWithFriend()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(() -> shareWithFriend());
        }
    }

    /**
     * The order of steps matters. Binding and injection come first because the listeners and
     * setupWebView use the bound view and the injected services. Both listeners are registered
     * before loadResults, so any callback it triggers has a receiver.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_results_view, container, false);

        // The cast requires the host activity to implement ComponentHolder; any other host throws
        // ClassCastException here.
        unbinder = ButterKnife.bind(this, rootView);
        ((ComponentHolder) getActivity()).getComponent().inject(this);

        // Listen for Results loaded event
        resultsListener = new ResultsService.Listener()
        {
            // The service may call back from another thread, so the work is posted to the UI
            // thread, and only while the fragment is attached.
            @Override public void onResultsLoaded(final ResultSet results, final List<ConceptResult> conceptResults)
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> handleResults(results, conceptResults));
                }
            }

            @Override public void onResultsListLoaded(List<ResultSet> results) { /* nothing to do */ }
            @Override public void onConceptResultsLoaded(final ResultSet results, final List<ConceptResult> conceptResults) { /* Do nothing */ }
            // Service errors are shown as an alert on the UI thread, and this also closes the
            // loading dialog.
            @Override public void onError(final String message)
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> showError(message));
                }
            }

            // Closes the dialog opened by loadResults, stores both result lists, logs the concept
            // count, then builds the page if the view still exists.
            private void handleResults(final ResultSet results, final List<ConceptResult> conceptResults)
            {
                hideProgressDialog();

                setResults(ResultsViewFragment.this, results);

                setConceptResults(ResultsViewFragment.this, conceptResults);
                // Logs the concept count, for example "snti count: 3" followed by the first item,
                // or "snti count: none" when the list is null.
                if (getConceptResults(ResultsViewFragment.this) != null)
                {
                    ErrorLogger.d("snti count: %d", getConceptResults(ResultsViewFragment.this).size());
                    if (getConceptResults(ResultsViewFragment.this).size() > 0)
                    {
                        ErrorLogger.d(getConceptResults(ResultsViewFragment.this).get(0).toString());
                    }
                }
                else
                {
                    ErrorLogger.d("snti count: none");
                }

                // Load results html page, only while the view (and its WebView) still exists
                if (getActivity() != null && !VTActivity.isActivityDestroyed(getActivity()) && webViewResults != null)
                {
                    // Builds the whole HTML page from the results just stored and loads it into
                    // the WebView.
                    loadResultsPageFor(ResultsViewFragment.this);
                }
            }

            private void showError(final String message)
            {
                // The post may run after the fragment has detached, when getString would throw.
                if (getActivity() == null)
                {
                    return;
                }
                hideProgressDialog();

                ErrorLogger.e(message);
                DeviceInfo.showAlert(getActivity(), getString(R.string.title_activity_results_view), message, true);
            }
        };
        // The service calls this listener for every results load until onDestroyView removes it.
        resultsService.addListener(resultsListener);

        // Listen for Sync complete
        syncListener = new SyncManager.Listener<ProblemData>()
        {
            // Progress is ignored, so the loading dialog from loadResults stays up for the whole
            // sync.
            @Override public void onProgress(int percentComplete) { /* nothing to do */ }

            // An unauthorized sync closes the dialog and shows the unauthorized message on the UI
            // thread.
            @Override public void onUnauthorized()
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> showUnauthorized());
                }
            }

            // The synced item is ignored; the service reloads the results by the stored respondent
            // id instead.
            @Override public void onSyncComplete(ProblemData item)
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> handleSyncComplete());
                }
            }

            // The error is logged at once on the calling thread; only the alert is posted to the
            // UI thread.
            @Override public void onSyncError(ProblemData item, final String message)
            {
                ErrorLogger.e("problemDataSyncError: %s", message);
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> showSyncError(message));
                }
            }

            // Closes the sync path: refreshResults leads to onResultsLoaded and then
            // handleResults.
            private void handleSyncComplete()
            {
                ErrorLogger.d("%s sync complete", LogTags.caller());
                // let the service load results and call back with results
                resultsService.refreshResults(getProblemRespondentIdFor(ResultsViewFragment.this));
            }

            // Closes the dialog opened by loadResults before showing the sync error.
            private void showSyncError(final String message)
            {
                hideProgressDialog();
                DeviceInfo.showAlert(getActivity(), getString(R.string.title_activity_results_view), message);
            }

            private void showUnauthorized()
            {
                hideProgressDialog();
                DeviceInfo.showAlert(getActivity(),
                                             getString(R.string.title_activity_results_view),
                                             getString(R.string.error_unauthorized));
            }
        };
        syncManager.addListener(syncListener);

        // Initialize web view and load results
        readArguments();
        // readArguments must run before loadResults, which looks up results by
        // problemRespondentId.
        setupWebView(webViewResults);
        loadResults();

        return rootView;
    }


    /**
     * Removing the listeners stops later service or sync callbacks from reaching this view. unbind
     * then nulls webViewResults, which handleResults and scrollToResultsAnchor check.
     */
    @Override public void onDestroyView()
    {
        resultsService.removeListener(resultsListener);
        syncManager.removeListener(syncListener);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, so a missing id becomes 0.
     */
    public final void readArguments()
    {
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            problemRespondentId = arguments.getLong("problemRespondentId");
        }
    }

    /**
     * JavaScript must be on for the template's scripts and for the page to reach the bridge. UTF-8
     * matches the encoding used when the page is loaded.
     */
    public final void setupWebView(final WebView webview)
    {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webview.setWebChromeClient(new WebChromeClient()
        {
            // Routes page console output to the app log; returning true marks the message as
            // handled.
            @Override public boolean onConsoleMessage(ConsoleMessage msg)
            {
                ErrorLogger.d(msg.message());
                return true;
            }
        });

        webview.setWebViewClient(new WebViewClient()
        {
            // The page finishing only logs. The loading dialog is closed later by onPageLoaded,
            // which the page triggers through the bridge.
            @Override public void onPageFinished(WebView view, String url)
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> logPageFinished());
                }
                super.onPageFinished(view, url);
            }

            private void logPageFinished()
            {
                ErrorLogger.d("onPageFinished");
            }
        });

        // Create bridge from JavaScript to Java methods
        javascriptBridge = new JavascriptBridge(getContext());
        javascriptBridge.addListener(this);
        // Page scripts reach the bridge through the global name Android, and the bridge reports
        // back to this fragment as its listener.
        webview.addJavascriptInterface(javascriptBridge, "Android");
    }

    /**
     * Opens the loading dialog, which the result, error or unauthorized paths close. When
     * getResults returns null, or syncManager is null, no sync or refresh is started.
     */
    public final void loadResults()
    {
        showProgressDialog(R.string.progress_loading);

        results = resultsService.getResults(problemRespondentId);

        // Sync first if needed, otherwise refresh results directly
        if (syncManager != null && results != null)
        {
            // configure must run before isSyncRequired, so the freshness check applies to this
            // result's problem.
            syncManager.configure(syncOptions, results.getProblem());
            // The value 3600 is passed to isSyncRequired as the freshness limit, one hour if the
            // unit is seconds. Only data older than that triggers a sync.
            if (syncManager.isSyncRequired(3600L))
            {
                ErrorLogger.d("%s sync required, showing loading dialog", LogTags.caller());
                // The outcome comes back through syncListener: onSyncComplete refreshes, and the
                // error paths show an alert.
                syncManager.sync();
            }
            else
            {
                // sync is current, let the service load results and call back with results
                resultsService.refreshResults(problemRespondentId);
            }
        }
    }

    /**
     * These static accessors let the anonymous listener classes read and write the fragment's
     * fields; each setter returns the value it assigned.
     */
    public static long getProblemRespondentIdFor(final ResultsViewFragment fragment)
    {
        return fragment.problemRespondentId;
    }

    public static ResultSet setResults(final ResultsViewFragment fragment, final ResultSet results)
    {
        return fragment.results = results;
    }

    public static List setConceptResults(final ResultsViewFragment fragment, final List conceptResults)
    {
        return fragment.conceptResults = conceptResults;
    }

    public static List getConceptResults(final ResultsViewFragment fragment)
    {
        return fragment.conceptResults;
    }

    /**
     * Delegates to loadResultsPage, which returns early if the fragment has no context.
     */
    public static void loadResultsPageFor(final ResultsViewFragment fragment)
    {
        fragment.loadResultsPage();
    }

    /**
     * The page calls this through the bridge once its scripts have run; scrolling and closing the
     * dialog happen on the UI thread.
     */
    @Override public void onPageLoaded()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(() -> scrollToResultsAnchor());
        }
    }

    /**
     * Does nothing, not even analytics, unless the results, problem, subject and subject name are
     * all present. A challenge share adds a "Challenge Friend" value to the otherwise identical
     * analytics event.
     */
    public void shareResults(final boolean shouldChallengeFriend)
    {
        if (results != null && results.getProblem() != null && results.getProblem().getSubject() != null && results.getProblem().getSubject().getName() != null)
        {
            ErrorLogger.d("Initiate share:  shouldChallengeFriend: %s", shouldChallengeFriend ? "Yes" : "No");

            // Track analytics event of user action
            if (shouldChallengeFriend)
            {
                AnalyticsKeys.Event event = new AnalyticsKeys.Builder()
                        .setScreen(AnalyticsKeys.Screen.TestResults)
                        .setAction(AnalyticsKeys.Action.Selected)
                        .setCategory(AnalyticsKeys.Category.Share)
                        .put(AnalyticsKeys.Key.Value, "Challenge Friend")
                        .build();
                analytics.track(event);
            }
            else
            {
                AnalyticsKeys.Event event = new AnalyticsKeys.Builder()
                        .setScreen(AnalyticsKeys.Screen.TestResults)
                        .setAction(AnalyticsKeys.Action.Selected)
                        .setCategory(AnalyticsKeys.Category.Share)
                        .build();
                analytics.track(event);
            }

            String share_link = ShareUtils.getShareLink(getActivity());
            String share_link_subject = this.getString(R.string.results_share_subject_scoped);
            String share_link_text = String.format("%s %s",
                                                   this.getString(R.string.results_share_body_format_string, results.getProblem().getSubject().getName()),
                                                   share_link);

            ShareUtils.shareText(getActivity(), share_link_subject, share_link_text, R.string.share_chooser_title);
        }
    }

    /**
     * Fills the results template by plain text substitution. String.replace changes every
     * occurrence, so each placeholder may appear many times. Returns early when detached;
     * otherwise results must already be set.
     */
    public final void loadResultsPage()
    {
        if (getContext() == null)
        {
            return;
        }

        // Read results template html
        String html = "";
        // If the asset cannot be read, html stays empty, every replace finds nothing, and the page
        // ends up as just the doctype.
        try
        {
            html = readAssetText("webview/results_template.html");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ErrorLogger.e(e.getMessage());
        }

        // Build custom styles and substitute color placeholders
        html = html.replace("RESULTS_CSS", buildCssStyles());

        // Each color resource becomes a hex string dropped into the page's chart and icon scripts.
        html = html.replace("CHALLENGE_ICON_COLOR", HtmlColors.getHex(getContext(), R.color.HtmlResultsChallengeIcon));
        html = html.replace("CHART_LABEL_COLOR", HtmlColors.getHex(getContext(), R.color.HtmlResultsChartLabel));
        html = html.replace("CHART_GRIDLINE_COLOR", HtmlColors.getHex(getContext(), R.color.HtmlResultsChartGridline));
        html = html.replace("TPQ_CHART_SERIES1_COLOR", HtmlColors.getHex(getContext(), R.color.HtmlResultsTPQChartSeries1));
        html = html.replace("TPQ_CHART_SERIES2_COLOR", HtmlColors.getHex(getContext(), R.color.HtmlResultsTPQChartSeries2));
        html = html.replace("PCT_CHART_SERIES_COLOR", HtmlColors.getHex(getContext(), R.color.HtmlResultsPCTChartSeries));

        // Create title
        String title = TitleFormatter.getTitle(results.getProblem());
        // Falls back to "Results" when TitleFormatter gives no title.
        if (title == null)
        {
            title = "Results";
        }

        // A question-of-the-day result uses "<subject name> - <suffix>", or the suffix alone when
        // the problem has no subject.
        if (results.isQotd())
        {
            if (results.getProblem().getSubject() != null)
            {
                title = String.format("%s - %s", results.getProblem().getSubject().getName(), this.getString(R.string.results_qotd_title_suffix));
            }
            else
            {
                ErrorLogger.w("QOTD result, no problem subject userId %d problemRespondentId %d problemId %d problemSubjectId %d lastSelectedProblemSubjectId %d", results.getUserId(), results.getProblemRespondentId(), results.getProblemId(), results.getProblem().getSubjectId(), problemService.getLastSelectedProblemSubjectId());
                title = String.format("%s", this.getString(R.string.results_qotd_title_suffix));
            }
        }
        // The title is never null here, thanks to the fallback and the formats above, and it is
        // HTML-encoded because it goes into markup.
        html = html.replace("PROBLEM_TITLE", escapeHtml(title));

        // Calculate the results
        String correctImageTag = ImageTagHelper.getAssetImageTag(getContext(), "results_correct.png", null);
        String incorrectImageTag = ImageTagHelper.getAssetImageTag(getContext(), "results_incorrect.png", null);
        String correctAnswerImageTag = ImageTagHelper.getAssetImageTag(getContext(), "results_correct_answer.png", "style=\"PADDING-BOTTOM: 0.5em\"");

        // The calculator gets the image tags so it can embed the correct and incorrect markers in
        // the per-question HTML it returns.
        ScoreSummary summary = ResultsCalculator.calculate(results, correctImageTag, incorrectImageTag, correctAnswerImageTag);

        // Score card info
        long percentCorrect = summary.getPercentCorrect();
        html = html.replace("PERCENT_CORRECT", Long.toString(percentCorrect));
        // The incorrect share is the complement of the correct one; for example, 80 correct gives
        // 20 incorrect.
        html = html.replace("PERCENT_INCORRECT", Long.toString(100 - percentCorrect));
        html = html.replace("YOUR_SCORE", Long.toString(percentCorrect));

        // Stats info
        Bitmap timerBitmap = createTimerIcon();
        String timerBase64 = ImageUtils.toBase64(timerBitmap);
        // If the timer bitmap cannot be encoded, for example when detached, the icon placeholder
        // is left in the page.
        if (timerBase64 != null)
        {
            html = html.replace("RESULTS_TIMER_ICON_URL", String.format("data:image/png;base64,%s", timerBase64));
        }
        html = html.replace("TOTAL_TIME", TimeUtils.formatDuration(summary.getTotalTime()));
        html = html.replace("NUM_CORRECT_ANSWERS", Long.toString(summary.getCorrectCount()));
        // Incorrect is the question count minus the correct count, so unanswered questions count
        // as incorrect. With 10 questions, 8 answered and 6 correct, the page shows 6 correct, 4
        // incorrect, 8 answered and 10 total.
        html = html.replace("NUM_INCORRECT_ANSWERS", Long.toString(summary.getQuestionCount() - summary.getCorrectCount()));
        html = html.replace("NUM_ANSWERED_QUESTIONS", Long.toString(summary.getAnsweredCount()));
        html = html.replace("NUM_TOTAL_QUESTIONS", Long.toString(summary.getQuestionCount()));

        // Percentile
        html = html.replace("PERCENTILE", Long.toString(percentCorrect));

        // Inject data into dynamic placeholders
        html = html.replace("'TPQ_MAX'", Long.toString(summary.getTpqMax()));
        // The quoted placeholders are replaced together with their quotes, which turns a
        // JavaScript string literal into a bare list. For example, 'TPQ_DATA_1' becomes 3,5,2.
        html = html.replace("'TPQ_DATA_1'", StringUtils.join(new ArrayList(summary.getTpqCorrect()), ","));
        html = html.replace("'TPQ_DATA_2'", StringUtils.join(new ArrayList(summary.getTpqIncorrect()), ","));

        // The chart appears only when there are samples and a nonzero score. To hide it, its id
        // attribute is replaced by an inline display:none, so the element also loses its id.
        if (summary.getPctSampleCount() > 0 && percentCorrect > 0)
        {
            // There is data to display show PCT Data chart
            html = html.replace("'PCT_DATA'", StringUtils.join(new ArrayList(summary.getPctData()), ","));
        }
        else
        {
            // Hide PCT Data chart
            html = html.replace("id=\"PCT_DATA_CHART\"", "style=\"display:none;\"");
        }

        // The distribution and question items are HTML fragments, so they are joined with no
        // separator.
        html = html.replace("DISTRIBUTION_ITEMS", StringUtils.join(new ArrayList(summary.getDistributionItems()), ""));
        html = html.replace("QUESTIONS_ARRAY", StringUtils.join(new ArrayList(summary.getQuestionsData()), ""));
        html = html.replace("MATH_FORMULA_SCRIPT_HTML_SNIPPET", MathFormulaHtml.getScriptHtml());
        html = html.replace("ALL_RESOURCES", buildResourcesHtml(results));

        // Add concept tree for diagnostic tests
        if (results.getProblem().getType() == ProblemData.TYPE_DIAGNOSTIC)
        {
            // Only diagnostic problems get the concept table; for other types the HTML comment
            // marker stays and renders nothing.
            html = html.replace("<!--CONCEPT_TREE-->", buildConceptTree());
        }

        // The doctype is prepended after all the substitutions.
        html = "<!DOCTYPE html>" + html;

        // Load HTML into webview
        ErrorLogger.d("load page...");
        // The dialog switches to the results message and stays open until the page reports it has
        // loaded, through onPageLoaded.
        showProgressDialog(R.string.progress_loading_test_results);
        // Relative URLs inside the page resolve against the base URL built by UrlHelper.
        webViewResults.loadDataWithBaseURL(UrlHelper.resolve("https://api.company.example"), html, "text/html", "utf-8", null);
    }

    /**
     * Runs on the UI thread after the page signals it is ready. It closes the dialog and calls the
     * page's scrollTo function, but only while the view still exists.
     */
    private void scrollToResultsAnchor()
    {
        ErrorLogger.d("onPageLoaded");
        hideProgressDialog();

        if (webViewResults != null)
        {
            webViewResults.loadUrl("javascript:scrollTo('after-title-anchor');");
        }
    }

    /**
     * Builds one table row per concept, in list order, with a depth_N class for the concept's
     * depth. In the format, %% emits a literal percent sign, so a concept with 3 of 4 correct
     * shows a bar of width P% and the text "P% (3 of 4)", where P comes from
     * ScoreSummary.percentage. Names are HTML-encoded.
     */
    public final String buildConceptTree()
    {
        StringBuilder sb = new StringBuilder();
        if (conceptResults != null && conceptResults.size() > 0)
        {
            ErrorLogger.d("Building concept tree");
            sb.append("<table>");

            sb.append("<thead><tr><th>Concept Area</th><th colspan=\"2\">% Correct</th></tr></thead>");
            sb.append("<tbody>");

            for (ConceptResult c : conceptResults)
            {
                String name = escapeHtml(c.getConceptName());
                long percentage = ScoreSummary.percentage(c.getCorrect(), c.getTotal());

                sb.append(String.format("<tr class=\"depth_%s\">", c.getDepth()));
                sb.append(String.format("<td class=\"item\">%s</td><td><div class=\"bar_container\"><div class=\"bar\" style=\"width: %s%%\"></div></div></td><td>%s%% &nbsp; (%s of %s)</td>", name, percentage, percentage, c.getCorrect(), c.getTotal()));
                sb.append("</tr>");
            }

            sb.append("</tbody>");
            sb.append("</table>");
        }


        return sb.toString();
    }

    /**
     * Fills the results_css format string with 30 colors by position, so this argument order must
     * match the order in the string resource. Note that the incorrect color comes before the
     * correct one.
     */
    public final String buildCssStyles()
    {
        String correctColor = HtmlColors.getHex(getContext(), R.color.HtmlResultsCorrect);
        String incorrectColor = HtmlColors.getHex(getContext(), R.color.HtmlResultsIncorrect);

        String resultsBoxColor = HtmlColors.getHex(getContext(), R.color.HtmlResultsBoxBorder);
        String resultsBoxTextColor = HtmlColors.getHex(getContext(), R.color.HtmlResultsBoxText);
        String titleColor = HtmlColors.getHex(getContext(), R.color.HtmlResultsTitleText);
        String distributionRingBorder = HtmlColors.getHex(getContext(), R.color.HtmlResultsDistributionRingBorder);
        String distributionRingBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsDistributionRingBackground);

        String chartBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsChartBackground);
        String chartHeaderBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsChartHeadingBackground);
        String chartHeaderText = HtmlColors.getHex(getContext(), R.color.HtmlResultsChartHeadingText);
        String plotRingBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsPlotRingBackground);
        String plotRingBorder = HtmlColors.getHex(getContext(), R.color.HtmlResultsPlotRingBorder);

        String questionBorderBottom = HtmlColors.getHex(getContext(), R.color.HtmlResultsQuestionBorderBottom);
        String answersBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsAnswersBackground);
        String questionColor = HtmlColors.getHex(getContext(), R.color.HtmlResultsQuestionText);
        String answersBorder = HtmlColors.getHex(getContext(), R.color.HtmlResultsAnswersBorderTop);
        String explainBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsExplainBackground);
        String explainBorder = HtmlColors.getHex(getContext(), R.color.HtmlResultsExplainBorderTop);

        String resourcesBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsResourcesBackground);
        String resourcesTitle = HtmlColors.getHex(getContext(), R.color.HtmlResultsResourcesTitle);
        String resourcesTitleShadow = HtmlColors.getHex(getContext(), R.color.HtmlResultsResourcesTitleShadow);
        String resourceButtonBorder = HtmlColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonBorder);
        String resourceButtonBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonBackground);
        String resourceButtonText = HtmlColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonText);
        String resourceButtonSelectedBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonSelectedBackground);
        String resourceButtonSelectedText = HtmlColors.getHex(getContext(), R.color.HtmlResultsResourcesButtonSelectedText);

        String conceptBorderBottom = HtmlColors.getHex(getContext(), R.color.HtmlResultsConceptTableRowBorder);
        String conceptBackground = HtmlColors.getHex(getContext(), R.color.HtmlResultsConceptTableDepthRowBackground);
        String conceptBarGradientStart = HtmlColors.getHex(getContext(), R.color.HtmlResultsConceptBarGradientStart);
        String conceptBarGradientEnd = HtmlColors.getHex(getContext(), R.color.HtmlResultsConceptBarGradientStop);

        String cssStyles = String.format(this.getString(R.string.results_css),
                                         incorrectColor,
                                         correctColor,
                                         resultsBoxColor,
                                         resultsBoxTextColor,
                                         titleColor,
                                         distributionRingBorder,
                                         distributionRingBackground,
                                         chartBackground,
                                         chartHeaderBackground,
                                         chartHeaderText,
                                         plotRingBackground,
                                         plotRingBorder,
                                         questionBorderBottom,
                                         answersBackground,
                                         questionColor,
                                         answersBorder,
                                         explainBackground,
                                         explainBorder,
                                         resourcesBackground,
                                         resourcesTitle,
                                         resourcesTitleShadow,
                                         resourceButtonBorder,
                                         resourceButtonBackground,
                                         resourceButtonText,
                                         resourceButtonSelectedBackground,
                                         resourceButtonSelectedText,
                                         conceptBorderBottom,
                                         conceptBackground,
                                         conceptBarGradientStart,
                                         conceptBarGradientEnd);

        return cssStyles;
    }

    /**
     * HTML-encodes the text and passes null through as null.
     */
    private static String escapeHtml(final String text)
    {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Gives "" for exactly 1 and "s" for anything else, including 0.
     */
    public final String pluralSuffix(long count)
    {
        return count == 1 ? "" : "s";
    }

    /**
     * Builds a link that calls the page's resourceClicked with the type, or returns "" when the
     * count is 0 or less. For example, (3, "practice", "Practice Test", true) gives a link reading
     * "3 Practice Tests", while appendCount false shows the label alone.
     */
    public final String buildResourceLink(long count, String type, String label, boolean appendCount)
    {
        if (count > 0)
        {
            if (appendCount)
            {
                return String.format("<a href=\"javascript:resourceClicked('%s');\">%s %s%s</a>", type, count, label, pluralSuffix(count));
            }
            else
            {
                return String.format("<a href=\"javascript:resourceClicked('%s');\">%s</a>", type, label);
            }
        }
        return "";
    }

    /**
     * Returns "" when the problem has no subject. Question of the day and flashcards both depend
     * on the question count. The type strings match the cases in openResourceList.
     */
    public final String buildResourcesHtml(final ResultSet results)
    {
        StringBuilder sb = new StringBuilder();
        Subject subject = results.getProblem().getSubject();
        if (subject != null)
        {
            String all_resources = String.format("<name>All %s Resources</name><br />", escapeHtml(subject.getName()));
            String diagnostic = buildResourceLink(subject.getDiagnosticCount(), "diagnostic", "Diagnostic Test", true);
            String test = buildResourceLink(subject.getPracticeCount(), "practice", "Practice Test", true);
            String qotd = buildResourceLink(subject.getQuestionCount(), "qotd", "Question of the Day", false);
            String flashcards = buildResourceLink(subject.getQuestionCount(), "flashcards", "Flashcards", false);
            String obc = buildResourceLink(subject.getLearnCount(), "obc", "Learn by Concept", false);

            sb.append("<buttons>");
            sb.append(all_resources);
            sb.append(diagnostic);
            sb.append(test);
            sb.append(qotd);
            sb.append(flashcards);
            sb.append(obc);
            sb.append("</buttons>");
        }
        return sb.toString();
    }

    /**
     * Returns "" when detached. readLine drops line endings, so the lines are joined without
     * newlines; a file holding "a" and "b" on two lines gives "ab".
     */
    public final String readAssetText(final String assetPath) throws IOException
    {
        if (this.getContext() == null)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        InputStream is;
        BufferedReader br;
        String line;

        is = getContext().getAssets().open(assetPath);
        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        while ((line = br.readLine()) != null)
        {
            sb.append(line);
        }

        br.close();

        return sb.toString();
    }

    /**
     * Returns null when detached. Otherwise it renders timer.svg, tinted with the timer color, at
     * the clock size from dimens.
     */
    public final Bitmap createTimerIcon()
    {
        Bitmap timerBitmap = null;
        Context context = this.getContext();
        if (context != null)
        {
            int dimension = context.getResources().getDimensionPixelSize(R.dimen.results_view_clock_size);
            int timerColor = ContextCompat.getColor(context, R.color.HtmlResultsTimer);

            String resourceFilename = "timer.svg";
            timerBitmap = DrawableUtils.toBitmap(DrawableUtils.loadSvg(context, timerColor, resourceFilename, dimension));
        }
        return timerBitmap;
    }

    private void shareWithFriend()
    {
        shareResults(true);
    }

    /**
     * Runs on the UI thread after the page reports a resource click.
     */
    private void openResultsList(String resultTestType)
    {
        openResourceList(resultTestType);
    }

    /**
     * Maps the type strings used in buildResourcesHtml to navigation destinations and ignores any
     * other value. It expects results and the problem's subject to be set.
     */
    public final void openResourceList(String resultTestType)
    {
        Subject subject = results.getProblem().getSubject();
        switch (resultTestType)
        {
            case "qotd":
                openTestList(NavigationListener.Destination.QuestionDay, subject.getName(), subject.getId());
                break;
            case "flashcards":
                openTestList(NavigationListener.Destination.FlashcardConceptList, subject.getName(), subject.getId());
                break;
            case "obc":
                openTestList(NavigationListener.Destination.LearnConceptList, subject.getName(), subject.getId());
                break;
            case "diagnostic":
                openTestList(NavigationListener.Destination.DiagnosticTestList, subject.getName(), subject.getId());
                break;
            case "practice":
                openTestList(NavigationListener.Destination.PracticeTestList, subject.getName(), subject.getId());
                break;
        }
    }

    /**
     * Does nothing unless the host activity implements NavigationListener; the subject name and id
     * are passed under fixed bundle keys.
     */
    public final void openTestList(NavigationListener.Destination destination, String subjectName, long subjectId)
    {
        // Ask the host activity to open the list
        if (getActivity() instanceof NavigationListener)
        {
            Bundle bundle = new Bundle();
            bundle.putString("problemSubjectName", subjectName);
            bundle.putLong("problemSubjectId", subjectId);
            ((NavigationListener) getActivity()).navigate(destination, bundle);
        }
    }
}
