/*
 * Holds one message as three strings: type, text and parameter.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 消息信息
 */
public class MessageInfo {
    public String m_type;

    public String m_msg;

    public String m_param; //msgcount
}
