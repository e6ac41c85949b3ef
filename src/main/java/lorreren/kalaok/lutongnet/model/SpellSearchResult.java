/*
 * Holds one search hit as three strings: id, name and type.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 
 * @ClassName: SpellSearchResult 
 * @Description: 歌曲拼音查询结果(媒体名，歌手，编码)
 *
 */
public class SpellSearchResult {
	
	public String m_id;

	public String m_name;

	public String m_type;
}
