/*
 * Checks UrlAnalysis.urlMatched against one rule at a time. The rule's integer kind picks what is
 * compared (tens digit) and how it is compared (units digit). Each case passes a single-entry map
 * from rule text to kind.
 */
package jp.co.jalmevik.android.plugin.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import jp.co.jalmevik.android.plugin.AppValues;

/** The URL rules: 1x whole URL, 2x host, 3x endpoint under TOP_URL; x1 prefix, x2 exact, x3 suffix. */
@RunWith(RobolectricTestRunner.class)
public class UrlAnalysisTest {

	private static boolean matched(String url, String rule, int kind) {
		return UrlAnalysis.urlMatched(url, Collections.singletonMap(rule, kind));
	}

	@Test
	public void wholeUrlRules() {
		assertTrue(matched("https://game.example.jp/shop?id=1", "https://game.example.jp/shop", 11));
		// Exact matching compares the whole URL, query included, so the trailing ?id=1 makes kind
		// 12 fail.
		assertFalse(matched("https://game.example.jp/shop?id=1", "https://game.example.jp/shop", 12));
		assertTrue(matched("https://game.example.jp/shop", "https://game.example.jp/shop", 12));
		assertTrue(matched("https://game.example.jp/a.pdf", ".pdf", 13));
		// The suffix compares against the end of the whole URL, so a trailing query stops .pdf
		// from matching.
		assertFalse(matched("https://game.example.jp/a.pdf?x", ".pdf", 13));
	}

	@Test
	public void hostRules() {
		assertTrue(matched("https://www.example.jp/a", "example", 21));
		assertTrue(matched("https://www.example.jp/a", "example.jp", 22));
		// Exact host matching: shop.example.jp is not example.jp, while the suffix kind 23 on the
		// next line accepts it.
		assertFalse(matched("https://shop.example.jp/a", "example.jp", 22));
		assertTrue(matched("https://shop.example.jp/a", "example.jp", 23));
		assertTrue(matched("https://example.jp/a", "example.jp", 23));
		// Host suffix matching keeps to the dot boundary: badexample.jp ends in example.jp as text
		// but still does not match.
		assertFalse(matched("https://badexample.jp/a", "example.jp", 23));
		assertTrue(matched("https://shop.example.jp/a", ".example.jp", 23));
		assertFalse(matched("no host here", "example", 21));
	}

	@Test
	public void endpointRulesApplyOnlyUnderTopUrl() {
		// TOP_URL is a static that the endpoint kinds read, so it is set before them, and it stays
		// set after this test.
		AppValues.TOP_URL = "https://game.example.jp";
		assertTrue(matched("https://game.example.jp/shop/list", "/shop", 31));
		assertFalse(matched("https://other.example.jp/shop/list", "/shop", 31));
		assertTrue(matched("https://game.example.jp/shop", "/shop", 32));
		assertFalse(matched("https://game.example.jp/shop/list", "/shop", 32));
		// The endpoint suffix is checked only when the URL lies under TOP_URL, as the next line
		// shows for another host.
		assertTrue(matched("https://game.example.jp/shop/list", "/list", 33));
		assertFalse(matched("https://other.example.jp/shop/list", "/list", 33));
	}
}
