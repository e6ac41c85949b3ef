/*
 * Parses KSC karaoke lyric text into a list of KSCParserItem lines, plus a lyric color, a song
 * name and a singer. load runs separate regex passes over the whole string, and setWords builds
 * one item per karaoke.add(...) entry. setWords also joins each item's packed note time fragments,
 * in entry order, into one array. getItem and getPosition turn a playback time in milliseconds
 * into a lyric line: each estimates an index, then scans from it. m_lstContent is the shared
 * state; after release, the lookups return null, 0 or -1.
 */
package lorreren.kalaok.lutongnet;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @file KSCParser.java
 *
 * @brief ksc文件解析类,这是KSCParserItem项的集合
 * KSC file parse class, this is a collection of KSCParserItem item.
 *
 */
public class KSCParser {
	/**
	 * @msec_from 歌词起始时间（以毫秒计）|Lyrics start time(in milliseconds)
	 */
	protected int m_from_mmsec = 0;
	/**
	 * @msec_end 歌词终止时间（以毫秒计）|Lyrics end time(in milliseconds)
	 */
	protected int m_to_mmsec   = 0;
	/**
	 * @ary_ry 整句音符时长(以毫秒计)的数组，由其下歌词项整合而成|times of word If array information is integrated into his items
	 */
	protected long[] m_time_fragment = null;

	/**
	 * With null or empty input, every field keeps its default: m_lstContent stays null, so
	 * getCount returns 0 and getItem returns null.
	 */
	public KSCParser(String ksc) {
		if (ksc == null || ksc.length() == 0) {
			return;
		}

		load(ksc);
	}

	/**
	 * Each setter scans the full string on its own. setWords builds a new list on every call, but
	 * it only updates m_from_mmsec and m_to_mmsec when it finds entries, so a reload with no
	 * entries keeps the old bounds.
	 */
	public void load(String ksc) {
		setColor(ksc);
		setSongname(ksc);
		setSingername(ksc);
		setWords(ksc);
	}

	/**
	 * Afterwards getCount gives 0, getObject and getItem give null, getPosition gives -1 and
	 * getTimeFragment gives null; the start and end times keep their values.
	 */
	public void release() {
		if (null != m_lstContent) {
			m_lstContent.clear();
			m_lstContent = null;
		}
		if (null != m_time_fragment) {
			m_time_fragment = null;
		}
	}

	/***歌词颜色整型 | Lyrics color integer */
	public int m_rgb_color;

	/**歌曲名称 | Song Name*/
	public String m_song_name;

	/**歌手 | singer*/
	public String m_singer;

	/**歌词显示的所有集合 ｜ All collections of lyrics display * */
	public ArrayList<KSCParserItem> m_lstContent;

	/**
	 * color for example: b := rgb(224, 167, 148)
	 * @param ksc ksc规则中的颜色部分
	 */
	protected void setColor(String ksc) {
		// Matches text such as "b := rgb(224, 167, 148)", with exactly one whitespace character
		// around ":=" and after each comma; with no match, m_rgb_color keeps its value.
		Pattern pattern = Pattern
				.compile("b\\s\\:\\=\\s[r,R][g,G][b,B]\\((\\d{1,})\\,\\s(\\d{1,})\\,\\s(\\d{1,})\\)");
		Matcher matcher = pattern.matcher(ksc);

		if (matcher.find()) {
			System.out.println(matcher.group());

			if (matcher.groupCount() != 3) {
				m_rgb_color = 0xFFFFFFFF;
				return;
			}

			int r = Integer.parseInt(matcher.group(1));
			int g = Integer.parseInt(matcher.group(2));
			int b = Integer.parseInt(matcher.group(3));

			// Packs the color as 0xRRGGBB with zero alpha: rgb(224, 167, 148) gives 224*65536 +
			// 167*256 + 148 = 14722964. Values above 255 keep only their low 8 bits, and a digit
			// run beyond int range makes parseInt throw out of load.
			m_rgb_color = (r & 0xFF) << 16 | (g & 0xFF) << 8
					| (b & 0xFF);
		}
	}

