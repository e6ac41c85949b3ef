/*
 * Pairs a pattern title with its list of TopicInfo options.
 */
package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

/**
 * Mv出镜列表：选项信息
 */
public class MvShowPatternInfo {

    public String m_patternTitle;//选项名称

    public ArrayList<TopicInfo> m_patternOptions;//选项信息内容

}
