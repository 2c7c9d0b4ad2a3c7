/*
 * Accepts a string only if it is all ASCII digits and begins with one of the Config.phone_nunber
 * prefixes. The empty string fails the digit check.
 */
package com.zalrino.sunnytask.utils;

import com.zalrino.sunnytask.config.Config;

/**
 * 输入校验
 */
public class Verificat {

    /**
     * 是否像手机号：全是数字，并以手机号段开头（不检查长度）
     */
    public static boolean phoneFormat(String phone) {
        if (!phone.matches("[0-9]+")) {
            return false;
        }
        for (String prefix : Config.phone_nunber) {
            if (phone.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
