/*
 * Reads and writes string values in a named private preferences file: getBySp returns a map with
 * one entry per requested key, and saveBySp puts every pair of the given map into one editor and
 * commits it synchronously.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 读写工具
 */
public class SharedPreferencesUtils {

    /** 读出各键的值，未保存过的键为 "" */
    public static HashMap getBySp(Context context, String spName, String... keys) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        HashMap<String, String> map = new HashMap<String, String>();
        for (String key : keys) {
            // Duplicate keys collapse to one entry.
            map.put(key, sp.getString(key, ""));
        }
        return map;
    }

    /** 保存各键，其他键保持不变 */
    public static void saveBySp(Context context, String spName, Map<String, String> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
