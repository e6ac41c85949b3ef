package lorreren.kalaok.lutongnet.model;

import android.graphics.Bitmap;

/**
 * MV观赏信息
 */
public class MvInfo {
    public String m_headerPath;//Mv作品头像

    public String m_mvName;//Mv名称

    public String m_mvAuthor;//Mv作者

    /**
     * Holds the image in memory next to its path; null until set.
     */
    public Bitmap m_headerBimap;//头像
}
