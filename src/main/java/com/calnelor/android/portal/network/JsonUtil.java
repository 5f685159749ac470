/*
 * JSON helpers built on one shared Gson instance and on org.json: they map JSON to an object of a
 * given class, write lists and strings as JSON text, read one key from a JSON object, and load a
 * JSON object from a cache file that may be GBK-encoded.
 */
package com.calnelor.android.portal.network;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = JsonUtil.class.getSimpleName();
    private static final Gson gson = new Gson();

    /**
     * Throws a Throwable naming the class when Gson yields null, as for null input; malformed JSON
     * fails inside fromJson itself.
     */
    public static <T> T TransformJson2Vo(String result, Class<T> clazz) throws Throwable {
        T vo = null;
        vo = gson.fromJson(result, clazz);
        if (null == vo) {
            throw new Throwable(clazz.getSimpleName() + " is null ");
        }
        return vo;
    }

    /**
     * 将List<T>对象转换为json string
     * @param list 需要转换的list
     * @return json串
     */
    public static <T> String TransformList2Json(List<T> list) {
        String json = "{}";
        try {
            json = gson.toJson(list);
        } catch (Exception ex) {
            // On failure the result is the exception message, not JSON, so callers get a String
            // either way.
            json = ex.getLocalizedMessage();
        }
        return json;
    }

    public static String string2json(String str) {
        String json = "{}";
        try {
            // Produces a quoted, escaped JSON string literal: a"b becomes "a\"b" with the outer
            // quotes included.
            json = gson.toJson(str);
        } catch (Exception ex) {
            json = ex.getLocalizedMessage();
        }
        return json;
    }

    public static String getString(String content, String key) throws JSONException {
        JSONObject jo = new JSONObject(content);
        // Returns "" when the key is absent; content that is not a JSON object throws
        // JSONException.
        return jo.optString(key);
    }

    public static JSONObject getJsonObjectFromFile(File cacheFile, boolean needTransforFromGBK2UTF) throws IOException {

        if (null != cacheFile) {
            // A GBK file is read byte for byte (ISO-8859-1) so its bytes can be decoded as GBK below.
            BufferedReader br = new BufferedReader(needTransforFromGBK2UTF
                    ? new InputStreamReader(new FileInputStream(cacheFile), "ISO-8859-1")
                    : new FileReader(cacheFile));
            StringBuilder sb = new StringBuilder();
            String s = null;
            // readLine drops line breaks and the lines are joined without separators, which JSON
            // tolerates between tokens.
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
            br.close();

            String contentGBK = sb.toString();
            if (null != contentGBK) {

                // 将从缓存文件中读出的数据进行GBK到UTF8的转码
                String contentUTF = contentGBK;
                if (needTransforFromGBK2UTF) {
                    // Takes back the file's bytes and decodes them as GBK.
                    contentUTF = new String(contentGBK.getBytes("ISO-8859-1"), "GBK");
                }

                try {
                    return new JSONObject(new String(contentUTF.getBytes("UTF-8")));
                } catch (JSONException e1) {
                    // A cache file that does not parse is deleted and the method returns null, as
                    // it does for a null file.
                    cacheFile.delete();
                }
            }
        }
        return null;
    }
}
