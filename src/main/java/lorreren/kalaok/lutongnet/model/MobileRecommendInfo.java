package lorreren.kalaok.lutongnet.model;

/**
 * 
 * @ClassName: MobileRecommendInfo 
 * @Description: 首页广告信息
 *
 */
public class MobileRecommendInfo {
	
	/**
	 * All fields are strings, including the id and type.
	 */
	public String recommend_id;//推荐图片ID

	public String recommend_url; //链接地址
	
	public String recommend_type;//链接类型
	
	public String recommend_logo;//推荐图片截图地址
	
}
