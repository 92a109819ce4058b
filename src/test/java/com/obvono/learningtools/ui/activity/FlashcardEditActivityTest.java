/*
 * Robolectric tests drive the card editor against the stack data that StackRequests creates and
 * reads back, so each test checks both the screen and the stored stack. Each test opens the editor
 * with a stack id and name and waits for the stack to load. It then acts through views, popup
 * menus, dialogs and faked activity results, and checks the stored cards, images and stacks. The
 * gallery and camera paths feed real encoded bitmaps through the shadow content resolver or a
 * cache file. That way the editor decodes and uploads actual image bytes.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.data.ProblemEditor;
import com.obvono.learningtools.mcat.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Editing the cards of a stack, with images, auto-save and the editor's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardEditActivityTest {
    /**
     * Each test signs in as a guest through this rule before it opens any screen, so every request
     * the editor makes is authenticated.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void signIn() throws Exception {
        stub.signInGuest();
    }

    /**
     * Opens the editor for one stack with the two extras it reads, runs it through setup to the
     * resumed state, and returns only once the loaded stack is set. Assertions on card text would
     * otherwise run against an empty screen.
     */
    private FlashcardEditActivity open(long stackId, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashcardEditActivity.class)
                .putExtra("problemId", stackId).putExtra("problemName", name);
        FlashcardEditActivity activity = Robolectric.buildActivity(FlashcardEditActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> activity.stack != null);
        return activity;
    }

    /**
     * Clicking alone only queues the popup menus and dialogs the editor posts, so the main looper
     * is idled to let them appear before the test looks for them.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets text without idling, so only a later click or save sees the new value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The editor's dialogs are the appcompat kind, unlike the framework alert used for load errors
     * in the last test.
     */
    private static AlertDialog latestDialog() {
        return StubServerRule.latestDialog(AlertDialog.class);
    }

    /** Picks an image for the question side from the gallery: the picker's result goes to the activity. */
    private static void pickQuestionImage(FlashcardEditActivity activity) {
        // The first popup item is the gallery choice; the assertions check that it asks to pick
        // from external image media.
        click(activity, R.id.question_image);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

        // The picker never runs, so an 800 by 600 PNG is registered as the content behind a media
        // URI. The activity can then open and decode real bytes when the result arrives.
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picker's result as if the user had chosen that image, then idles so the
        // result handling runs.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardsWithTextAndAGalleryImageAreSavedWhenMovingOn() throws Exception {
        // The new stack has no cards, so the subtitle reads card 1 of 1 for the blank card being
        // written.
        long stackId = StackRequests.createStack("Optics");
        FlashcardEditActivity activity = open(stackId, "Optics");
        assertEquals(activity.getString(R.string.flashcard_edit_subtitle, 1, 1, "Optics"), text(activity, R.id.action_bar_subtitle));

        type(activity, R.id.question_text, "Focal length of a flat mirror?");
        pickQuestionImage(activity);
        // The card is not saved yet, so the picked image is only held by the card editor at this
        // point.
        assertTrue(activity.cardEditor.hasImage(ProblemEditor.Side.Question));
        type(activity, R.id.answer_text, "Infinite");
        // Adding saves the first card; the wait ends when the list holds it, before the second
        // card is typed.
        click(activity, R.id.flashcard_add);
        StubServerRule.waitFor(() -> activity.cards != null && activity.cards.size() == 1);

        type(activity, R.id.question_text, "Image of a convex mirror?");
        type(activity, R.id.answer_text, "Virtual and upright");
        // Moving back saves the second card too, so the list reaches two and the first card's text
        // is shown again as card 1 of 2.
        click(activity, R.id.flashcard_prev);
        StubServerRule.waitFor(() -> activity.cards.size() == 2);
        assertEquals("Focal length of a flat mirror?", text(activity, R.id.question_text));
        assertEquals(activity.getString(R.string.flashcard_edit_subtitle, 1, 2, "Optics"), text(activity, R.id.action_bar_subtitle));

        JSONArray cards = StackRequests.stack(stackId).getJSONArray("questions");
        assertEquals(2, cards.length());
        JSONObject first = cards.getJSONObject(0);
        assertEquals("Infinite", first.getJSONArray("answers").getJSONObject(0).getString("text"));
        // The image picked before the first save ends up on the stored card, with type 1 for the
        // question side and the card's own id as its questionId.
        assertEquals(1, first.getJSONArray("images").length());
        assertEquals(1, first.getJSONArray("images").getJSONObject(0).getInt("type"));
        assertEquals(first.getLong("id"), first.getJSONArray("images").getJSONObject(0).getLong("questionId"));
        assertEquals("Virtual and upright", cards.getJSONObject(1).getJSONArray("answers").getJSONObject(0).getString("text"));
    }

    @Test
    public void anImageOfASavedCardIsUploadedForThatCardAndRemovedAgain() throws Exception {
        // Here the card already exists, so the picked image is uploaded for it straight away
        // rather than waiting for a save.
        long stackId = StackRequests.createStack("Optics", "Focal length of a flat mirror?", "Infinite");
        FlashcardEditActivity activity = open(stackId, "Optics");
        assertEquals("Focal length of a flat mirror?", text(activity, R.id.question_text));

        pickQuestionImage(activity);
        // An image id of -1 means no uploaded image; the wait ends once the upload has given the
        // side a real id, which must match the stored one.
        StubServerRule.waitFor(() -> activity.cardEditor.getImageId(ProblemEditor.Side.Question) != -1);
        JSONObject card = StackRequests.stack(stackId).getJSONArray("questions").getJSONObject(0);
        assertEquals(card.getJSONArray("images").getJSONObject(0).getLong("id"), activity.cardEditor.getImageId(ProblemEditor.Side.Question));

        click(activity, R.id.question_image);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The last popup item removes the image; the positive button confirms it and the stored
        // card must end with no images.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(menu.getMenu().size() - 1));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> {
            try {
                return StackRequests.stack(stackId).getJSONArray("questions").getJSONObject(0).getJSONArray("images").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The removal shows a progress dialog, which must be dismissed once the request completes.
        StubServerRule.waitFor(() -> !activity.progressDialog.isShowing());
    }

    @Test
    public void aCameraPhotoGoesToTheAnswerSideOfTheCard() throws Exception {
        // Grants the camera permission, reports a camera feature and registers an app that
        // resolves the capture intent. Together these let the camera choice appear as the second
        // popup item.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        long stackId = StackRequests.createStack("Optics", "Image in a plane mirror?", "");
        FlashcardEditActivity activity = open(stackId, "Optics");

        click(activity, R.id.answer_image);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(activity.getString(R.string.menu_from_camera), menu.getMenu().getItem(1).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent carries the output URI the camera app would write to; its authority
        // must be the application's file provider.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(LearningToolsApplication.getFileProviderAuthority(), output.getAuthority());

        // Writes a 2000 by 1500 JPEG to the cache camera folder under the URI's last segment,
        // standing in for what the camera app would save. The result then carries no data, because
        // the photo is found at the output URI.
        File taken = new File(new File(activity.getCacheDir(), "camera"), output.getLastPathSegment());
        try (OutputStream photo = new FileOutputStream(taken)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, photo);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        StubServerRule.waitFor(() -> activity.cardEditor.getImageId(ProblemEditor.Side.Answer) != -1);
        JSONObject image = StackRequests.stack(stackId).getJSONArray("questions").getJSONObject(0)
                .getJSONArray("images").getJSONObject(0);
        // Type 2 marks the answer side. After the upload the camera helper is cleared and the
        // photo file in the cache is deleted.
        assertEquals(2, image.getInt("type"));
        assertEquals(null, activity.cameraHelper);
        assertFalse(taken.exists());
    }

    @Test
    public void anIncompleteCardIsNotSavedAndADeletedCardLeavesTheStack() throws Exception {
        long stackId = StackRequests.createStack("Optics", "Focal length of a flat mirror?", "Infinite",
                "Image of a convex mirror?", "Virtual and upright");
        FlashcardEditActivity activity = open(stackId, "Optics");

        // Blanking the answer makes the saved first card incomplete, so moving on is refused with
        // the incomplete-card dialog.
        type(activity, R.id.answer_text, "");
        click(activity, R.id.flashcard_next);
        AlertDialog incomplete = latestDialog();
        assertEquals(activity.getString(R.string.message_incomplete_card),
                ((TextView) incomplete.findViewById(R.id.wrap_text)).getText().toString());
        // The negative button drops the edit, so the stored answer comes back and the editor stays
        // on the first card.
        incomplete.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Infinite", text(activity, R.id.answer_text));
        assertEquals(0, activity.cardIndex);

        // Deleting after confirmation removes the card, shows the next one and leaves one card in
        // the stack.
        click(activity, R.id.flashcard_delete);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> activity.cards.size() == 1);
        assertEquals("Image of a convex mirror?", text(activity, R.id.question_text));
        assertEquals(1, StackRequests.stack(stackId).getJSONArray("questions").length());
    }

    @Test
    public void continuingToEditAfterLeavingWithAnIncompleteCardKeepsTheScreenOpen() throws Exception {
        long stackId = StackRequests.createStack("Optics", "Focal length of a flat mirror?", "Infinite");
        FlashcardEditActivity activity = open(stackId, "Optics");
        type(activity, R.id.answer_text, "");
        // Leaving with an incomplete card asks first; the positive button keeps the screen open so
        // editing can go on.
        activity.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(activity, R.id.answer_text, "Infinity");
        click(activity, R.id.flashcard_save);
        // Saving the corrected answer updates the loaded card in place without finishing the
        // activity.
        StubServerRule.waitFor(() -> "Infinity".equals(activity.cards.get(0).getAnswers().get(0).getText()));
        assertFalse(activity.isFinishing());
        assertEquals("Infinity", text(activity, R.id.answer_text));
    }

    @Test
    public void leavingAnEmptyStackOffersToDeleteIt() throws Exception {
        long stackId = StackRequests.createStack("Optics");
        FlashcardEditActivity activity = open(stackId, "Optics");

        // With no cards, exiting asks about deleting the stack; in this dialog the negative button
        // deletes it and finishes, leaving the user with no stacks.
        click(activity, R.id.exit);
        AlertDialog empty = latestDialog();
        assertEquals(activity.getString(R.string.message_no_cards_delete_stack),
                ((TextView) empty.findViewById(R.id.wrap_text)).getText().toString());
        empty.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubServerRule.waitFor(activity::isFinishing);
        assertEquals(0, StackRequests.send("GET", "flashcards/stacks", null).getJSONArray("stacks").length());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void aStackTheServerDoesNotKnowIsReportedAsAnError() throws Exception {
        // No stack with this id was created, so loading fails and the editor shows the server's
        // message in a framework alert. It also hides its progress dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashcardEditActivity.class)
                .putExtra("problemId", 999999L).putExtra("problemName", "Gone");
        FlashcardEditActivity activity = Robolectric.buildActivity(FlashcardEditActivity.class, intent).setup().get();
        android.app.AlertDialog alert = StubServerRule.waitForAlert();
        assertEquals("No such stack", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.progressDialog.isShowing());
        // After the alert is dismissed, back still finishes the activity even though no stack ever
        // loaded.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
