/*
 * Filters the parent's loaded entry list in place before the parent sees it, so the parent only
 * ever displays the sports categories.
 */
package app.client.player.main;

import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;

import com.dalnebex.app.ui.main.TvCategoriesActivity;

import app.media.player.R;
import app.media.player.ui.model.Category;

/**
 * The sports tile's screen: the TV categories screen (its onCreate, adapter, looks, guide refresh
 * and click to the guide) over the live categories whose name holds "sport", in any case; it
 * says so when there is none.
 */
public class SportsActivity extends TvCategoriesActivity {

    @Override
    public void processFinish(LinkedList entryList) {
        if (entryList != null) {
            for (Iterator it = entryList.iterator(); it.hasNext(); ) {
                Object entry = it.next();
                // A category with a null name becomes the text null and is removed; entries that
                // are not a Category pass through.
                if (entry instanceof Category && !String.valueOf(((Category) entry).getCategoryName()).toLowerCase().contains("sport"))
                    it.remove();
            }
            if (entryList.isEmpty())
                Toast.makeText(this, R.string.sports_none, Toast.LENGTH_LONG).show();
        }
        // The parent still runs on an empty or null list.
        super.processFinish(entryList);
    }
}
