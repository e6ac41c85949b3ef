package lorreren.kalaok.lutongnet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @file KSCParserItem.java
 *
 * @brief 分析歌词项(ksc歌词内容)
 *
 */
public class KSCParserItem {
	/** 歌词起始时间（以毫秒计）| Lyrics start time(in milliseconds)*/
	protected int m_msec_from;
	/**歌词终止时间（以毫秒计） | Lyrics end time(in milliseconds)*/
	protected int m_msec_to;
	/** 歌词内容 |Song lyrics*/
	protected String m_words;
	/** 音符时长数组  | Note duration(array) */
	protected long[] m_ary_time;

	public KSCParserItem(String ksc) {
		setKsc(ksc);
	} 


	/**
	 * Expects four single-quoted fields: start time, end time, lyric text and comma-separated
	 * fragment durations. Without a match every field keeps its default, so the fragment array
	 * stays null.
	 */
	public void setKsc(String ksc) {
		String regex = "'([^']*)'.*'([^']*)'.*'([^']*)'.*'([^']*)'";//([^']*):表示*长度的无'的字符串,'([^']*)':单引号为边界,其内为*长度的无'串
		Pattern pattern = Pattern.compile(regex);//编译模式
		
		Matcher matcher = pattern.matcher(ksc);//得到Matcher，用于matches
		/*matcher.find():尝试查找与该模式匹配的输入序列的下一个子序列。
		matcher.groupcount:返回此匹配器模式中的捕获组数量。
		 */
		if (false == matcher.find() ||(4 != matcher.groupCount()) ) {
			return;
		}
		
		String from = matcher.group(1);
		String to   = matcher.group(2);
		m_words     = matcher.group(3);
		// m_msec_from must be set before sectoArray runs, because the fragment times start from
		// it.
		String types = matcher.group(4);
		/*下面解析这四种数据*/
		// 获得起始时间
		m_msec_from = timetoMsec(from);
		//获得终止时间
		m_msec_to   = timetoMsec(to);
		//获得数字串的理解
		m_ary_time  = sectoArray(types);
	}

	/**
	 * 时间点字符串转毫秒数
	 * @param sec
	 * @return
	 */
	protected int timetoMsec(String sec) {
		// Reads mm:ss.mmm with exactly two, two and three digits. '01:23.456' gives 60000 + 23000
		// + 456 = 83456. With no match the result is 0.
		String regex = "(\\d{2}):(\\d{2})\\.(\\d{3})";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(sec);

		int min  = 0;
		int sec1 = 0;
		int msec = 0;

		if (matcher.find()) {
			if (matcher.groupCount() != 3) {
				return 0;
			}

			min = Integer.parseInt(matcher.group(1));
			sec1 = Integer.parseInt(matcher.group(2));
			msec = Integer.parseInt(matcher.group(3));
		}

		return (min * 60 * 1000 + sec1 * 1000 + msec);//因为数据是以毫秒为单位的
	}

	/**
	 * Each duration is added to a running end time that starts at m_msec_from. With start 1000 and
	 * '200,300' the entries are (1000 << 32 | 1200) and (1200 << 32 | 1500). An entry not starting
	 * with a digit or '-' matches empty, and parseInt throws NumberFormatException.
	 */
	protected long[] sectoArray(String time) {
		String[] times = time.split(",");

		if (null == times) {
			return null;
		}

		long[] ret = new long[times.length];

		
		//开始时间atm和结束时间into，初始化为m_msec_from
		int atm = m_msec_from;
		int into = m_msec_from;

		Pattern pattern = Pattern.compile("([\\-]?\\d*)");
		Matcher matcher = null;//结果集
		int tm = 0;//每个字的持续时间

		/* 循环获取数据 */
		for (int i = 0; i < times.length; i++) {
			matcher = pattern.matcher(times[i]);
			if (matcher.find()) {
				tm = Integer.parseInt(matcher.group(1));//转换成10进制整型数，这时候的matcher.group(1):是[-]?\\d*
				into += tm;

				long tmp = atm;//把开始时间atm给整型tem
				//tem时间剩余32位到最高位去
				tmp <<= 32;
				//与这循环找到的当前fragment的结束时间into进行移位，目的是和tem做高低位结合
				tmp |= into; 
				//此时已经把当前的第i位fragment的开始和结束时间合并存入
				ret[i] = tmp;
				//当前的开始时间指向当前fragment的结束时间
				atm = into;
			}
		}

		return ret;
	}

	
	/**
	 * 返回歌词开始时间（以毫秒计）
	 * @return 歌词开始时间（以毫秒计）
	 */
	public int getFrom() {
		return m_msec_from;
	}

