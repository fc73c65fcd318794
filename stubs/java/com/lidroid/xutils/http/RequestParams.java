// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: query-string and body parameters of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<String[]> queryStringParams = new ArrayList<>();
    private final Map<String, Object> bodyParams = new LinkedHashMap<>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.put(name, file);
    }

    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }
}
