package cn.evderio.app.bean;

import static org.junit.Assert.fail;

import cn.evderio.app.AppException;

import org.json.JSONObject;
import org.junit.Test;

public class ParseTest {

	private interface Parse {
		void run(JSONObject json) throws Exception;
	}

	private static void assertFails(Parse parse, String json) throws Exception {
		try {
			parse.run(new JSONObject(json));
		} catch (AppException e) {
			return;
		}
		fail("parsed as if valid: " + json);
	}

	@Test
	public void itemsLackingAFieldAndListsLackingTheirDataFailAsAppException() throws Exception {
		// a news item without creator and created, a reply without its avatar key
		assertFails(News::parse, "{\"id\":1,\"title\":\"t\",\"klass\":1,\"summary\":\"s\",\"url\":\"u\"}");
		assertFails(Effect::parse, "{\"id\":1,\"dateandtime\":\"d\",\"klass\":1,\"topic\":\"t\",\"username\":\"u\",\"body\":\"b\"}");
		// an effect list without data, and empty outer data arrays
		assertFails(Effect::parseList, "{\"result\":0}");
		assertFails(Effect::parseList, "{\"data\":[]}");
		assertFails(NewsList::parse, "{\"data\":[]}");
		assertFails(NewsImagesList::parse, "{\"data\":[]}");
	}
}
