/*
 * Builds the logged-in user from a nested JSON response and formats that user's fields into a
 * cookie-style string. parse returns null whenever the expected nesting or the userid key is
 * absent.
 */
package cn.evderio.app.bean;

import cn.evderio.app.AppException;
import cn.evderio.app.common.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前登陆用户实体类
 */
@SuppressWarnings("serial")
public class User extends Entity implements Serializable {

	public int userid;
	public String username;
	public String userclass;
	public String userpost;

	public static User parse(JSONObject jsonObj) throws AppException {
		User user = null;
		if(jsonObj == null)
			return user;
		
		try {
			// The expected shape is an outer "data" array whose first object holds "category" and
			// an inner "data" array. The first object of that inner array carries userid,
			// username, userclass and userpost.
			if (jsonObj.getJSONArray("data") == null)
				return user;

			JSONArray jsonlist = jsonObj.getJSONArray("data");
			if (jsonlist != null)
				jsonObj = (JSONObject) jsonlist.opt(0);

			if (jsonObj.getString("category") == null || jsonObj.getJSONArray("data") == null)
				return user;

			jsonObj = jsonObj.getJSONArray("data").getJSONObject(0);
			if (jsonObj == null || !jsonObj.has("userid"))
				return user;

			user = new User();
			user.userid = jsonObj.getInt("userid");
			user.username = jsonObj.getString("username");
			user.userclass = jsonObj.getString("userclass");
			user.userpost = jsonObj.getString("userpost");

		} catch (Exception e) {
			// Only IOException and AppException are logged and rethrown. Any other exception, such
			// as a missing key in org.json, is neither rethrown nor logged, and the method returns
			// whatever user holds at that point.
			if (e instanceof IOException) {
				e.printStackTrace();
				throw AppException.io(e);

			} else if (e instanceof AppException) {
				e.printStackTrace();
				throw AppException.parse(e);
			}
		}
		return user;
	}

	/**
	 * The username and userclass are URL-encoded as UTF-8. The UserGroupID and UserHidden values
	 * are fixed in the string.
	 */
	public String getPostCookie() {
		return "ck_info=unameid=" + userid + "&uname="
				+ StringUtils.toEncode(username, "utf-8") + "&UserClass="
				+ StringUtils.toEncode(userclass, "utf-8")
				+ "&UserGroupID=9&UserHidden=2";
	}

}
