package lorreren.kalaok.lutongnet.comm;

//发现更多人
public class FindPersonResponsePackage extends QueryFollowResponsePackage{
}
