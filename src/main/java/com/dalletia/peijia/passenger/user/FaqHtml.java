package com.dalletia.peijia.passenger.user;

/**
 * 常见问题: a question's answer page; its own class so that the title bar names it apart from 使用帮助.
 */
public class FaqHtml extends FaqListDetails {
}
