/*
 * Joins the top recognition candidate of each word in one dictation JSON result, and returns an
 * empty string instead of throwing.
 */
package com;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析工具
 */
public class JsonParser {

    /**
     * 拼接一条听写(IAT)结果中识别出的文字：取 "ws" 中每个词的第一个候选 "cw" 的 "w"。
     * 例如 {"ws":[{"cw":[{"w":"你好"}]},{"cw":[{"w":"。"}]}]} 得到 "你好。"。
     * 格式不对（或为 null）时返回 ""。
     */
    public static String parseIatResult(String json) {
        if (json == null) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // An empty "cw" array or a missing "w" throws JSONException, so one bad word
                // empties the whole result rather than being skipped.
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            return "";
        }
        return ret.toString();
    }
}
