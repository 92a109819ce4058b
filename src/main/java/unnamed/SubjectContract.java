package unnamed;

/** Tables and columns of the local subject store (see {@link SubjectRepository}). */
public class SubjectContract {
    /**
     * One row per place of a subject in the tutoring subject tree: the categories and every subject
     * below them under the tree's root (1), and every subject again under its parent with top_level 1.
     */
    public static final String TABLE_TUTORING_SUBJECTS = "tutoring_subjects";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PARENT_ID = "parent_id";
    /** 1 for the rows that make the tree, 0 for the subjects listed under the root for the search. */
    public static final String COLUMN_TOP_LEVEL = "top_level";
    /** 0 for a category, else the id of the subject's category. */
    public static final String COLUMN_CATEGORY_ID = "category_id";
    public static final String COLUMN_IMAGE_URL = "image_url";
}
