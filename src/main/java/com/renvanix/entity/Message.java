package com.renvanix.entity;

/**
 * 
 * 描述：个人消息
 */
public class Message {

}
