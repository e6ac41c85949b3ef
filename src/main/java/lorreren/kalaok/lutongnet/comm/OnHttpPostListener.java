/*
 * Callback pair that receives the command ID together with either an exception or a response code
 * and content string.
 */
package lorreren.kalaok.lutongnet.comm;

public interface OnHttpPostListener {
	public void onException(int iCmdID, Exception ex);
	public void onHttpRespondContent(int iCmdID, int code, String content);
}
