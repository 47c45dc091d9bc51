/*
 * Collects the server endpoint addresses the app calls, each one made by joining a shared host
 * prefix to a fixed path that ends in ".json". The paths cover chat uploads and messages, friends,
 * moods with their comments, replies and view requests, timelines, photos and albums, usage
 * statistics, sign-up and sign-in, third-party account binding, topics with their opinions, and
 * user profile and privacy settings. Callers use these names instead of building URLs by hand, so
 * moving the server or renaming a path is a one-line change here. No method or state is involved:
 * each value is fixed once the interface's fields are set.
 */
package com.pellerex.homi.common.constants;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below change nothing and every field is reachable as ConstantsUrl.NAME from any class.
 * Two pairs of fields hold the same path and reach the same endpoint. RESPONSE_MOOD and
 * MOOD_TIME_LINE_RESPONSE both end in "/mood/response.json", and TOPIC_LIST and
 * SPECIFIED_CATEGORY_TOPIC_LIST both end in "/topic/list.json". Editing one field of a pair leaves
 * the other unchanged, so callers using the two names would then reach different endpoints.
 */
public interface ConstantsUrl {

	/**
	 * Every other field starts with this prefix followed by a path that begins with "/". A host
	 * value H therefore gives H + "/user/get.json" for USER_INFO, with no separator added in
	 * between. If ConstantsApp.HTTP_HOST is a compile-time constant, all of these joined strings
	 * are constants too. The Java compiler then copies them into each class that reads them, so
	 * changing the host only takes effect in classes rebuilt afterwards.
	 */
	static final String SERVER = ConstantsApp.HTTP_HOST;
	
	
	/**
	 * 上传语音
	 */
	static final String CHAT_UPLOAD_VOICE                   =  SERVER + "/chat/upload/voice.json";
	
	/**
	 * 上传图片
	 */
	static final String CHAT_UPLOAD_IMAGE                   =  SERVER + "/chat/upload/image.json";
	
	/**
	 * 获取消息列表
	 */
	static final String GET_MESSAGE_LIST                    =  SERVER + "/chat/message/list.json";
	
	/**
	 * 搜索好友
	 */
	static final String USER_SEARCH                         =  SERVER + "/user/search.json";
	
	/**
	 * 获取好友列表
	 */
	static final String GET_FRIEND_LIST                     =  SERVER + "/user/friend/list.json";
	
	
	/**
	 * 发布心情
	 */
	static final String RELEASE_MOOD                        =  SERVER + "/mood/post.json";
	
	/**
	 * 补充心情
	 */
	static final String SUPPLEMENT_MOOD                     =  SERVER + "/mood/repost.json";
	
	/**
	 * 广播心情
	 */
	static final String BROADCAST_MOOD                      =  SERVER + "/mood/broadcast.json";
	//心情隐私设置
	static final String MOOD_PRIVACY_SETTING               =  SERVER + "/mood/setVisibility.json";
	/**
	 * 发布心情评论
	 */
	static final String RELEASE_MOOD_COMMENT                =  SERVER + "/mood/comment/post.json";
	
	/**
	 * 心情评论列表
	 */
	static final String MOOD_COMMENT_LIST                   =  SERVER + "/mood/review/list.json";
	
	/**
	 * 心情明细
	 */
	static final String MOOD_DETAIL                         =  SERVER + "/mood/get.json";
	
	/**
	 * 评论回复
	 */
	static final String MOOD_COMMENT_REPLY                  =  SERVER + "/mood/comment/reply/post.json";
	
	/**
	 * 获取心情列表
	 */
	static final String USER_MOOD_LIST                      =  SERVER + "/mood/list.json";
	
	/**
	 * 获取评论回复列表
	 */
	static final String MOOD_COMMENT_REPLY_LIST             =  SERVER + "/mood/comment/reply/list.json";
	
	/**
	 * 删除心情评论
	 */
	static final String DELETE_MOOD_COMMENT                 =  SERVER + "/mood/comment/delete.json";
	
	/**
	 * 删除我的心情评论
	 */
	static final String DELETE_MOOD_COMMENT_OF_MY           =  SERVER + "/mood/comment/admin/delete.json";
	
