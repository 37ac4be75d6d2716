/*
 * Tests LoopingBaseAdapter through a subclass whose cells are plain views tagged with the position
 * that createView receives, which exposes how positions map to items. Finite mode adds one
 * invisible cell at each end. Infinite mode reports Integer.MAX_VALUE and wraps positions by the
 * item count. Selectable mode changes which positions are enabled.
 */
package ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoopingBaseAdapterTest {
    private final LoopingBaseAdapter<String> adapter = new LoopingBaseAdapter<String>() {
        @Override
        protected View createView(int position, View convertView, ViewGroup parent) {
            View view = new View(RuntimeEnvironment.getApplication());
            view.setTag(position);
            return view;
        }
    };

    @Test
    public void finiteModePadsWithInvisibleCells() {
        assertEquals(0, adapter.getCount());
        assertNull(adapter.getItem(0));
        adapter.setItems(Arrays.asList("a", "b", "c", "d", "e"));
        // Five items plus two padding cells make 7. Position 1 maps to item 0, and position 5 to
        // item 4.
        assertEquals(7, adapter.getCount());
        assertEquals(View.INVISIBLE, adapter.getView(0, null, null).getVisibility());
        View first = adapter.getView(1, null, null);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(0, first.getTag());
        assertEquals(4, adapter.getView(5, null, null).getTag());
        assertEquals(View.INVISIBLE, adapter.getView(6, null, null).getVisibility());
        assertEquals("a", adapter.getItem(1));
        // The trailing padding cell has no item.
        assertNull(adapter.getItem(6));
    }

    @Test
    public void infiniteModeWraps() {
        adapter.setInfinite(true);
        assertEquals(0, adapter.getCount());
        adapter.setItems(Arrays.asList("a", "b", "c", "d", "e"));
        // With items, infinite mode reports Integer.MAX_VALUE. Position 7 maps to 7 mod 5 = 2, and
        // position 12 has id 2.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        assertEquals(2, adapter.getView(7, null, null).getTag());
        assertEquals(2L, adapter.getItemId(12));
    }

    @Test
    public void onlyTheSelectedCellIsEnabledWhenSelectable() {
        adapter.setItems(Arrays.asList("a", "b", "c", "d", "e")).setSelectedPosition(2);
        assertTrue(adapter.areAllItemsEnabled());
        assertFalse(adapter.isEnabled(3));
        // With selection on and item 2 selected, position 2 is disabled and position 3 enabled in
        // finite mode.
        adapter.setSelectable(true);
        assertFalse(adapter.areAllItemsEnabled());
        assertTrue(adapter.isEnabled(3));
        assertFalse(adapter.isEnabled(2));
        // In infinite mode the disabled position shifts: 7 is enabled and 3 is not.
        adapter.setInfinite(true);
        assertTrue(adapter.isEnabled(7));
        assertFalse(adapter.isEnabled(3));
    }
}
