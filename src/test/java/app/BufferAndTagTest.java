/*
 * Checks two small helpers: ByteSink keeps only the requested slice of a byte array, and HtmlTag
 * finds a bare tag nested inside another and returns its inner text.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import app.buffer.ByteSink;
import app.html.HtmlTag;

class BufferAndTagTest {
	@Test
	void byteSinkWritesFromTheGivenOffset() {
		ByteSink sink = new ByteSink(2);
		sink.write("abcdef".getBytes(), 2, 3);
		assertEquals("cde", sink.toString());
	}

	@Test
	void aTagWithNoAttributesIsFound() throws Exception {
		HtmlTag tag = new HtmlTag("<p><b>bold</b></p>", "b");
		assertFalse(tag.isNotFound());
		assertEquals("bold", tag.getTextInMiddle());
	}
}
