package lorreren.kalaok.lutongnet.comm;

//查询对手作品列表
public class FindOpponentWorksResposePackage extends QueryWorksListResponsePackage{
}
