/*
 * Holds the eight values of one category-cell background as plain strings, copied in through the
 * setters and read back through the getters. Nothing is parsed, converted or checked here, so each
 * getter returns exactly the text that was set, or null when its setter was never called.
 */
package app.client.player.main;

/**
 * The background of a category cell, from the custom layout's "categorybackgrounds" block:
 * normal and highlight images, size and margins, each as written in the JSON; CategoryAdapter
 * applies them.
 */
public class CategoryBackground {

    private String bgNormal;
    private String bgHighlight;
    /**
     * Sizes and margins stay as the text written in the layout, for example a width of "120". Any
     * conversion to numbers is left to whoever reads them.
     */
    private String width;
    private String height;
    private String marginTop;
    private String marginRight;
    private String marginBottom;
    private String marginLeft;

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getMarginTop() {
        return marginTop;
    }

    public String getMarginRight() {
        return marginRight;
    }

    public String getMarginBottom() {
        return marginBottom;
    }

    public String getMarginLeft() {
        return marginLeft;
    }

    public void setBgNormal(String bgNormal) {
        this.bgNormal = bgNormal;
    }

    public void setBgHighlight(String bgHighlight) {
        this.bgHighlight = bgHighlight;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setMarginTop(String marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginRight(String marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginBottom(String marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(String marginLeft) {
        this.marginLeft = marginLeft;
    }
}
