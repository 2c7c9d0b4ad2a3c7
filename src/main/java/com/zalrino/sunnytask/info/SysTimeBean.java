/*
 * Only the nested DataEntity carries the server time, which is kept as unparsed text.
 */
package com.zalrino.sunnytask.info;

/**
 * 服务器时间（GetSysTime）
 */
public class SysTimeBean {

    public static class DataEntity {
        private String SysTime;

        public String getSysTime() {
            return SysTime;
        }
    }
}
