/*
 * Shows the current user's flashcard stacks in a grid and runs create, rename, delete, edit and
 * practice actions on them. On resume it either syncs through syncManager or loads straight from
 * problemService. Both paths end in onStacksLoaded, which rebuilds the adapter through showStacks.
 * Tapping a grid cell stores that stack in currentProblem and opens a popup whose item order picks
 * the action, so every later dialog and navigation step reads that field. Create and rename check
 * the name against the adapter before calling problemService, and the onStack callbacks either
 * reload the list or open the editor when the service answers.
 */
package com.obvono.learningtools.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvono.common.ui.view.EditTextClear;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.VTActivity;
import com.obvono.learningtools.ui.adapter.FlashCardMakerAdapter;

import java.util.List;

import unnamed.AnalyticsKeys;
import unnamed.CreateStackListener;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import unnamed.FlashcardBaseFragment;
import unnamed.FlashcardSyncState;
import unnamed.NavigationListener;
import unnamed.Problem;
import unnamed.SessionHolder;
import unnamed.StackUtils;
import unnamed.StringUtils;

/**
 * Lists the user's flashcard stacks in a grid; tapping a stack opens a popup of actions, and
 * create, rename and delete go through dialogs and then the stack service, which reports back through
 * the onStack callbacks.
 */
public class FlashcardMakerFragment extends FlashcardBaseFragment {

    /**
     * Bound in onCreateView and set back to null by the binding's unbind, so code that may run
     * after onDestroyView, such as showStacks, checks it for null.
     */
    @BindView(R.id.gridview)
    public GridView gridView;

    /**
     * Once setEmptyView links it to the grid, the grid shows it only while the adapter has no
     * items.
     */
    @BindView(android.R.id.empty)
    public View emptyView;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView, which clears gridView and
     * emptyView and removes the click listeners.
     */
    public Unbinder unbinder;
    /**
     * Stays null until the first load and is replaced on each showStacks call. Its items supply
     * the stack for the popup and the names for the duplicate-name checks.
     */
    public FlashCardMakerAdapter adapter;
    /**
     * Kept final so the same state instance is handed to syncManager on every resume.
     */
    public final FlashcardSyncState syncState = new FlashcardSyncState();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flashcard_maker, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Runs in onCreateView, which the lifecycle calls before onResume, and onResume uses
        // syncManager and problemService.
        initServices();

