package com.obvono.learningtools.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.mcat.R;

import java.util.List;

import unnamed.Answer;
import unnamed.DrawableUtils;
import unnamed.ImageLoader;
import unnamed.ImageRecord;
import unnamed.ProblemService;
import unnamed.QuestionRecord;

/**
 * An editor object for the question and answer side of a problem that handles all of the
 * functionality of adding/removing/saving image and text data for a given side.
 */
public class ProblemEditor {

    /**
     * Each side editor pairs one EditText and one image view with the image id, url, bitmap and
     * modified flag held for that side.
     */
    public SideEditor questionSide;
    public SideEditor answerSide;

    public ProblemService problemService;
    public ImageLoader imageLoader;
    public Drawable loadingDrawable;
    /**
     * Both ids use -1 for "not assigned"; a questionId of -1 marks a question that the problem
     * service has not stored yet.
     */
    public long problemId = -1;
    public long questionId = -1;

    public ProblemEditor(Context context, ProblemService problemService, ImageLoader imageLoader,
                         EditText questionEditText, SvgImageView questionImageView,
                         EditText answerEditText, SvgImageView answerImageView) {
        this.problemService = problemService;
        this.imageLoader = imageLoader;
        questionSide = new SideEditor(questionEditText, questionImageView);
        answerSide = new SideEditor(answerEditText, answerImageView);
        // The placeholder is built once and shared by both sides while a remote image is loading.
        loadingDrawable = DrawableUtils.loadSvg(context, "loading_text.svg",
                context.getResources().getDimensionPixelSize(R.dimen.flash_card_edit_svg));
    }

    public final void cancelImageLoads() {
        questionSide.cancelLoad();
        answerSide.cancelLoad();
    }

    public void discardSide(Side side) {
        if (side == Side.Question) {
            // A new question has no stored images, so deleting is skipped; the local side is still
            // cleared either way.
            if (!isNewQuestion() && questionSide.imageId != -1) {
                problemService.deleteImage(problemId, questionSide.imageId);
            }
            questionSide.clear();
        } else {
            if (!isNewQuestion() && answerSide.imageId != -1) {
                problemService.deleteImage(problemId, answerSide.imageId);
            }
            answerSide.clear();
        }
    }

    /**
     * Pending loads are cancelled before the loader is dropped, since cancelLoad on either side
     * calls imageLoader.
     */
    public void release() {
        cancelImageLoads();
        problemService = null;
        imageLoader = null;
    }

