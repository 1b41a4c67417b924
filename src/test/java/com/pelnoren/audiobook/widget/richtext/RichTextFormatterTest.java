/*
 * Robolectric tests of RichTextFormatter check that bracket tags carrying Base64 JSON attributes
 * come out as plain text with link, colour and size spans. Each span's offsets are asserted within
 * the stripped text.
 */
package com.pelnoren.audiobook.widget.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import link.LinkSpan;

@RunWith(RobolectricTestRunner.class)
public class RichTextFormatterTest {

    /** Tag attributes as the server sends them: Base64 of a JSON object. */
    private static String attributes(String json) {
        // NO_WRAP keeps the encoded value free of line breaks inside the quoted attribute.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void linkAndFontTagsBecomeSpansOverTheirText() {
        String link = attributes("{\"link\":\"https://readit.example/book/7\"}");
        String font = attributes("{\"color\":\"ff8800\",\"size\":20}");
        String source = "Tap [link attributes=\"" + link + "\"]here[/link] for [font attributes=\""
                + font + "\"]gold[/font]!";
        int linkColor = Color.BLUE;

        // 1 links, 2 underlined, 4 font colours, 8 font sizes
        Spanned text = new RichTextFormatter().format(null, source, linkColor, 1 | 2 | 4 | 8, 0);

        // All tags are removed, and only their inner text is kept.
        assertEquals("Tap here for gold!", text.toString());

        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals(1, links.length);
        // "Tap " is four characters, so the link covers offsets 4 to 8, the word "here".
        assertEquals(4, text.getSpanStart(links[0]));
        assertEquals(8, text.getSpanEnd(links[0]));
        assertEquals("https://readit.example/book/7", links[0].getLink());
        TextPaint paint = new TextPaint();
        links[0].updateDrawState(paint);
        assertEquals(linkColor, paint.getColor());
        assertTrue(paint.isUnderlineText());

        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, colors.length);
        // "Tap here for " is 13 characters, so "gold" spans offsets 13 to 17.
        assertEquals(13, text.getSpanStart(colors[0]));
        assertEquals(17, text.getSpanEnd(colors[0]));
        // The colour is sent without a leading '#' but must equal the colour parsed with one.
        assertEquals(Color.parseColor("#ff8800"), colors[0].getForegroundColor());

        AbsoluteSizeSpan[] sizes = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(13, text.getSpanStart(sizes[0]));
        assertEquals(17, text.getSpanEnd(sizes[0]));
        assertEquals(20, sizes[0].getSize());
    }

    @Test
    public void aFontTagBeforeALinkTagLeavesTheLinkOverItsOwnText() {
        String link = attributes("{\"link\":\"https://readit.example/book/7\"}");
        String font = attributes("{\"color\":\"ff8800\"}");
        String source = "[font attributes=\"" + font + "\"]gold[/font] then [link attributes=\""
                + link + "\"]here[/link]";

        // Flags 1 | 4 ask only for links and font colours, with no underline or sizes.
        Spanned text = new RichTextFormatter().buildSpans(source, 1 | 4, Color.BLUE);

        assertEquals("gold then here", text.toString());
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        // "gold then " is 10 characters, so the link covers 10 to 14 and is not shifted by the
        // font tag's removal.
        assertEquals(10, text.getSpanStart(links[0]));
        assertEquals(14, text.getSpanEnd(links[0]));
        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(0, text.getSpanStart(colors[0]));
        assertEquals(4, text.getSpanEnd(colors[0]));
    }
}
