package lorreren.kalaok.lutongnet.model;

/**
 * PK热线模块 响应信息。 记录 Q&A: Q:点歌的信息，A：反馈的具体消息
 */
public class ResponseMessageInfo {

    /**
     * 点歌消息
     */
    public String mQuestion;

    /**
     * 反馈的具体消息
     */
    public String mAnswer;

}