	/**
	 *  删除心情评论回复
	 */
	static final String DELETE_MOOD_COMMENT_REPLY           =  SERVER + "/mood/comment/reply/delete.json";
	
	/**
	 * 删除我的心情评论回复
	 */
	static final String DELETE_MOOD_COMMENT_REPLY_OF_MY     =  SERVER + "/mood/comment/reply/admin/delete.json";
	
	/**
	 * 心情类别
	 */
	static final String MOOD_CATAGORY_INFO                  =  SERVER + "/mood/info/list.json";
	
	/**
	 * 心情共鸣
	 */
	static final String RESPONSE_MOOD                       =  SERVER + "/mood/response.json";
	
	/**
	 * 取消共鸣
	 */
	static final String CANCEL_RESPONSE_MOOD                =  SERVER + "/mood/response/cancel.json";
	
	/**
	 * 心情查看
	 */
	static final String APPLY_VIEW_MOOD                     =  SERVER + "/mood/view/apply.json";
	
	/**
	 * 同意申请
	 */
	static final String AGREE_APPLY_VIEW_MOOD               =  SERVER + "/mood/view/apply/accept.json";
	
	/**
	 * 拒绝申请
	 */
	static final String REFUSED_APPLY_VIEW_MOOD             =  SERVER + "/mood/view/apply/reject.json";
	
	/**
	 * 心情统计数据
	 */
	static final String MOOD_CHART_DATA                     =  SERVER + "/mood/stat.json";
	
	/**
	 * 获取时间线上的所有事件
	 */
	static final String MOOD_TIME_LINE                      =  SERVER + "/timeline/segment.json";
	
	/**
	 * 获取事件上的响应人的列表
	 */
	static final String MOOD_TIME_LINE_RESPONSE_USERS       =  SERVER + "/mood/response/users.json";
	
	/**
	 * 事件响应
	 */
     static final String MOOD_TIME_LINE_RESPONSE             =  SERVER + "/mood/response.json";
	
	/**
	 * 删除时间线上的事件
	 */
	static final String MOOD_TIME_LINE_DELETE               =  SERVER + "/timeline/event/delete.json";
	
	/**
	 * 获取照片的评论列表
	 */
	static final String PHOTO_COMMENT_LIST                  =  SERVER + "/album/photo/review/list.json";
	
	/**
	 * 照片喜欢
	 */
	static final String PHOTO_LIKE                          =  SERVER + "/album/photo/like.json";
	
	/**
	 *  取消喜欢
	 */
	static final String CANCEL_PHOTO_LIKE                   =  SERVER + "/album/photo/regretLike.json";
	
	/**
	 * 照片明细
	 */
	static final String PHOTO_DETAIL                        =  SERVER + "/album/photo/get.json";
	
	
	
	/************************  账户  *****************************/
	
	
	
	
	/**
	 * 活跃事件统计
	 */
	static final String APP_ACTIVE                          =  SERVER + "/stat/active.json";
	
	/**
	 * 注册/登录 界面
	 */
	static final String REGISTER_ACTIVE                     =  SERVER + "/stat/signup/prepare/normal.json";
	
	/**
	 * 新浪登录注册
	 */
	static final String SINA_REGISTER_ACTIVE                =  SERVER + "/stat/signup/prepare/using_sina_weibo.json";
	
	/**
	 * QQ 登录注册
	 */
	static final String QQ_REGISTER_ACTIVE                  =  SERVER + "/stat/signup/prepare/using_qq_weibo.json";
	
	/**
	 * 登录成功
	 */
	static final String LOGIN_SUCCESS                       =  SERVER + "/stat/signin/finish.json";
	
	/**
	 * 登录界面
	 */
	static final String LOGIN_UI                            =  SERVER + "/stat/signin/prepare.json";
	
	/**
	 * 用户注册
	 */
	static final String USER_REGISTER                       =  SERVER + "/user/register.json";
	
	/**
	 * 验证邮箱
	 */
	static final String VALIDATION_EMAIL                    =  SERVER + "/sys/email/verify/apply.json";
	
	/**
	 * 重置密码
	 */
	static final String RESET_PASSWORD                      =  SERVER + "/sys/password/reset/apply.json";
	
