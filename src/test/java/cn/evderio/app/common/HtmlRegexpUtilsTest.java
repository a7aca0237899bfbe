/*
 * Checks the string rewrites in HtmlRegexpUtils against exact expected output: upload tags into
 * img elements, img src extraction, emoticon codes and line breaks.
 */
package cn.evderio.app.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HtmlRegexpUtilsTest {

	@Test
	public void uploadTagsBecomeSelfClosingImagesWithFullUrls() {
		// The upload tag matches in either letter case, a path that starts with a slash gets the
		// forum host prepended, and a full URL is kept as given.
		assertEquals("<img src=\"http://www.forum.example/UploadFile/a.jpg\" />正文"
				+ "<img src=\"http://host.example/b.png\" />",
				HtmlRegexpUtils.replaceUploadImgTag(
						"[upload=jpg]/UploadFile/a.jpg[/upload]正文[UPLOAD]http://host.example/b.png[/upload]"));
		assertEquals("", HtmlRegexpUtils.replaceUploadImgTag(""));
	}

	@Test
	public void imgSourcesAreListedInOrder() {
		// Sources in double quotes, single quotes or no quotes are all found, in document order,
		// and the imgx tag is not taken as an img.
		String html = "<p><img src=\"http://a.example/1.jpg\" /> x <IMG alt='y' src='up/2.png'></IMG>"
				+ "<img src=http://a.example/3.gif></p><imgx>";
		assertEquals(Arrays.asList("http://a.example/1.jpg", "up/2.png", "http://a.example/3.gif"),
				HtmlRegexpUtils.getImgUrlsFromHtml(html));
		assertEquals(0, HtmlRegexpUtils.getImgUrlsFromHtml(null).size());
	}

	@Test
	public void emoticonsAndLineBreaks() {
		assertEquals("好<img src=\"http://www.forum.example/images/emot/em01.gif\" />[emx]",
				HtmlRegexpUtils.replaceEmImgTag("好[em01][emx]"));
		// CRLF, LF and an escaped br each become <br/>, while a literal <br> stays as written.
		assertEquals("a<br/>b<br/>c<br/>d<br>e",
				HtmlRegexpUtils.replaceBr("a\r\nb\nc&lt;br /&gt;d<br>e"));
	}
}
