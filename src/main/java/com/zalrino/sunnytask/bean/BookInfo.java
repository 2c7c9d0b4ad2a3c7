package com.zalrino.sunnytask.bean;

/**
 * 用户的书本信息（登录返回的 BookList 元素）
 */
public class BookInfo {
}
