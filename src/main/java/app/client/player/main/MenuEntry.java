/*
 * Holds one menu entry as three plain properties with no checks: any of them may be null, and the
 * link target is a raw Class rather than a checked activity type.
 */
package app.client.player.main;

/**
 * One entry of a scrolling menu: its image, the activity it opens, and a title that marks
 * special entries ("logout").
 */
public class MenuEntry {

    private String imageURI;
    private Class classToLinkTo;
    private String title;

    public String getImageURI() {
        return imageURI;
    }

    public void setImageURI(String imageURI) {
        this.imageURI = imageURI;
    }

    public Class getClassToLinkTo() {
        return classToLinkTo;
    }

    public void setClassToLinkTo(Class classToLinkTo) {
        this.classToLinkTo = classToLinkTo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
