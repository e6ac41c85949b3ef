/*
 * Pairs one WorksInfo with the list of CommentInfo comments on it.
 */
package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

public class WorksDetail {
    public WorksInfo m_works_info;

    public ArrayList<CommentInfo> m_list_comment_info;

}