	/**
	 * Only the first match counts, and the quoted name must be non-empty; with no match,
	 * m_song_name stays as it was.
	 */
	protected void setSongname(String ksc) {
		Pattern pattern = Pattern
				.compile("karaoke\\.songname\\s\\:\\=\\s\\'([^\\']{1,})\\'");
		Matcher matcher = pattern.matcher(ksc);

		if (matcher.find()) {
			System.out.println(matcher.group());

			if (matcher.groupCount() > 0) {
				m_song_name = matcher.group(1);
			}
		}
	}

	/**
	 * Unlike the song name, empty quotes are accepted here and set m_singer to "".
	 */
	protected void setSingername(String ksc) {
		Pattern pattern = Pattern
				.compile("karaoke\\.singer\\s\\:\\=\\s\\'([^\\']*)\\'");
		Matcher matcher = pattern.matcher(ksc);

		if (matcher.find()) {
			System.out.println(matcher.group());
			m_singer = matcher.group(1);
		}
	}

	protected void setWords(String ksc) {
		// The lazy group ends at the first ')', so the captured entry text stops there.
		Pattern pre_pattern = Pattern.compile("karaoke\\.add\\((.*?)\\)"); // 定义该正则表达式.这个是ksc中每一行的字符串
		Matcher pre_matcher = pre_pattern.matcher(ksc); // 此方法用于每行
		
		int from = 0;
		Pattern pattern = Pattern.compile("'([^']*)'.*'([^']*)'.*'([^']*)'.*'([^']*)'"); // 用于解析出那四种数据
		Matcher matcher = null;

		int pos = 0;
		int rySize = 0;
		ArrayList<long[]> lstRy = new ArrayList<long[]>();

		m_lstContent = new ArrayList<KSCParserItem>(); // 声明一个ArrayList,用于存放本首歌中的所有歌词

		int len = ksc.length(); // ksc内容的总长度,用于控制是否一直读到最后

		/**声明KSCParserItem类对象, 目的就是赋值给m_lstContent中 */
		KSCParserItem item;
		long[] ry;
		/**调用函数,将所有歌词提取出来 */
		while (pre_matcher.find(from)) {
			/**提取到一行Karaoke.add('')的内容 */
			String line = pre_matcher.group(1);
			matcher = pattern.matcher(line); // 得到Matcher，用于matches
			if (matcher.groupCount() != 4) {
				continue;
			}
			System.out.println(line); // 输出提配到的内容
			/** 
			 * 歌曲Lyrics 解析
			 */
			item = new KSCParserItem(line);
			/**得到到单个歌词的code(时间片段) */
			ry = item.getTimeFragment();
			// An item without fragments is still added to the list; it just adds nothing to the
			// joined array.
			if (ry != null) {
				rySize += ry.length;
				lstRy.add(ry);
			}
			m_lstContent.add(item);
			// Skips one character past the closing ')' and restarts the search there; the loop
			// ends when no entry remains or the offset passes the end.
			from = pre_matcher.end() + 1;
			if (from >= len) {
				break;
			}
		}

		pos = 0;
		/**音符序列,将所有的整型长数据都放到这里来，即将所有句子的所有字的code（时间片段）都放到这里来 为了方便使用*/
		m_time_fragment = new long[rySize]; 
		// Copies fragments in entry order: entries with 3 and 2 fragments give a 5-element array,
		// with the second entry's values starting at index 3.
		for (long[] lst : lstRy) {
			System.arraycopy(lst, 0, m_time_fragment, pos, lst.length);
			pos += lst.length;
		}
		
		//经过上面的循环我们的数组m_time_fragment已经有我们想要的拷贝和存在的，接下来我们要做的就是填充下面这两个值
		//m_from_mmsec和m_to_mmsec填充，这两个值需要在去分析一次我们得到的m_lstContent得到
		// 初始化歌词开始时间
		if (m_lstContent.size() > 0) {
			// 得到这首歌的歌词开始部分时间
			m_from_mmsec = m_lstContent.get(0).getFrom();
			//得到本首歌的歌词结束部分时间
			m_to_mmsec = m_lstContent.get(m_lstContent.size() - 1).getTo();
		}

	}

