/*
 * Carries a single result code, preset to 0xFF until something assigns it.
 */
package lorreren.kalaok.lutongnet.comm;

// 一般返回
public class GeneralResponse {
	public int result = 0xFF;
}
