/*
 * Inherits every field of QueryChallengeCurrentResponsePackage unchanged and declares nothing of
 * its own.
 */
package lorreren.kalaok.lutongnet.comm;

public class QueryChallengeHistoryResponsePackage extends QueryChallengeCurrentResponsePackage
{
}