	/**
	 * 返回歌词结束时间（以毫秒计）
	 * @return 歌词结束时间
	 */
	public int getTo() {
		return m_msec_to;
	}

	/**
	 * 返回歌词内容
	 * @return 歌词内容
	 */
	public String getWords() {
		return m_words;
	}

	/**
	 * 判断是否是相关歌词
	 * @param msec 时间戳
	 * @return true表示是属于该项歌词 
	 */
	public boolean isMyTime(int msec) {
		return (m_msec_from <= msec && msec <= m_msec_to);
	}

	/**
	 * 根据时间戳计算歌词项索引
	 * @param msec 时间戳
	 * @return 索引
	 */
	public int getIndex(int msec) {
		if (false == isMyTime(msec)) {
			return -1;
		}

		int add  = msec - m_msec_from;
		int sub  = m_msec_to - m_msec_from;

		if (sub <= 0) {
			return -1;
		}

		if (null == m_ary_time || 0 == m_ary_time.length) {
			return -1;
		}

		// Linear first guess, corrected by the scans below. With 5 fragments, a line from 1000 to
		// 2000 and msec 1500, it gives 4 * 500 / 1000 = 2.
		int pos = (m_ary_time.length - 1) * add / sub;

		if (pos < 0 || pos >= m_ary_time.length) {
			return -1;
		}

		long tem = m_ary_time[pos];
		int from = (int) (tem >> 32);
		// The (int) cast keeps the low 32 bits, which hold the fragment end time.
		int to   = (int) (tem & 0x00000000FFFFFFFF);

		if (from > msec || msec > to) {
			int ret_pos = pos;
			// Picks the first fragment, scanning from the start or from the guess onward, that
			// ends at or after msec.
			if (msec <= from) {
				for (int i = 0; i < pos; i++) {
					long tmp = m_ary_time[i];
					int f = (int) (tmp >> 32);
					int t = (int) (tmp & 0x00000000FFFFFFFF);
					if (msec <= t) {
						ret_pos = i;
						break;
					}
				}
			} else {
				for (int i = pos; i < m_ary_time.length; i++) {
					long tmp = m_ary_time[i];
					int f = (int) (tmp >> 32);
					int t = (int) (tmp & 0x00000000FFFFFFFF);
					if (msec <= t) {
						ret_pos = i;
						break;
					}
				}
			}

			pos = ret_pos;
		}

		return pos;
	}

	/**
	 * 返回歌词时长
	 * @return 音符持续时间的数组序列，每个歌词由若干音符组成，包括4个字节的前半部分和4个字节的后半部分，前半部分对应音符开始时间，后半部分对应音符结束时间，具体示意图如下：
	 * Duration of returning music ,Sequence of the note, contains 64bit,The first half of the preposition 32 bits is the begin time of the note, 
	 * the last 32 bits is the stop time of the note, the diagram is shown below:
	 *    64---------------------32----------------------------0
	 * 	  |    音符开始时间       |       音符结束时间       | 
	 * 	  |  start time of note  |  stop time of note      |
	 * 	  |---------------------------------------------------|
     *    |            ................................       |
     *    |---------------------------------------------------|
	 */
	public long[] getTimeFragment(){
		return m_ary_time;
	}

	/**
	 * 返回指定音符的开始时间和结束时间.请见getTimeFragment方法说明
	 * @param index 音符索引
	 * @return 音符的开始与结束时间（格式同getTimeFragment），无效时为0
	 */
	public long getDurationByIndex(int index){
		long nDuration = 0;
		// Returns 0 when there are no fragments or index is negative or past the end.
		if(null != m_ary_time && index >= 0 && index < m_ary_time.length ){
			nDuration = m_ary_time[index];
		}
		return nDuration;
	}

}
