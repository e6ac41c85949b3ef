/*
 * Adds no fields, so a user info reply has the login response's shape.
 */
package lorreren.kalaok.lutongnet.comm;

public class QueryUserInfoResponsePackage extends LoginResponsePackage
{
}
