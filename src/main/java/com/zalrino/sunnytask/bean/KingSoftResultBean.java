package com.zalrino.sunnytask.bean;

/**
 * KingSoftHttpManager 返回的结果：Success、Message，Data 为原样的 JSON 文本
 */
public class KingSoftResultBean {
    public boolean Success;
    public String Message;
    public String Data;
}
