/*
 * Enumerates content modules. Each constant pairs a module id string with a request URL and an
 * integer, all exposed read-only through getters.
 */
package cn.evderio.app.common;

import java.io.Serializable;

public enum ModuleType implements Serializable {

	/**
	 * Values repeat across constants: several share the module id "xinwen_dutu" and an empty URL,
	 * and 0 is used by many. Neither getModuleId nor getIntValue therefore identifies a constant
	 * uniquely.
	 */
	ZGZH_AD("zgzh_ad", "http://news.example/zhnews40app/gg_a.asp", 0),
	
	NEWS_CENTER("xinwen_zhongxin", "http://news.example/zhnews40app/xinweizhongxin_a1.asp", 1),
	NEWS_IMAGE("xinwen_dutu", "http://news.example/zhnews40app/dutu_a.asp", 2),
	
	NEWS_RECOMMEND("xinwen_recommend", "http://news.example/zhnews40app/xinwei_tui_a.asp", 0),

	NEWS_RELATED("xinwen_related", "http://news.example/zhnews40app/xiangguan.asp", 0),
	NEWS_VEDIO("xinwen_dutu", "", 0),
	NEWS_RADIO("xinwen_dutu", "", 0),
	NEWS_PIONEER("xinwen_dutu", "", 0),

	PEOPLE_WSFY("people_wsfy", "http://news.example/zhnews40app/wangshangfayan_a.asp", 1),
	PEOPLE_MSZZ("people_mszz", "http://news.example/zhnews40app/minshengzhuizong_a.asp", 2),
	PEOPLE_ZXFT("people_zxft", "http://news.example/zhnews40app/zaixianfangtan_a.asp", 3),

	EFFECT_MSKD("effect_mskd", "http://forum.example/list_app.asp?bid=1", 1),
	EFFECT_XZLT("effect_xzlt", "http://forum.example/list_app.asp?bid=2", 2),
	EFFECT_WSFY("effect_wsfy", "http://forum.example/list_app.asp?bid=3", 3);

	private String mid;
	private String url;
	private int intValue;

	ModuleType(String mid, String url, int intValue) {
		this.mid = mid;
		this.url = url;
		this.intValue = intValue;
	}

	public String getModuleId() {
		return mid;
	}

	public String getUrl() {
		return url;
	}

	public int getIntValue() {
		return intValue;
	}

}
