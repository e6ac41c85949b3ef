/*
 * Subclass of QueryFollowResponsePackage that adds no fields, so it carries the same result,
 * paging and person list.
 */
package lorreren.kalaok.lutongnet.comm;

public class QueryFansResponsePackage extends QueryFollowResponsePackage
{
}
