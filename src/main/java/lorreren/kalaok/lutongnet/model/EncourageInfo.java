package lorreren.kalaok.lutongnet.model;

/**
 * 鼓励信息
 */
public class EncourageInfo {
    public int encourage_type; //类型: 1鲜花、2掌声、3金麦

    /**
     * WorksInfo keeps a list of these in m_list_encourage.
     */
    public int encourage_count; //鼓励值
}