	/**
	 *  APP 升级检查
	 */
	static final String APP_UPGRADE_CHECK                   =  SERVER + "/sys/upgrade/check/android.json";
	
	/**
	 * 举报
	 */
	static final String REPORT                              =  SERVER + "/report/prosecute.json";
	
	
	  //举报心情
	static final String REPORT_MOOD                         =  SERVER + "/mood/ground/reportBadMood.json";
	
	/**
	 * 提交用户信息
	 */
	static final String SUBMIT_USER_INFO                    =  SERVER + "/report/terminal/info/update.json";
	
	/**
	 * 意见反馈
	 */
	static final String FEEDBACK                            =  SERVER + "/report/feedback.json";
	
	/**
	 * 错误日志
	 */
	static final String CRASH_FEEDBACK                      =  SERVER + "/report/crash.json";
	
	/**
	 *  用户协议
	 */
	static final String USER_PROTOCOL                       =  SERVER + "/sys/protocol.json";
	
	
	
	/************************  第三方注册  *****************************/
	/**
	 * 第三方登录绑定信息
	 */
	static final String BINDING_INFO                        =  SERVER + "/user/thirdpart/info/get.json";
	
	/**
	 * 获取第三方公众号
	 */
	static final String GET_OFFICCIAL_ACCOUNT               =  SERVER + "/user/thirdpart/official.json";
	
	/**
	 * 关注公众号
	 */
	static final String FOLLOSS                             =  SERVER + "/user/thirdpart/official/follow.json";
	
	/**
	 * 更新第三方信息
	 */
	static final String UPDATE_THIRDPART                    =  SERVER + "/user/thirdpart/info/update.json";
	
	/**
	 *  登录绑定
	 */
	static final String DINDING_THIRDPART_ACCOUNT           =  SERVER + "/user/bind.json";
	
	/**
	 * 第三方注册
	 */
	static final String DINDING_THIRDPART_REGISTER_ACCOUNT  =  SERVER + "/user/thirdpart/bind.json";
	
	/**
	 * 绑定第三方账户信息
	 */
	static final String UPDATE_THIRDPART_ACCOUNT_INFO       =  SERVER + "/user/thirdpart/share.json";
	
	
	
	/************************  话题  *****************************/
	
	
	/**
	 * 发布话题
	 */
	static final String RELEASE_TOPIC                       =  SERVER + "/topic/post.json";
	
	/**
	 *  话题标签
	 */
	static final String TOPIC_TAG                           =  SERVER + "/topic/list/tag.json";
	
	/**
	 * 热门话题
	 */
	static final String HOT_TOPIC                           =  SERVER + "/topic/list/hot.json";
	
	/**
	 * 最新话题
	 */
	static final String NEWEST_TOPIC                        =  SERVER + "/topic/list/new.json";
	
	/**
	 * 推荐话题
	 */
	static final String RECOMMENDED_TOPIC                   =  SERVER + "/topic/list/top.json";
	
	/**
	 * 活跃话题
	 */
	static final String ACTIVE_TOPIC                        =  SERVER + "/topic/list/active.json";
	
	/**
	 * 搜索话题
	 */
	static final String ASEARCH_TOPIC                       =  SERVER + "/topic/search.json";


	
	
	//心情广场
	static final String LISTENER_TO_HEART                   = SERVER +  "/mood/ground.json";
	
	/**
	 * 话题列表
	 */
	static final String TOPIC_LIST                          =  SERVER + "/topic/list.json";
	
	
	
	/**
	 * 话题明细
	 */
	static final String TOPIC_DETAIL                        =  SERVER + "/topic/get.json";
	
	/**
	 *  删除话题评论
	 */
	static final String TOPIC_COMMENT_DELETE                =  SERVER + "/topic/opinion/comment/delete.json";
	
	/**
	 * 删除我的话题评论
	 */
	static final String TOPIC_COMMENT_DELETE_OF_MY          =  SERVER + "/topic/opinion/comment/admin/delete.json";
	
	/**
	 * 删除话题评论回复
	 */
	static final String TOPIC_COMMENT_REPLY_DELETE          =  SERVER + "/topic/opinion/comment/reply/delete.json";
	
