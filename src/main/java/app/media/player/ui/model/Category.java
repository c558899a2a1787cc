/*
 * Holds one category's id, display name and hidden flag as plain fields with getters and setters.
 * hidden starts false, so a new category is shown until the user marks it.
 */
package app.media.player.ui.model;

/**
 * A live, film or series category of the panel. The hidden flag is the user's own mark, kept
 * across reloads; the category screens leave out the ones that have it set.
 */
public class Category {

    /**
     * The id is the key for the category's remote image name and is passed as the "categoryid"
     * extra to the list screens; a category without an id gets no remote image.
     */
    private String categoryId;
    private String categoryName;
    private boolean hidden = false;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
