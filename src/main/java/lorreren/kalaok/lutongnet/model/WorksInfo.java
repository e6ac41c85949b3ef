/*
 * Serializable holder for one work: ids, names, media code and URL, comment and listen counts,
 * time stamp, an open state, a local works id and a list of EncourageInfo entries. Only the
 * no-argument constructor exists, so callers fill the fields directly.
 */
package lorreren.kalaok.lutongnet.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作品信息
 */
public class WorksInfo implements Serializable {
    private static final long serialVersionUID = -8675581776958699446L;
    public String m_works_id;

    public String m_works_name;

    public String m_user_id;

    public String m_user_nick_name;

    public String m_media_code;

    public String m_works_media_url;

    public int m_comment_count;

    public int m_listen_count;

    public String m_time_stamp;

    /**
     * -1:处理中, 0:关闭, 1:开放
     */
    public int is_open;

    /** 鲜花/赞 中间表 主键id */
    public String m_local_works_id;

    public ArrayList<EncourageInfo> m_list_encourage;

    public WorksInfo() {}
    
}
