package com.zenvaria.app.readingpen.booyue.net;

/**
 * Each constant picks its URL through HttpConfig.url.
 */
public enum HttpType {
	GET_TRANSCCEIVER,		//获取收音机电台列表
	GET_MUSICONE,			//获取某个电台的所有音乐列表
	REGISTER,				//注册
	LOGIN,					//登录
	EDIT_BABYINFOS,			//更新宝宝信息
	
	GET_BANNER,				//获取百科banner列表
	GET_VIDEO,				//获取视频
	GET_ENTRY_CLASSIFY,		//获取百科分类
	GET_ENTRYLIST,			//百科条目列表
	GET_ENTRY_DETAIL,		//百科目录详情
	CHANGE_PASSWORD,		//修改密码
    
	GET_BABYFRIEND, 		//获取好友列表
	GET_PARENT_HOPES, 		//获取父母愿望
	UPDATE_FRIENDS, 		//更新好友列表
	FEEDBACK,				//用户反馈

	GET_BOOKSTACK,			//获取绘本书架列表

	GET_READING_RECORD,
	GET_READING_RECORD_DETAIL,
	GET_SART_BABY,
	GET_RANKLIST,
	UPLOAD_ALL_RECORDS,
	GET_RECENT_READ,
	GET_BOOKLIST,
	GET_STATISTIC_INFO,
	UPLOAD_FAMILY_TIME,
	UPLOAD_READING_TIME,
	GET_INTEREST,
//============图书商城接口===============
	GET_BOOK_MALL,
	GET_BOOKMALL_BOOK_CATE,
	GET_BOOKCATE_DETAIL,
	GET_BOOK_DETAIL,
	SAVE_LOVE_BOOK,//收藏图书
	BOOK_EVALUATION,//保存对图书的评论
	GET_BOOKMALL_BANNER,//商城banner页
	GET_BOOKMALL_RECOMMEND,//商城推荐图书列表
	GET_BOOKCATEGORY_DETAIL,
	GET_RECOMMEND_BOOKLIST,
	GET_BOOK_VIDEO;
	
	/**
	 * Enum constants are single shared instances. A value set here is seen by every request that
	 * uses the same constant, until it is set again.
	 */
	public Object extra;
	public void setExtra(Object extra){
		this.extra = extra;
	}
}