	/**
	 * 分析得到歌词项
	 * @param mmsec ksc当前时间（以毫秒计）
	 * @return KSCParserItem歌词项
	 */
	public KSCParserItem getItem(int mmsec) {
		// mmsec should be non-negative, since a negative value gives a negative estimated index
		// below.
		if (null == m_lstContent || m_lstContent.isEmpty()) {
			return null;
		}

		int max_mmsec;
		KSCParserItem item;

		// 首先判断最后一句歌词是否符合
		item = m_lstContent.get(m_lstContent.size() - 1);
		// The last line is tested first because its start time is the scale for the index
		// estimate.
		if (item.isMyTime(mmsec)) {
			return item;
		}

		max_mmsec = item.getFrom();

		if (max_mmsec <= 0) {
			return null;
		}

		// Times after the last line's end return null, so the estimate below stays at or below
		// mmsec*100/max_mmsec.
		if (mmsec > item.getTo()) {
			return null;
		}

		// 定位指定时间附近的歌词项
		int pos = mmsec * 100 / max_mmsec;
		// 估算位置不能超出歌词项数目
		if (pos >= m_lstContent.size()) {
			pos = m_lstContent.size() - 1;
		}
		// Estimates index mmsec*100/max_mmsec, capped at the last index: with the last line
		// starting at 200000 ms, mmsec 30000 gives index 15.
		item = m_lstContent.get(pos);

		if (item.isMyTime(mmsec)) {
			return item;
		}

		// Scans backward from just before the estimate when the time lies earlier, and forward
		// otherwise.
		if (mmsec < item.getFrom()) {
			int endfor_pos = pos - 1;
			for (int i = endfor_pos; i >= 0; i--) {
				item = m_lstContent.get(i);

				if (item.isMyTime(mmsec)) {
					return item;
				}
			}
		} else if (mmsec > item.getTo()) {
			int endfor_pos = pos + 1;
			for (int i = endfor_pos; i < m_lstContent.size(); i++) {
				item = m_lstContent.get(i);

				if (item.isMyTime(mmsec)) {
					return item;
				}
			}
		}

		// Also reached when the time falls in a gap between two lines.
		return null;
	}

	/**
	 * @brief 返回音符时长数据
	 * @return long[] 音符时长
	 */
	public long[] getTimeFragment() {
		return m_time_fragment;
	}

	/**
	 * @brief 通过索引返回歌词项内容
	 * @param index 歌词项索引
	 * @return 歌词项内容
	 */
	public KSCParserItem getObject(int index) {
		if (index < 0 || null == m_lstContent || index >= m_lstContent.size()) {
			return null;
		}

		return m_lstContent.get(index);
	}

	/**
	 * @brief 返回歌词项数目
	 * @return int 歌词项数目
	 */
	public int getCount() {
		return (null == m_lstContent) ? 0 : m_lstContent.size();
	}

	/**
	 * @brief 根据时间定位歌词位置
	 * @param msec 时间戳（以毫秒计）
	 * @return int 歌词位置
	 */
	public int getPosition(int msec) {
		if (null == m_lstContent || 0 == m_lstContent.size()) {
			return -1;
		}

		int min_msec = m_lstContent.get(0).getFrom();

		if (msec < m_lstContent.get(0).getTo())
			return 0;

		int max_msec = m_lstContent.get(m_lstContent.size() - 1).getTo();
		if (msec > max_msec) {
			return -1;
		}

		if (max_msec <= min_msec) {
			return -1;
		}

		// 定位指定时间附近的歌词项
		int pos = (msec - min_msec) * (m_lstContent.size() - 1)
				/ (max_msec - min_msec);

		// Interpolates linearly over the span from the first line's start to the last line's end:
		// from 10000 to 190000 ms with 10 lines, 100000 ms gives (90000*9)/180000 = 4.
		int ret_pos = pos;
		KSCParserItem item = m_lstContent.get(pos);

		if (item.isMyTime(msec)) {
			return pos;
		}

		// Both scans return the first line whose end is at or after msec. A time in a gap
		// therefore maps to the next line, not to -1, and if no line matches, the estimate is
		// returned.
		if (msec < item.getTo()) {
			for (int i = 0; i < pos; i++) {
				item = m_lstContent.get(i);
				if (msec <= item.getTo()) {
					ret_pos = i;
					break;
				}
			}
		} else if (msec > item.getFrom()) {
			for (int i = pos; i < m_lstContent.size(); i++) {
				item = m_lstContent.get(i);
				if (msec <= item.getTo()) {
					ret_pos = i;
					break;
				}
			}
		}
		return ret_pos;
	}
}
