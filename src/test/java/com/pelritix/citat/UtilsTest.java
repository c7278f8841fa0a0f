/*
 * Checks the static helpers in Utils on a plain Activity, one group at a time: date reformatting,
 * capitalising, dp-to-pixel and span-count sizing, ListView height, and dialog transparency.
 */
package com.pelritix.citat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.citat.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilsTest extends CitatTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void parseDateReformatsAndGivesEmptyOnABadValue() {
        // The expected day and month names are Spanish, so this depends on the helper formatting
        // with Spanish names.
        assertEquals("martes, 05 de enero", Utils.parseDate("2027-01-05", "yyyy-MM-dd", "EEEE',' dd 'de' MMMM"));
        // hh is the 12-hour clock and the pattern has no am/pm marker, so 16 becomes 16 − 12 = 4,
        // giving 04:00.
        assertEquals("04:00", Utils.parseDate("16:00:00", "HH:mm:ss", "hh:mm"));
        // Both an empty and an unparseable input give an empty string rather than an exception.
        assertEquals("", Utils.parseDate("", "yyyy-MM-dd", "dd"));
        assertEquals("", Utils.parseDate("mañana", "yyyy-MM-dd", "dd"));
    }

    @Test
    public void capitalizeFirstLetterKeepsEmptyAndNull() {
        assertEquals("Martes, 05 de enero", Utils.capitalizeFirstLetter("martes, 05 de enero"));
        assertEquals("", Utils.capitalizeFirstLetter(""));
        assertNull(Utils.capitalizeFirstLetter(null));
    }

    @Test
    public void sizesFollowTheScreensDensity() {
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(16 * density, Utils.convertDPToPixels(16, activity), 0.001);

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        // The width is 350 dp converted to pixels (700 px at density 2), and with the argument 100
        // the expected count is 3.
        int width = (int) (350 * density);
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(width, 100));
        Utils.ajustRecyclerView(recyclerView, 100, activity);
        waitFor(() -> recyclerView.getWidth() == width);
        assertEquals(3, ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());
        // The count changes here without a second ajustRecyclerView call, so the helper reacts to
        // later width changes. A 50 px width is narrower than one column, yet it still gives 1.
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(50, 100));
        waitFor(() -> recyclerView.getWidth() == 50);
        assertEquals(1, ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());

        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c", "d"}));
        listView.setDividerHeight(2);
        activity.setContentView(listView);
        View item = listView.getAdapter().getView(0, null, listView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
        // Four rows and three 2 px dividers between them: with 48 px rows that is 4 × 48 + 3 × 2 =
        // 198. The helper both returns this height and sets it on the layout params.
        assertEquals(4 * item.getMeasuredHeight() + 3 * 2, Utils.redimencionarListView(listView));
        assertEquals(4 * item.getMeasuredHeight() + 3 * 2, listView.getLayoutParams().height);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[0]));
        listView.setDividerHeight(2);
        // An empty adapter gives 0 even with a divider height set.
        assertEquals(0, Utils.redimencionarListView(listView));
    }

    @Test
    public void dialogBecomesTransparentAndHidingTheKeyboardWithoutFocusIsHarmless() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("CITAT").create();
        // The helper hands back the same dialog, so it can wrap a create() call.
        assertSame(dialog, Utils.setDialogTransparent(dialog));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());

        // No view has focus here, and the test only checks that the call returns without throwing.
        Utils.hideKeyBoard(activity);
        assertFalse(activity.isFinishing());
    }
}