        // Hidden until the first showStacks call, so the empty message does not appear before any
        // stacks have loaded.
        emptyView.setVisibility(View.GONE);
        gridView.setEmptyView(emptyView);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            onStackItemClicked(parent, view, position, id);
        });
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls gridView and emptyView and removes the click listeners, which is why
        // later callbacks check those views before using them.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no signed-in user nothing loads and no progress dialog opens.
        if (SessionHolder.getCurrentUser() != null) {
            // Configured on every resume, before the sync check, so the check runs against the
            // current user.
            syncManager.configure(syncState, SessionHolder.getCurrentUser());
            // When a sync is due, the list loads only after onUserFlashcardSyncComplete. Otherwise
            // the stacks load at once and arrive in onStacksLoaded.
            if (syncManager.isSyncRequired(3600L)) {
                ErrorLogger.d("Sync required...");
                showProgressDialog(R.string.progress_loading_flashcards);
                syncManager.sync();
            } else {
                ErrorLogger.d("No sync required.  Load data...");
                // No sync required...load data
                showProgressDialog(R.string.progress_loading);
                problemService.loadStacks(SessionHolder.getCurrentUser());
            }
        }
    }

    /**
     * Called with each loaded list. It replaces the adapter rather than updating it, so the grid
     * shows the latest list.
     */
    public final void showStacks(List<Problem> problems) {

        if (emptyView != null) {
            // From here on the grid sets this view's visibility from the adapter set below: shown
            // for an empty list, hidden otherwise.
            emptyView.setVisibility(View.VISIBLE);
        }

        final Context context = getContext();
        if (context == null || gridView == null) {
            // Not attached or the view is already gone.
            return;
        }

        adapter = new FlashCardMakerAdapter(context, R.layout.row_flashcard_make, problems);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onStacksLoaded(List<Problem> problems) {
        showStacks(problems);
    }

    @Override
    public void onStackDeleted(long problemId) {
        // After the base handling the list is reloaded, so the deleted stack leaves the grid and
        // no longer counts in the name checks.
        super.onStackDeleted(problemId);
        problemService.loadStacks(SessionHolder.getCurrentUser());
    }

    @Override
    public void onStackRenamed(Problem problem) {
        super.onStackRenamed(problem);
        // Reloading shows the new name and lets it take part in later duplicate checks.
        problemService.loadStacks(SessionHolder.getCurrentUser());
    }

    @Override
    public void onStackCreated(Problem problem) {
        // A new stack opens straight in the editor instead of reloading the list; the list reloads
        // when onResume runs again on return.
        openStackWithAction(problem, NavigationListener.Destination.FlashcardEdit);
    }

    @Override
    public void onShowProgress(int messageId) {
        showProgressDialog(messageId);
    }

    /**
     * Navigation needs the activity to implement NavigationListener; otherwise nothing happens.
     * The bundle keys match those written by openFlashcardEditor and openFlashcardPractice.
     */
    public final void openStackWithAction(Problem problem, NavigationListener.Destination where) {
        if (getActivity() instanceof NavigationListener) {
            Bundle args = new Bundle();
            args.putLong("problemId", problem.getId());
            args.putString("problemName", problem.getName());
            ((NavigationListener) getActivity()).navigate(where, args);
        }
    }

    @Override
    public void onUserFlashcardSyncComplete() {
        ErrorLogger.d("onUserFlashcardSyncComplete");
        // After a sync, the stacks load the same way as on the no-sync path of onResume.
        showProgressDialog(R.string.progress_loading);
        problemService.loadStacks(SessionHolder.getCurrentUser());
    }

    /**
     * Also reached from the empty_message view through the generated binding. The two activity
     * checks are independent, so an activity that is both a CreateStackListener and a VTActivity
     * gets both calls.
     */
    @OnClick(R.id.fab_add_stack)
    public void createStackClick() {
        // Used for both the "tap to add stack" empty text and the FAB button.
        if (getActivity() instanceof CreateStackListener) {
            ((CreateStackListener) getActivity()).onCreateStackClicked();
        }
        // The create dialog opens through requireConnection's callback rather than directly.
        if (getActivity() instanceof VTActivity) {
            ((VTActivity) getActivity()).requireConnection(this::onCreateStackRequested);
        }
    }

    private void onCreateStackRequested() {
        showCreateStackDialog();
    }

    public final void showStackPopupMenu(View view, int position) {
        // Stores the tapped stack for the rename, delete, edit or practice step that follows. The
        // position comes from the grid, so it must index the current adapter.
        currentProblem = adapter.getItem(position);
        PopupMenu popup = new PopupMenu(getContext(), view);
        // All four items share id 0. Only the order values 100 to 103 tell them apart, and these
        // must match the cases in onPopupMenuAction.
        popup.getMenu().add(0, 0, 100, R.string.button_flash_practice);
        popup.getMenu().add(0, 0, 101, R.string.button_flash_edit_flashcards);
        popup.getMenu().add(0, 0, 102, R.string.button_flash_rename_stack);
        popup.getMenu().add(0, 0, 103, R.string.button_flash_delete_stack);
        popup.setOnMenuItemClickListener(this::onPopupMenuItemClicked);
        popup.show();
    }

    private boolean onPopupMenuItemClicked(MenuItem item) {
        // Returning true marks the click as handled.
        onPopupMenuAction(item.getOrder());
        return true;
    }

    private void onStackItemClicked(AdapterView<?> parent, View view, int position, long id) {
        showStackPopupMenu(view, position);
    }

    public final void onPopupMenuAction(int action) {
        // The action is the menu item's order set in showStackPopupMenu.
        switch (action) {
            case 100:
                // To launch Practices fragment
                openFlashcardPractice();
                break;
            case 101:
                openFlashcardEditor();
                break;
            // Rename and delete change data through the service, so they go through
            // requireConnection, while practice and editing open directly.
            case 102:
                if (getActivity() instanceof VTActivity) {
                    ((VTActivity) getActivity()).requireConnection(this::onRenameStackRequested);
                }
                break;
            case 103:
                if (getActivity() instanceof VTActivity) {
                    ((VTActivity) getActivity()).requireConnection(this::onDeleteStackRequested);
                }
                break;
            default:
                // Do nothing
        }
    }

    private void onRenameStackRequested() {
        showRenameStackDialog();
    }

    private void onDeleteStackRequested() {
        showDeleteStackDialog();
    }

    public final void showCreateStackDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getString(R.string.title_stack_create));
        // The input exists only in this dialog. It is passed to the confirm handler, which reads
        // it when the button is pressed.
        final EditTextClear input = new EditTextClear(getContext());
        input.setHint(getString(R.string.hint_stack_name));
        input.setSingleLine();
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton(getString(R.string.button_flash_create_stack), (dialog, which) -> {
            onCreateStackConfirmed(input, dialog, which);
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel), (dialog, which) -> {
            onCreateStackCancelled(dialog, which);
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Asks for the soft keyboard as the dialog opens, so the name can be typed at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    private void onCreateStackConfirmed(EditTextClear input, DialogInterface dialog, int which) {
        // Example: "  Cell Bio  " becomes "Cell Bio", which is then checked for duplicates.
        final String newName = input.getEditableText().toString().trim();

        // As with rename, the name is trimmed first, so a name of only spaces counts as no name.
        if (StringUtils.isEmpty(newName)) {
            // No name.
            DeviceInfo.showAlert(getActivity(), getString(R.string.title_stack_create), getString(R.string.message_no_name));
            // The empty-name case is recorded as an error and no request is sent. The dialog's
            // button has already closed it, so the user starts again from the add button.
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(AnalyticsKeys.Screen.FlashcardStack)
                    .action(AnalyticsKeys.Action.Add)
                    .error(getString(R.string.message_no_name))
                    .build());

        } else {
            ErrorLogger.d("They want to creating stack %s", newName);
            createStack(newName);
        }
    }

    private void onCreateStackCancelled(DialogInterface dialog, int which) {
        analytics.track(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.FlashcardStack)
                .action(AnalyticsKeys.Action.Add)
                .result(AnalyticsKeys.Result.Cancelled)
                .build());
        dialog.cancel();
    }


    /**
     * Compares, ignoring case, against every stack in the adapter, so "biology" is refused when
     * "Biology" exists. With no adapter yet, no check runs and the request goes straight to the
     * service.
     */
    public final void createStack(String newProblemName) {
        boolean uniqueProblemName = true;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (newProblemName.equalsIgnoreCase(adapter.getItem(i).getName())) {
                    uniqueProblemName = false;
                    // There is already a problem with this name
                    analytics.track(new AnalyticsKeys.Builder()
                            .screen(AnalyticsKeys.Screen.FlashcardStack)
                            .action(AnalyticsKeys.Action.Add)
                            .error(getString(R.string.message_duplicate_Name, newProblemName))
                            .build());
                    DeviceInfo.showAlert(getActivity(), getString(R.string.title_stack_create),
                            getString(R.string.message_duplicate_Name, newProblemName));
                    // One match is enough; stopping here shows a single alert.
                    break;
                }
            }
        }

        // The progress dialog opens only when the stack service is actually asked to create the stack.
        if (uniqueProblemName) {
            // Create the problem
            showProgressDialog(R.string.progress_creating_stack);
            problemService.createStack(newProblemName);
        }
    }

    /**
     * Reads currentProblem, so it must follow a popup selection.
     */
    public void showDeleteStackDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getString(R.string.title_stack_delete));

        // setCancelable(false) is passed before the buttons are set; taken together with the buttons, the
        // dialog ends through Cancel or Delete.
        alertDialogBuilder.setCancelable(false)
                .setNegativeButton(
                        getString(R.string.button_cancel),
                        (dialog, which) -> {
                            onDeleteStackCancelled(dialog, which);
                        })
                .setPositiveButton(
                        getString(R.string.button_flash_delete_stack),
                        (dialog, which) -> {
                            onDeleteStackConfirmed(dialog, which);
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The message goes into an inflated dialog_wrap_text view that is set after create. It is
        // inflated with a null parent, which is the case the InflateParams lint warning covers.
        @SuppressLint("InflateParams") View dialogView = alertDialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        TextView wrapText = dialogView.findViewById(R.id.wrap_text);
        wrapText.setText(getString(R.string.message_delete_stack, currentProblem.getName()));

        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    private void onDeleteStackConfirmed(DialogInterface dialog, int which) {
        ErrorLogger.d("Deleting stack %s", currentProblem.getName());
        showProgressDialog(R.string.progress_removing_stack);
        // The grid refreshes once the service calls onStackDeleted, which reloads the stacks.
        problemService.deleteStack(currentProblem.getId());
        dialog.cancel();
    }

    private void onDeleteStackCancelled(DialogInterface dialog, int which) {
        analytics.track(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.FlashcardStack)
                .action(AnalyticsKeys.Action.Delete)
                .result(AnalyticsKeys.Result.Cancelled)
                .build());
        dialog.cancel();
    }

    /**
     * Uses the same bundle keys as openStackWithAction, taking the stack from currentProblem.
     */
    public void openFlashcardEditor() {
        if (getActivity() instanceof NavigationListener) {
            Bundle args = new Bundle();
            args.putString("problemName", currentProblem.getName());
            args.putLong("problemId", currentProblem.getId());
            ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.FlashcardEdit, args);
        }
    }


    public void openFlashcardPractice() {
        // A stack with no cards can't be practised, so the dialog offers the editor instead.
        // Example: a new stack gives 0 and opens showNoQuestionsDialog.
        int questionCount = StackUtils.cardsOf(currentProblem).size();
        if (questionCount == 0) {
            showNoQuestionsDialog();
        } else if (getActivity() instanceof NavigationListener) {
            Bundle args = new Bundle();
            args.putString("problemName", currentProblem.getName());
            args.putLong("problemId", currentProblem.getId());
            ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.FlashcardPractice, args);
        }
    }

    public void showRenameStackDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getString(R.string.title_stack_rename));
        final EditTextClear input = new EditTextClear(getContext());
        input.setSingleLine();
        input.setHint(getString(R.string.hint_stack_name));
        // Pre-filled with the current name, and setSelection then puts the cursor after its last
        // character.
        input.setText(currentProblem.getName());
        alertDialogBuilder.setView(input);
        input.setSelection(currentProblem.getName().length());
        alertDialogBuilder.setPositiveButton(getString(R.string.button_flash_rename_stack), (dialog, which) -> {
            onRenameStackConfirmed(input, dialog, which);
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel), (dialog, which) -> {
            onRenameStackCancelled(dialog, which);
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    private void onRenameStackConfirmed(EditTextClear input, DialogInterface dialog, int which) {

        String newProblemName = input.getEditableText().toString().trim();
        if (StringUtils.isEmpty(newProblemName)) {
            // No name.
            DeviceInfo.showAlert(getActivity(), getString(R.string.title_stack_rename), getString(R.string.message_no_name));
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(AnalyticsKeys.Screen.FlashcardStack)
                    .action(AnalyticsKeys.Action.Rename)
                    .error(getString(R.string.message_no_name))
                    .build());

        } else {
            ErrorLogger.d("They are renaming to %s", newProblemName);
            // The id comes from currentProblem, so the earlier popup choice decides which stack is
            // renamed.
            renameStack(currentProblem.getId(), newProblemName);
        }

    }

    private void onRenameStackCancelled(DialogInterface dialog, int which) {
        analytics.track(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.FlashcardStack)
                .action(AnalyticsKeys.Action.Rename)
                .result(AnalyticsKeys.Result.Cancelled)
                .build());
        dialog.cancel();
    }

    /**
     * Unlike createStack, a match on the stack's own id is skipped. So changing only the case
     * ("bio" to "Bio") is allowed, while taking another stack's name is refused.
     */
    public void renameStack(long problemId, String newProblemName) {
        boolean uniqueProblemName = true;
        if (adapter != null) {
            // Check if there is already a problem in the list with same name
            for (int i = 0; i < adapter.getCount(); i++) {
                if (problemId != adapter.getItem(i).getId() && newProblemName.equalsIgnoreCase(adapter.getItem(i).getName())) {
                    //There is already a problem with this name
                    DeviceInfo.showAlert(getActivity(), getString(R.string.title_stack_rename),
                            getString(R.string.message_duplicate_Name, newProblemName));
                    // Recorded as a Cancelled result, whereas createStack records its duplicate as
                    // an error.
                    analytics.track(new AnalyticsKeys.Builder()
                            .screen(AnalyticsKeys.Screen.FlashcardStack)
                            .action(AnalyticsKeys.Action.Rename)
                            .result(AnalyticsKeys.Result.Cancelled)
                            .build());
                    uniqueProblemName = false;
                    break;
                }
            }
        }

        if (uniqueProblemName) {
            showProgressDialog(R.string.progress_renaming_stack);
            // The list updates when the service calls onStackRenamed.
            problemService.renameStack(problemId, newProblemName);
        }
    }

    /**
     * Static, so it can serve as a plain button handler that only cancels the dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    public final void showNoQuestionsDialog() {

        // Not cancellable, so it closes only through Cancel or the edit button.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getString(R.string.title_activity_stack));

        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton(
                        getString(R.string.button_cancel),
                        (dialog, which) -> {
                            dismissDialog(dialog, which);
                        })
                .setPositiveButton(
                        getString(R.string.button_flash_edit_flashcards),
                        (dialog, which) -> {
                            onEditFlashcardsConfirmed(dialog, which);
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        @SuppressLint("InflateParams") View dialogView = alertDialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        TextView wrapText = dialogView.findViewById(R.id.wrap_text);
        wrapText.setText(getString(R.string.message_no_questions));

        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    private void onEditFlashcardsConfirmed(DialogInterface dialog, int which) {
        // Closes the dialog before navigating to the editor for currentProblem.
        dialog.cancel();
        openFlashcardEditor();
    }
}
