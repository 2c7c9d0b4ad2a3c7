/*
 * Process-wide key-value store, created on first use and shared by every caller through getSession
 * until cleanUpSession empties it.
 */
package com.zalrino.sunnytask.utils;

import java.util.HashMap;

/**
 * 数据容器：进程内共享的键值对（单例）
 */
public class Session {
    private static Session session;
    private HashMap<String, Object> map = new HashMap<String, Object>();

    private Session() {
    }

    public static Session getSession() {
        // Created lazily on the first call. Every later call returns the same instance.
        if (session == null) {
            session = new Session();
        }
        return session;
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Object get(String key) {
        // A missing key and a key stored with null both give null.
        return map.get(key);
    }

    public void remove(String key) {
        map.remove(key);
    }

    /**
     * 清空数据容器
     */
    public void cleanUpSession() {
        map.clear();
    }
}
