/*
 * Holds one lyric line with per-word times, a millisecond start and end, and the text. The
 * constructor passes its raw string straight to setKsc, which scans it with a pattern that matches
 * single-quoted substrings.
 */
package lorreren.kalaok.lutongnet.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KSCParserLine {
    public int[] m_ary_time;//各字的时间 （毫秒）

    public int m_msec_from; //时间
    public int m_msec_to;
    public String m_words; //歌词字幕
    
    

    public KSCParserLine(String strKSC) {
        setKsc(strKSC);
    }

    public void setKsc(String strKSC) {
        Pattern p = Pattern.compile("'([^']*)'");
        Matcher m = p.matcher(strKSC);
        if (m.find())
            if (m.groupCount() == 4) {
                m.group(1);
                m.group(2);
                m.group(3);
                m.group(4);
            }
    }

    protected int timetoMsec(String strTime) {
        return 0;
    }


}
