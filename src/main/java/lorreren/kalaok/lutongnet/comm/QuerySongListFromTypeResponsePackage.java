/*
 * Adds nothing, so this reply carries the singer list response's fields, SingerInfo entries
 * included.
 */
package lorreren.kalaok.lutongnet.comm;

public class QuerySongListFromTypeResponsePackage extends QuerySingerListResponsePackage
{	
}
