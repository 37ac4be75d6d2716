/*
 * Robolectric checks of colour parsing, a theme drawable lookup, and the building of log tags.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageHelpersTest {
    @Test
    public void parsesSixAndEightDigitColors() {
        // Eight digits are read as alpha, then red, green and blue; the next line shows that the
        // leading # is optional.
        assertEquals(0x80FF0000, ColorParser.parseColor("#80FF0000"));
        // Six digits get full alpha.
        assertEquals(0xFF00FF00, ColorParser.parseColor("00FF00"));
        // Any other length gives -1 for every component, which packs to -1.
        assertEquals(-1, ColorParser.parseColor("#123"));
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsDigitsThatAreNotHex() {
        // Non-hex digits throw NumberFormatException rather than giving -1.
        ColorParser.parseColor("#GG0000");
    }

    @Test
    public void readsADrawableFromTheTheme() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        // listDivider resolves to a drawable in this theme, while src is expected to give null.
        assertNotNull(ThemeDrawables.getDrawable(context, android.R.attr.listDivider));
        assertNull(ThemeDrawables.getDrawable(context, android.R.attr.src));
    }

    @Test
    public void tagsArePrefixedAndLongNamesCut() {
        // tagFor puts the class's simple name after the prefix.
        assertEquals("PhotoEditor_LogTag", LogTag.tagFor(LogTag.class));
        String name38 = "abcdefghijklmnopqrstuvwxyz012345678901";
        assertEquals("PhotoEditor_" + name38, LogTag.buildTag(name38));
        // A 38-character name is kept whole, yet a 39-character name is cut to its first 37
        // characters.
        assertEquals("PhotoEditor_" + name38.substring(0, 37), LogTag.buildTag(name38 + "X"));
    }
}
