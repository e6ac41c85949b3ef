package lorreren.kalaok.lutongnet.model;

/**
 * 等级神话模块，创建 动态数据的树
 */
public class KaLaShowInfo 
{
	/**
	 * Count fields are ints; the rest are display strings.
	 */
	public String m_worksIconPath;//作品图标路径
	
	public String m_authorName;//作者名称
	
	public String m_GradeName;//级别名称
	
	public String m_authorSex;//作者性别
	
	public int m_kMoneyValue;//k币数值
}
