/*
 * Checks that scaleImageSize shrinks a width and height pair until the longer side equals the
 * limit, keeping the ratio.
 */
package cn.evderio.app.common;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ImageUtilsTest {

	@Test
	public void scaleImageSizeFitsTheSquareKeepingAspect() {
		assertArrayEquals(new int[] { 200, 100 }, ImageUtils.scaleImageSize(new int[] { 800, 400 }, 200));
		assertArrayEquals(new int[] { 150, 200 }, ImageUtils.scaleImageSize(new int[] { 300, 400 }, 200));
		// 120 by 200 already fits, so it stays the same. 2000 by 3 scales by a tenth, which would
		// make the height 0.3, yet the height comes out as 1.
		assertArrayEquals(new int[] { 120, 200 }, ImageUtils.scaleImageSize(new int[] { 120, 200 }, 200));
		assertArrayEquals(new int[] { 200, 1 }, ImageUtils.scaleImageSize(new int[] { 2000, 3 }, 200));
	}
}
