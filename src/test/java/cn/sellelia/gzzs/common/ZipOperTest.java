/*
 * Exercises ZipOper on zips built during the test: merging an update zip into the installed
 * package, resolving a web request path to an entry of the package, and refreshing cached files
 * from an update zip. The package path is Utils.getFilePath() plus Global.zipname, which names()
 * fixes before every test. The zip helper writes archives from alternating names and contents.
 */
package cn.sellelia.gzzs.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sellelia.gzzs.AppTest;
import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.upd.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The package rules: the update merge, the request path to entry mapping, and the cache refresh that skips ".." names. */
public class ZipOperTest extends AppTest {
	/**
	 * Full path of the gzzs_mbc package; calls below that pass a null path read this file.
	 */
	private String pkg;

	@Before
	public void names() {
		// ZipOper reads proname and zipname from Global, so both are set before every test.
		Global.proname = "gzzs_mbc";
		Global.zipname = "gzzs_mbc.db";
		pkg = Utils.getFilePath() + Global.zipname;
	}

	/** Writes a zip of name, content pairs (a name ending in / is a folder). */
	private static String zip(String path, Object... entries) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(path))) {
			// Entries come as name and content pairs, so the index steps by two; a byte[] is
			// written as it is, any other content as UTF-8 text.
			for (int i = 0; i < entries.length; i += 2) {
				z.putNextEntry(new ZipEntry((String) entries[i]));
				Object v = entries[i + 1];
				z.write(v instanceof byte[] ? (byte[]) v : ((String) v).getBytes(StandardCharsets.UTF_8));
			}
		}
		return path;
	}

	private static String text(InputStream in) throws Exception {
		// Closes the given stream once it has been read.
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void mergeReplacesChangedEntriesAndKeepsTheRest() throws Exception {
		// The package holds a.html and b.js; the update changes a.html and adds c.css.
		zip(pkg, "gzzs_mbc/", "", "gzzs_mbc/a.html", "old a", "gzzs_mbc/b.js", "b");
		String up = zip(Utils.getFilePath() + "gzzs_mbc_up.db", "gzzs_mbc/", "", "gzzs_mbc/a.html", "new a", "gzzs_mbc/c.css", "c");
		// operZipFile reports success with true and rewrites the package at pkg.
		assertTrue(ZipOper.operZipFile(up, pkg));
		try (ZipFile z = new ZipFile(pkg)) {
			List<String> names = new ArrayList<String>();
			Collections.list(z.entries()).forEach(e -> names.add(e.getName()));
			Collections.sort(names);
			// Sorted because entry order is not part of the rule: changed entries replaced,
			// untouched ones kept, new ones added.
			assertEquals(List.of("gzzs_mbc/", "gzzs_mbc/a.html", "gzzs_mbc/b.js", "gzzs_mbc/c.css"), names);
			assertEquals("new a", text(z.getInputStream(z.getEntry("gzzs_mbc/a.html"))));
			assertEquals("b", text(z.getInputStream(z.getEntry("gzzs_mbc/b.js"))));
			assertEquals("c", text(z.getInputStream(z.getEntry("gzzs_mbc/c.css"))));
		}
		// No gzzs_mbc_temp.db may be left beside the package after the merge.
		assertFalse(new File(Utils.getFilePath() + "gzzs_mbc_temp.db").exists());
	}

	@Test
	public void requestPathsMapToPackageEntries() throws Exception {
		// A large random picture with a fixed seed checks that binary content survives the Base64
		// round trip.
		byte[] png = new byte[150000];
		new Random(1).nextBytes(png);
		zip(pkg, "gzzs_mbc/images/a.png", "img", "gzzs_mbc/js/app.js", "js", "gzzs_mbc/www/index.html", "<p>\r\nx</p>",
				"gzzs_mbc/img/B.PNG", png);
		// The query is dropped and the path is matched by its tail: /css/images/a.png finds
		// gzzs_mbc/images/a.png although there is no css folder.
		assertEquals("img", text(ZipOper.readZipFileCotent2(null, "/css/images/a.png?v=2")));
		assertEquals("js", text(ZipOper.readZipFileCotent2(null, "/js/app.js")));
		// The leading slash is optional, and a path that already starts with the project name is
		// taken as the entry name.
		assertEquals("js", text(ZipOper.readZipFileCotent2(null, "js/app.js")));
		assertEquals("js", text(ZipOper.readZipFileCotent2(pkg, "gzzs_mbc/js/app.js")));
		// A missing entry gives null from readZipFileCotent2 but an empty string from
		// readZipFileCotent.
		assertNull(ZipOper.readZipFileCotent2(null, "/js/none.js"));
		assertEquals("", ZipOper.readZipFileCotent(null, "www/none.html"));
		// text comes back line by line, images as one line of Base64
		assertEquals("<p>\nx</p>\n", ZipOper.readZipFileCotent(null, "www/index.html"));
		// B.PNG in capitals is still handled as an image.
		assertArrayEquals(png, Base64.getDecoder().decode(ZipOper.readZipFileCotent(null, "gzzs_mbc/img/B.PNG")));
	}

	@Test
	public void cacheRefreshSkipsParentSegments() throws Exception {
		// upMemoryFile refreshes the cache of the running web screen, so one is built and stored
		// in mKwMain first.
		WebMainActivity.mKwMain = Robolectric.buildActivity(WebMainActivity.class).setup().get();
		TinyCache cache = WebMainActivity.mKwMain.mCache;
		// Keys with a real .. segment, with backslash separators, one whose name only starts with
		// .., and one whose zip entry has no project prefix.
		String[] keys = { "css/a.css", "../x.css", "a\\..\\y.css", "..z.css", "w.css" };
		for (String k : keys) {
			// Every cached file starts as old, so the refresh can be seen per file.
			Files.writeString(cache.getFile("gzzs_mbc/" + k).toPath(), "old");
		}
		String up = zip(Utils.getFilePath() + "up.zip", "gzzs_mbc/css/a.css", "new", "gzzs_mbc/../x.css", "new",
				"gzzs_mbc/a\\..\\y.css", "new", "gzzs_mbc/..z.css", "new", "w.css", "new", "gzzs_mbc/js/n.js", "new");
		assertTrue(ZipOper.upMemoryFile(up));
		// Only names with a .. segment keep old; ..z.css is a plain name and is refreshed, and
		// w.css is refreshed from an entry without the project prefix.
		String[] want = { "new", "old", "old", "new", "new" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], want[i], Files.readString(cache.getFile("gzzs_mbc/" + keys[i]).toPath()));
		}
		// An entry with no cached file is not written into the cache; only existing files are
		// refreshed.
		assertFalse(cache.getFile("gzzs_mbc/js/n.js").exists());
	}
}
