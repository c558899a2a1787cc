/*
 * One-method contract for asking a screen to fetch its data again.
 */
package app.media.player;

/**
 * A screen whose menu has a reload tile: reloadData() downloads the panel's data again.
 */
public interface ReloadableActivity {

    void reloadData();
}
