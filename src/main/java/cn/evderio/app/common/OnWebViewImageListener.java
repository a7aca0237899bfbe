/*
 * A single-method callback that receives an image URL string.
 */
package cn.evderio.app.common;

public interface OnWebViewImageListener {

	/**
	 * 点击网页图片时支持的操作
	 * 
	 * @param imageUrl
	 */
	public void onImageClick(String imageUrl);

}