    public long getImageId(Side side) {
        return side == Side.Question ? questionSide.imageId : answerSide.imageId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public String getText(Side side) {
        return side == Side.Question ? questionSide.getText() : answerSide.getText();
    }

    public boolean hasImage(Side side) {
        return side == Side.Question ? questionSide.bitmap != null : answerSide.bitmap != null;
    }

    /**
     * Both sides must hold text or an image; one empty side makes this false.
     */
    public boolean hasContent() {
        return questionSide.hasContent() && answerSide.hasContent();
    }

    public boolean isEmpty() {
        return questionSide.isEmpty() && answerSide.isEmpty();
    }

    public boolean isNewQuestion() {
        return questionId == -1;
    }

    /**
     * A side with no content also counts as a change, so an incomplete card is always reported as
     * changed.
     */
    public boolean hasChanges(String questionText, String answerText) {
        return questionSide.isChanged(questionText) ||
                answerSide.isChanged(answerText) ||
                !questionSide.hasContent() || !answerSide.hasContent();
    }

    /**
     * Any load still in flight is cancelled first, so a late callback cannot overwrite the image
     * shown now. New questions only have local bitmaps, while stored ones are reloaded from their
     * urls.
     */
    public final void refreshImages() {
        cancelImageLoads();
        if (isNewQuestion()) {
            if (questionSide.bitmap != null) {
                questionSide.imageView.setImageBitmap(questionSide.bitmap);
            }
            if (answerSide.bitmap != null) {
                answerSide.imageView.setImageBitmap(answerSide.bitmap);
            }
        } else {
            questionSide.loadImage();
            answerSide.loadImage();
        }
    }

    public void reset() {
        questionId = -1;
        questionSide.reset();
        answerSide.reset();
    }

    /**
     * The keys must match those written by saveState. A url missing from the bundle comes back
     * null, and loadImage then shows the default image.
     */
    public void restoreState(Bundle data) {
        problemId = data.getLong("problemId");
        questionId = data.getLong("questionId");
        questionSide.text = data.getString("dataQuestionText");
        questionSide.imageId = data.getLong("dataQuestionImageId");
        questionSide.imageUrl = data.getString("dataQuestionImageUrl");
        questionSide.modified = data.getBoolean("dataQuestionModified");
        answerSide.text = data.getString("dataAnswerText");
        answerSide.imageId = data.getLong("dataAnswerImageId");
        answerSide.imageUrl = data.getString("dataAnswerImageUrl");
        answerSide.modified = data.getBoolean("dataAnswerModified");
        refreshImages();
    }

    /**
     * Saves the text and image data of both sides through the problem service.
     */
    public void save() {
        // A new question is created in one call with both texts and bitmaps; an existing one is
        // updated piece by piece, and only the sides whose image was modified are touched.
        if (isNewQuestion()) {
            problemService.createQuestion(problemId, questionSide.getText(), answerSide.getText(),
                    questionSide.bitmap, answerSide.bitmap);
        } else {
            // update the text data first
            problemService.updateText(problemId, questionId, questionSide.getText(), answerSide.getText());

            // question image modified so update
            if (questionSide.modified) {
                if (questionSide.bitmap != null) {
                    problemService.setQuestionImage(problemId, questionId, questionSide.bitmap);
                } else {
                    // question image deleted so remove
                    problemService.deleteImage(problemId, questionSide.imageId);
                }
            }

            // answer image modified so update
            if (answerSide.modified) {
                if (answerSide.bitmap != null) {
                    problemService.setAnswerImage(problemId, questionId, answerSide.bitmap);
                } else {
                    // answer image deleted so remove
                    problemService.deleteImage(problemId, answerSide.imageId);
                }
            }
        }
    }

    public void saveState(Bundle data) {
        data.putLong("problemId", problemId);
        data.putLong("questionId", questionId);
        // The text is read from the EditText itself rather than the cached text field, so edits
        // not yet read through getText are kept.
        data.putString("dataQuestionText", questionSide.editText.getText().toString().trim());
        data.putBoolean("dataQuestionModified", questionSide.modified);
        data.putLong("dataQuestionImageId", questionSide.imageId);
        // A null url is left out of the bundle, and restoreState then reads it back as null.
        if (questionSide.imageUrl != null) {
            data.putString("dataQuestionImageUrl", questionSide.imageUrl);
        }
        data.putString("dataAnswerText", answerSide.editText.getText().toString().trim());
        data.putBoolean("dataAnswerModified", answerSide.modified);
        data.putLong("dataAnswerImageId", answerSide.imageId);
        if (answerSide.imageUrl != null) {
            data.putString("dataAnswerImageUrl", answerSide.imageUrl);
        }
    }

    /**
     * The old image is discarded first (which for a stored question also deletes it), and only
     * then is the new bitmap stored and uploaded.
     */
    public void setImage(Side side, Bitmap bitmap) {
        discardSide(side);
        if (side == Side.Question) {
            questionSide.setBitmap(bitmap);
            if (!isNewQuestion()) {
                problemService.setQuestionImage(problemId, questionId, bitmap);
            }
        } else {
            answerSide.setBitmap(bitmap);
            if (!isNewQuestion()) {
                problemService.setAnswerImage(problemId, questionId, bitmap);
            }
        }
    }

    public void setProblemId(long problemId) {
        this.problemId = problemId;
    }

    /**
     * A record for a different question is ignored, so a late result cannot attach an image to the
     * wrong card.
     */
    public void setSideFromRecord(Side side, ImageRecord record) {
        // quick sanity check
        if (record.getQuestionId() != questionId) {
            return;
        }

        if (side == Side.Question) {
            questionSide.imageUrl = record.getUrl();
            questionSide.imageId = record.getId();
            // The image now matches what is stored, so it no longer counts as an unsaved change.
            questionSide.modified = false;
        } else {
            answerSide.imageUrl = record.getUrl();
            answerSide.imageId = record.getId();
            answerSide.modified = false;
        }
        refreshImages();
    }

    /**
     * Both sides are reset even when problem is null, so loading null leaves the editor blank.
     */
    public void load(QuestionRecord problem) {
        questionSide.reset();
        answerSide.reset();

        // nothing to do if we don't have data
        if (problem == null) {
            return;
        }

        List<ImageRecord> imageRecords = problem.getImages();
        if (imageRecords != null) {
            for (ImageRecord record : imageRecords) {
                // type 1 belongs to the question side, type 2 to the answer side
                if (record.getType() == 1L) {
                    questionSide.imageId = record.getId();
                    // An empty url is stored as null so the side shows the default image instead
                    // of trying a load.
                    questionSide.imageUrl = TextUtils.isEmpty(record.getUrl()) ? null : record.getUrl();
                } else if (record.getType() == 2L) {
                    answerSide.imageId = record.getId();
                    answerSide.imageUrl = TextUtils.isEmpty(record.getUrl()) ? null : record.getUrl();
                }
            }
        }

        // The id is set before refreshImages, so that call takes the remote-load branch for this
        // question.
        questionId = problem.getId();

        questionSide.text = problem.getText();
        List<Answer> answers = problem.getAnswers();
        // Only the first answer is edited; with no answers the side starts with empty text.
        answerSide.text =
                (answers == null || answers.isEmpty()) ? "" : answers.get(0).getText();

        // set tags for edits to ignore
        questionSide.editText.setTag("ignoreText");
        answerSide.editText.setTag("ignoreText");

        // Setting the text runs any text watchers, which are expected to skip edits tagged
        // "ignoreText".
        questionSide.editText.setText(questionSide.text);
        answerSide.editText.setText(answerSide.text);

        refreshImages();
    }

    public enum Side {
        Question,
        Answer
    }

    /**
     * Tracks the text and image data of one side of a flash-card.
     */
    public class SideEditor {

        public EditText editText;
        public SvgImageView imageView;

        public long imageId = -1;
        public String imageUrl;
        public Bitmap bitmap;
        public boolean modified;
        public String text;

        public SideEditor(EditText editText, SvgImageView imageView) {
            this.editText = editText;
            this.imageView = imageView;
        }

        public void cancelLoad() {
            if (imageView != null) {
                imageLoader.cancel(imageView);
            }
        }

        /**
         * Image state is dropped but the text is kept; use reset to clear the text as well.
         */
        public void clear() {
            imageId = -1;
            bitmap = null;
            imageUrl = null;
            modified = false;
            imageView.setSvgName("camera.svg");
        }

        /**
         * @return a trimmed version of the text contained in the tracked edit-text
         */
        public String getText() {
            // Reading the text also updates the cached text field, so hasContent, isEmpty and
            // isChanged all refresh it.
            text = editText.getText().toString().trim();
            return text;
        }

        /**
         * @return true if there is text or an image to be saved
         */
        public boolean hasContent() {
            return !TextUtils.isEmpty(getText()) || bitmap != null;
        }

        /**
         * @return true if there is no text and there is no image to be saved
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(getText()) && bitmap == null;
        }

        /**
         * 'Changed' refers to whether or not the side editor has differences that the caller should
         * care about.
         *
         * @param text the text taken from an outside data source that will be compared against the
         *             text contained within the side editor
         * @return text is different from the text contained within the side editor
         * or the side editor described by this object has been modified
         */
        public boolean isChanged(String text) {
            return modified || !getText().equals(text);
        }

        public void loadImage() {
            if (TextUtils.isEmpty(imageUrl)) {
                // no url to load from so show default image
                imageView.setSvgName("camera.svg");
            } else {
                // asynchronous load
                imageLoader.load(imageView, imageUrl,
                        loadingDrawable,
                        new ImageLoader.Callback<Drawable>() {

                            @Override
                            public void onLoadFailed(Drawable drawable) {
                                // A failed load clears the bitmap, so this side then counts as
                                // having no image; the id is kept so that replacing or discarding
                                // the image still deletes the stored one.
                                bitmap = null;
                                imageView.setSvgName("broken_chain.svg");
                            }

                            @Override
                            public void onLoadSuccess(Drawable drawable) {
                                // The loaded image is kept as a bitmap so hasImage and hasContent
                                // count it as present.
                                bitmap = DrawableUtils.toBitmap(drawable.getCurrent());
                                imageView.setImageBitmap(bitmap);
                            }
                        });
            }
        }

        /**
         * Resets all of the data tracked within the side editor to their default values
         */
        public void reset() {
            text = null;
            editText.setText("");
            clear();
        }

        /**
         * A new local bitmap replaces any stored image reference and is marked modified for save.
         * A null bitmap also marks the side modified, which makes save delete the stored image.
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            imageUrl = null;
            imageId = -1;
            modified = true;
            if (bitmap == null) {
                imageView.setSvgName("camera.svg");
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
