/*
 * Parses JSON into Effect records of two shapes: an effect post with title, poster and url, or a
 * reply with topic, user, face and body. The catalog field tells the two apart. parseList unwraps
 * a nested envelope and hands each inner record to parse. Both methods turn any exception into
 * AppException, io for an IOException and parse otherwise, and give an empty result for null
 * input.
 */
package cn.evderio.app.bean;

import cn.evderio.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成效对象
 */
public class Effect extends Entity {
    // 0 为成效
    public static final int EFFECT = 0;
    // 1 为成效回复
    public static final int EFFECT_REPLY = 1;
    public int topicid;     // 主题编号
    public String dateandtime;
    public int klass;
    public String title; // 标题
    public String postusername;  // 发表人
    public String url;

    public String topic;     // 回复主题
    public String username;  // 回复人
    public String userface;  // 回复人头像
    public String body;      // 回复内容
    /**
     * Stays 0, equal to EFFECT, when neither key set matches.
     */
    public int catalog; // 0  or 1

    public static Effect parse(JSONObject jsonObj) throws AppException {
        Effect effect;
        if (jsonObj == null) {
            effect = new Effect();
        } else {
            effect = new Effect();
            try {
                // id, dateandtime and klass are read in both shapes; a missing one fails the whole
                // parse.
                effect.topicid = jsonObj.getInt("id");
                effect.dateandtime = jsonObj.getString("dateandtime");
                effect.klass = jsonObj.getInt("klass");
                // The post shape is tested first, so an object carrying both key sets parses as a
                // post.
                if( jsonObj.has("title") && jsonObj.has("postusername") && jsonObj.has("url")) {
                    effect.title = jsonObj.getString("title");
                    effect.postusername = jsonObj.getString("postusername");
                    effect.url = jsonObj.getString("url");
                    effect.catalog = Effect.EFFECT;
                } else if (jsonObj.has("topic") && jsonObj.has("username") && jsonObj.has("body")){
                    effect.topic = jsonObj.getString("topic");
                    effect.username = jsonObj.getString("username");
                    // UserFace is not part of the has test above, so a reply without it fails the
                    // parse.
                    effect.userface = jsonObj.getString("UserFace");
                    effect.body = jsonObj.getString("body");
                    effect.catalog = Effect.EFFECT_REPLY;
                }
            } catch (Exception e) {
                if (e instanceof IOException) {
                    e.printStackTrace();
                    throw AppException.io(e);
                } else {
                    e.printStackTrace();
                    throw AppException.parse(e);
                }
            }
        }
        return effect;
    }


    public static List<Effect> parseList(JSONObject jsonObj) throws AppException {
        List<Effect> effects;
        if (jsonObj == null) {
            effects = new ArrayList<Effect>(0);
        } else {
            effects = new ArrayList<Effect>();
            try {
                // The expected input is {"data":[{"data":[r1,r2]}]}, which yields two Effects;
                // org.json's getJSONArray throws on a missing key, which ends in
                // AppException.parse.
                if(jsonObj.getJSONArray("data") != null) {
                    JSONArray jsonlist = jsonObj.getJSONArray("data");
                    if (jsonlist != null) {
                        // Only the first element of the outer array is read.
                        jsonObj = (JSONObject) jsonlist.opt(0);
                    }
                    if (jsonObj.getJSONArray("data") != null) {
                        jsonlist = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonlist.length(); i++) {
                            effects.add(parse(jsonlist.getJSONObject(i)));
                        }
                    }
                }

            } catch (Exception e) {
                if (e instanceof IOException) {
                    e.printStackTrace();
                    throw AppException.io(e);
                } else {
                    e.printStackTrace();
                    throw AppException.parse(e);
                }
            }
        }
        return effects;
    }
}