	/**
	 * 删除我的话题评论回复
	 */
	static final String TOPIC_COMMENT_REPLY_DELETE_OF_MY    =  SERVER + "/topic/opinion/comment/reply/admin/delete.json";
	
	/**
	 * 提交话题选择
	 */
	static final String SUBMIT_TOPIC_ChOICE                 =  SERVER + "/topic/option/choice.json";
	
	/**
	 * 选择相同的用户列表
	 */
	static final String SAME_TOPIC_ChOICE_USER              =  SERVER + "/topic/option/consensus.json";
	
	/**
	 * 发布话题观点
	 */
	static final String RELEASE_TOPIC_VIEW                  =  SERVER + "/topic/opinion/post.json";
	
	/**
	 * 获取观点列表
	 */
	static final String TOPIC_VIEW_LIST                     =  SERVER + "/topic/opinion/list.json";
	
	/**
	 * 观点详情
	 */
	static final String TOPIC_VIEW_DETAIL                   =  SERVER + "/topic/opinion/get.json";
	
	/**
	 * 发布话题观点评论
	 */
	static final String RELEASE_TOPIC_VIEW_COMMENT_LIST     =  SERVER + "/topic/opinion/comment/post.json";
	
	/**
	 * 获取话题观点评论列表
	 */
	static final String TOPIC_VIEW_COMMENT_LIST             =  SERVER + "/topic/opinion/comment/list.json";
	
	/**
	 * 发布话题观点评论回复
	 */
	static final String RELEASE_TOPIC_VIEW_COMMENT_REPLY    =  SERVER + "/topic/opinion/comment/reply/post.json";
	
	/**
	 * 话题观点评论回复列表
	 */
	static final String TOPIC_VIEW_COMMENT_REPLY_LIST       =  SERVER + "/topic/opinion/comment/reply/list.json";
	
	/**
	 * 我关于 提问的观点
	 */
	static final String ABOUT_ASK_TOPIC                     =  SERVER + "/topic/getMyTopicByUser.json";
	
	/**
	 * 我关于 回复的观点
	 */
	static final String ABOUT_ANSWER_TOPIC                  =  SERVER + "/topic/getMyAnswerByUser.json";
	
	/**
	 * 喜欢话题观点
	 */
	static final String LIKE_TOPIC_VIEW                     =  SERVER + "/topic/opinion/like.json";
	
	/**
	 * 话题迷茫
	 */
	static final String TOPIC_VIEW_LIVE_THROUGH             =  SERVER + "/topic/confused.json";
	
	/**
	 * 取消话题迷茫
	 */
	static final String CANCEL_TOPIC_VIEW_LIVE_THROUGH      =  SERVER + "/topic/confused/cancel.json";
	
	/**
	 * 获取观点评论列表
	 */
	static final String TOPIC_VIEW_LIST_1                   =  SERVER + "/topic/opinion/review/list.json";

	/**
	 * 根据 观点id 获取话题明细
	 */
	static final String GET_TOPIC_OF_VIEW_ID                =  SERVER + "/topic/get_by_opinion.json";


	/**
	 * 特定分类下的话题列表
	 */
	static final String SPECIFIED_CATEGORY_TOPIC_LIST       =  SERVER + "/topic/list.json";
	
	/**
	 * 分类话题列表
	 */
	static final String TOPIC_LIST_OF_CATEGORY              =  SERVER + "/topic/list/category.json";
	
	

	/**
	 * 比比看 话题 数据接口
	 */
	static final String MATCH_TOPIC_LIST                    =  SERVER + "/topic/list/match.json";
	
	/**
	 * 话题的迷茫用户列表
	 */
	static final String CONFUSED_USER_OF_TIPOC              =  SERVER + "/topic/confused/users.json";

	/**
	 * 设置话题匿名
	 */
	static final String TOPIC_SET_ANONYMOUS                 =  SERVER + "/topic/anonymous.json";

	/**
	 * 取消设置话题匿名
	 */
	static final String CANCEL_TOPIC_SET_ANONYMOUS          =  SERVER + "/topic/cancelAnonymous.json";


	/************************  个人信息  *****************************/
	
	/**
	 * 验证呢称
	 */
	static final String CHECK_NICKNAME                      =  SERVER + "/user/check_nickname.json";


