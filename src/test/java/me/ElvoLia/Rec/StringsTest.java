/*
 * Checks the static Strings helpers: format fills placeholders after CHAT_PREFIX, and formatList
 * prefixes a name and keeps the result to sixteen characters.
 */
package me.ElvoLia.Rec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StringsTest {

	@Test
	void formatFillsEachPlaceholder() {
		assertEquals(Strings.CHAT_PREFIX + " v1 by A: 1h 2m 3s", Strings.format("v%v by %a: %hh %mm %ss", "1", "A", "1", "2", "3"));
	}

	@Test
	void formatListCutsToSixteenAndRefusesALongPrefix() {
		// LIST_PREFIX is a shared static, so the finally block restores it even when an assertion
		// fails.
		String prefix = Strings.LIST_PREFIX;
		try {
			Strings.LIST_PREFIX = "[Rec]";
			// The 5-character prefix leaves room for 11 of the 14 letters, 16 in all.
			assertEquals("[Rec]abcdefghijk", Strings.formatList("abcdefghijklmn"));
			assertEquals("[Rec]abc", Strings.formatList("abc"));
			Strings.LIST_PREFIX = "[Recording right now]";
			// This prefix alone has 21 characters.
			assertThrows(IllegalArgumentException.class, () -> Strings.formatList("abc"));
		} finally {
			Strings.LIST_PREFIX = prefix;
		}
	}
}
