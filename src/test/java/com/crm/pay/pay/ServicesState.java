package com.crm.pay.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.HttpUtil;

import java.util.Collections;

/** the closed functions held by the services stand-in */
final class ServicesState {
    private static final String STATE = "http://127.0.0.1:8090/_admin/state";

    /** closes (or opens again) the deposit function "1" of a login */
    static synchronized void close(long login, boolean shut) throws Exception {
        JSONArray closed = JSON.parseObject(HttpUtil.get(STATE).body()).getJSONArray("closed");
        closed.removeIf(c -> ((JSONObject) c).getLongValue("login") == login);
        if (shut) {
            JSONObject entry = new JSONObject();
            entry.put("login", login);
            entry.put("function", "1");
            closed.add(entry);
        }
        HttpUtil.post(STATE, JSON.toJSONString(Collections.singletonMap("closed", closed)));
    }
}