	/**
	 *  相同心情的人
	 */
	static final String SAME_MOOD_USER                      =  SERVER + "/user/last_mood/same.json";
	
	/**
	 * 匹配心情的人
	 */
	static final String MATCH_MOOD_USER                     =  SERVER + "/user/last_mood/mate.json";
	/**
	 * 上传图片
	 */
	static final String UPLOAD_PHOTO                        =  SERVER + "/album/upload.json";
	
	/**
	 * 上传图片封面
	 */
	static final String UPLOAD_PHOTO_COVER                  =  SERVER + "/album/cover/upload.json"; 
	
	/**
	 * 设置图片封面
	 */
	static final String SET_PHOTO_COVER                     =  SERVER + "/album/cover/setting.json"; 
	
	/**
	 *  获取照片列表
	 */
	static final String PHOTO_LIST                          =  SERVER + "/album/photos.json";
	
	/**
	 * 提交用户当前位置
	 */
	static final String SUBMIT_USER_LOCATION                =  SERVER + "/user/location/update.json";
	
	/**
	 * 获取用户通知
	 */
	static final String USER_NOTIFY_LIST                    =  SERVER + "/user/notify/list.json";
	
	/**
	 * 删除通知消息
	 */
	static final String DELETE_NOTIFY_MESSAGE               =  SERVER + "/user/notify/delete.json";
	
	/**
	 * 同意好友添加申请
	 */
	static final String AGREE_FRIEND_APPLY                  =  SERVER + "/user/friend/request/accept.json";
	
	/**
	 * 拒绝好友添加申请
	 */
	static final String REFUSED_FRIEND_APPLY                =  SERVER + "/user/friend/request/reject.json";
	
	/**
	 * 获取用户信息
	 */
	static final String USER_INFO                           =  SERVER + "/user/get.json";
	
	/**
	 * 获取用户设置信息
	 */
	static final String USER_SETTING_INFO                   =  SERVER + "/user/setting/get.json";
	
	/**
	 * 上传用户头像
	 */
	static final String UPLOAD_USER_HEAD                    =  SERVER + "/user/avatar/upload.json";
	
	/**
	 *  更新用户邮箱
	 */
	static final String UPDATE_USER_EMAIL                   =  SERVER + "/user/changeEmail.json";
	
	/**
	 * 修改用户资料
	 */
	static final String MODIFY_USER_INFO                    =  SERVER + "/user/update.json";
	
	/**
	 *  实名验证
	 */
	static final String USER_VALIDATION                     =  SERVER + "/user/verification_apply.json";
	
	/**
	 * 获取隐私设置
	 */
	static final String PRIVACY_SETTING_INFO                =  SERVER + "/privacy/get.json";
	
	/**
	 * 修改隐私设置
	 */
	static final String MODIFY_PRIVACY_SETTING_INFO         =  SERVER + "/privacy/update.json";
	
	/**
	 * 同意查看隐私
	 */
	static final String AGREE_PRIVACY_APPLY                 =  SERVER + "/privacy/apply.json";
	
	/**
	 * 拒绝查看隐私
	 */
	static final String REFUSED_PRIVACY_APPLY               =  SERVER + "/privacy/apply/reject.json";
	
	/**
	 * 删除照片
	 */
	static final String DELETE_PHOTO                        =  SERVER + "/album/photo/delete.json";
	
	/**
	 * 黑名单
	 */
	static final String BLOCK_USER                          =  SERVER + "/chat/block_user.json";
	
	/**
	 * 取消黑名单
	 */
	static final String UNBLOCK_USER                        =  SERVER + "/chat/unblock_user.json";
	
	/**
	 * 加好友申请
	 */
	static final String FRIEND_APPLY                        =  SERVER + "/user/friend/request/send.json";
	
	/**
	 * 删除好友
	 */
	static final String DELETE_FRIEND                       =  SERVER + "/user/friend/delete.json";
	
	/**
	 * 解除第三方绑定
	 */
	static final String UNBIND_THIRDPART                    =  SERVER + "/user/thirdpart/unbind.json";
	
	
	/**
	 * 用户相册列表
	 */
	static final String ALBUM_LIST_OF_TIME_LINE             =  SERVER + "/album/photo/list.json";
}
