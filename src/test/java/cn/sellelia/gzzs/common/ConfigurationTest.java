/*
 * Checks Configuration's lookup order: a system property first, then jxt.properties on the class
 * path, then the built-in values. {name} placeholders are filled from other properties, and
 * unknown names are filled as null. The system properties set here are cleared in finally, so
 * later lookups, including those in other tests, see the file values again.
 */
package cn.sellelia.gzzs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.sellelia.gzzs.AppTest;

import org.junit.Test;

/** Configuration: jxt.properties over the built-in values, system properties first, fallbacks, {name}, typed getters. */
public class ConfigurationTest extends AppTest {

	@Test
	public void propertiesSystemFallbacksAndSubstitution() {
		// jxt.properties on the class path, its {name} placeholders filled, and the built-in values beside it
		assertEquals("1.0.0", Configuration.getCilentVersion());
		assertEquals("jxtdroid 1.0.0", Configuration.getUserAgent());
		assertEquals(20000, Configuration.getConnectionTimeout());
		assertEquals("http://", Configuration.getScheme());
		assertTrue(Configuration.getDebug());

		String[] keys = { "jxt.source", "http.proxyHost", "http.proxyPort", "jxt.user" };
		System.setProperty(keys[0], "gzzs");
		System.setProperty(keys[1], "localhost");
		System.setProperty(keys[2], "3128");
		System.setProperty(keys[3], "{jxt.none}@{jxt.source}");
		try {
			// a system property wins over the file and over a given value; *.fallback names another property
			assertEquals("gzzs 1.0.0", Configuration.getUserAgent());
			assertEquals("gzzs", Configuration.getSource("given"));
			assertEquals("localhost", Configuration.getProxyHost());
			assertEquals(3128, Configuration.getProxyPort());
			// {jxt.none} names nothing and becomes the text null, and {jxt.source} takes the
			// system value gzzs.
			assertEquals("null@gzzs", Configuration.getUser());
		} finally {
			for (String k : keys) {
				System.clearProperty(k);
			}
		}
		// typed getters: a given value only when nothing names the key, -1 / false when missing or no number
		assertEquals("jxtdroid", Configuration.getSource("given"));
		// The configured count of 3 wins over the given 5.
		assertEquals(3, Configuration.getRetryCount(5));
		assertEquals("given", Configuration.getProxyUser("given"));
		assertEquals(-1, Configuration.getProxyPort());
		// jxt.source holds text, not a number, so the integer getter returns -1.
		assertEquals(-1, Configuration.getIntProperty("jxt.source"));
		assertEquals(-1L, Configuration.getLongProperty("jxt.none"));
		assertEquals(120000L, Configuration.getLongProperty("jxt.http.readTimeout"));
		assertFalse(Configuration.getBoolean("jxt.none"));
	}
}
