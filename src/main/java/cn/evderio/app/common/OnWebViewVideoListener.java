/*
 * A single-method callback that receives a video URL string.
 */
package cn.evderio.app.common;

public interface OnWebViewVideoListener {

	/**
	 * 支持网页html5视频添加自定义显示
	 * 
	 * @param videoUrl
	 */
	public void onVideoClick(String videoUrl);

}
