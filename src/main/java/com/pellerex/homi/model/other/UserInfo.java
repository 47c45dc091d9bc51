package com.pellerex.homi.model.other;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 * 
 */
public class UserInfo implements Serializable {

	/**
	 * Kept at 1L. Changing it makes streams written earlier fail to deserialize with
	 * InvalidClassException. Adding or removing fields under the same value is tolerated by
	 * default serialization.
	 */
	private static final long serialVersionUID = 1L;
	// 自己的头像URL
	private String userIconUrl = "";
	// 自己的图片URL
	private String userPhotoUrl = "";
	// 用户名
	private String username = "";
	// 用户输入的密码
	private String password = "";
	// 用户id
	private int userId;
	// 时间
	private String time = "";
	// 心情更新时间
	private String ContentTime = "";
	// 昵称
	private String nickName = "";
	// 性别
	private int gender = 1;
	// 星座
	private String constellation = "";
	// 生日
	private String birthday = "";
	// 所在省份
	private String province = "";
	// 所在城市
	private String city = "";
	// 所在国家
	private String country = "";
	// 爱好
	private String hobby = "";
	// 手机号
	private String phonenum = "";
	// 上一次登陆时间(最后登陆时间)
	private long lastLoginTime;
	// 用户的最后一条心情id MoodId
	private long lastMoodId;
	// 近几天的心情指数
	private int moodOfPast = 1;
	// 自身近几天心情指数
	private int selfMoodOfPast = 1;
	// 自身今日实时心情指数
	private int selfMoodOfToday = 1;
	// 用户当前心情id
	private int moodId = 1;
	// 心情的内心独白
	private String moodTip = "";
	// 心情内容
	private String moodContent;
	/** 地区 **/
	private String flow = "";
	// 专辑数
	private int albumNum = 0;
	// 话题数
	private int gambitNum = 0;
	// 系统消息数
	private int messageNum = 0;
	// 分享数
	private int modeShareNum = 0;
	// 积分
	private String score = "";
	// 等级
	private String level = "";
	// 称号
	private String title = "";
	// 是否是认证用户
	private boolean isAuthentic = false;
	// 与用户间的距离
	private String distance = "";
	// 是否显示距离
	private boolean isShowDistance = false;
	/**
	 * Exposed as bean property "turn" through isTurn() and setTurn(), not as "isTurn". The same
	 * pattern applies to isAuthentic, isShowDistance, isCreateQunPriority and isOnline.
	 */
	private boolean isTurn = false;
	// 创建群的优先权是否可用
	private boolean isCreateQunPriority = false;
	// 创建群优先权的提示语
	private String createQunPriorityTip = "";
	// 是否在线
	private boolean isOnline = true;
	// 个人签名
	private String userSignature = "";
	// 上次聊天时间
	private String lastContactAt = "";
	// 心情更新时间
	private String moodUpdateAt = "";
	// 用户邮箱
	private String email = "";
	// 用户邮箱验证状态
	private String emailVerified = "0";
	// user mood Num
	private String numOfMood;
	// 大头像
	private String avatarLarge;
	private int block;
	private int optionsId;
	/**
	 * Latitude and Longitude start at 0.0, so an unset position reads the same as the point 0,0.
	 * The capitalised fields are reached through getLatitude and getLongitude.
	 */
	private double Latitude;
	private double Longitude;
	// 是否有保密设置
	private boolean moodProtected;
	// 匹配度
	private int match;
	/**
	 * qqBind and sinaBind are ints starting at 0. They are stored without any range check.
	 */
	private int qqBind;
	private int sinaBind;
	/**
	 * Starts null. The setter keeps the caller's list and the getter returns that same list, so
	 * edits made through either are shared. When non-null, the list and every element must be
	 * serializable, or writing this object throws NotSerializableException.
	 */
	private List<ThirdPartAccount> thirdPartAccounts;
	/**
	 * Starts null, unlike lastMoodUpdateAt below, which starts as an empty string.
	 */
	private String pointInTime;
	private String lastMoodUpdateAt = "";
	/**
	 * CreateAt is a long starting at 0. Curour below starts null.
	 */
	private long CreateAt;
	private String Curour;
	/**今天是否第一次登陆*/
	private String isFirstTimeLoginOfToday;
	/**今天第一次登陆*/
	private String FirstLoginToday;
	/**登录用户的token*/
	private String Token;
	/**最后一条心情*/
	private String lastMood;
	/**
	 * 认证类型
	 */
	private String upgradeSource;
	/**
	 * 摘要
	 */
	private String summarize;
	
	/**
	 * numOfTopic and numOfPhoto are strings and start null. albumNum, gambitNum, messageNum and
	 * modeShareNum are ints starting at 0.
	 */
	private String numOfTopic;
	
	private String numOfPhoto;
	/**
	 * Leaves every field at its declared default. Most strings are "", fields with no initializer
	 * are null, gender, moodOfPast, selfMoodOfPast, selfMoodOfToday and moodId are 1, isOnline is
	 * true, and emailVerified is "0".
	 */
	public UserInfo() {

	}
	public String getAvatarLarge(){
		return this.avatarLarge;
	}
	public void setAvatarLarge(String avatarLarge){
		this.avatarLarge = avatarLarge;
	}
	public int getBlock(){
		return this.block;
	}
	public void setBlock(int block){
		this.block = block;
	}
	public int getOptionsId() {
		return optionsId;
	}
	public void setOptionsId(int optionsId) {
		this.optionsId = optionsId;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double Latitude){
		this.Latitude = Latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double Longitude){
		this.Longitude = Longitude;
	}
	public int getQqBind(){
		return qqBind;
	}
	public void setQqBind(int qqBind){
		this.qqBind = qqBind;
	}
	public int getSinaBind(){
		return sinaBind;
	}
	public void setSinaBind(int sinaBind){
		this.sinaBind = sinaBind;
	}
	public List<ThirdPartAccount> getThirdPartAccounts(){
		return this.thirdPartAccounts;
	}
	public void setThirdPartAccounts(List<ThirdPartAccount> thirdPartAccounts){
		this.thirdPartAccounts = thirdPartAccounts;
	}
	public String getPointInTime() {
		return pointInTime;
	}
	public void setPointInTime(String pointInTime){
		this.pointInTime = pointInTime;
	}
	public String getLastMoodUpdateAt(){
		return lastMoodUpdateAt;
	}
	public void setLastMoodUpdateAt(String lastMoodUpdateAt){
		this.lastMoodUpdateAt = lastMoodUpdateAt;
	}
	public long getCreateAt() {
		return CreateAt;
	}
	public void setCreateAt(long CreateAt){
		this.CreateAt = CreateAt;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * emailVerified is a string starting at "0", not a boolean, so it has to be compared as text.
	 */
	public String getEmailVerified() {
		return emailVerified;
	}
	public void setEmailVerified(String emailVerified) {
		this.emailVerified = emailVerified;
	}
	public String getNumOfMood() {
		return numOfMood;
	}
	public void setNumOfMood(String numOfMood) {
		this.numOfMood = numOfMood;
	}
	public String getCurour() {
		return Curour;
	}

	public void setCurour(String Curour){
		this.Curour = Curour;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The accessors are named IsFirstTimeLogin, so bean-based tools see a property
	 * "isFirstTimeLogin", not the field name isFirstTimeLoginOfToday.
	 */
	public void setIsFirstTimeLogin(String _isFirstTimeLoginOfToday) {
		this.isFirstTimeLoginOfToday = _isFirstTimeLoginOfToday;
	}
	
	public String getIsFirstTimeLogin(){
		return this.isFirstTimeLoginOfToday;
	}
	/**
	 * FirstLoginToday is a separate field from isFirstTimeLoginOfToday. Setting one leaves the
	 * other unchanged.
	 */
	public void setFirstLoginToday(String _FirstLoginToday){
		this.FirstLoginToday = _FirstLoginToday;
	}
	public String getMoodContent() {
		return moodContent;
	}
	public void setMoodContent(String moodContent) {
		this.moodContent = moodContent;
	}
	public String getFirstLoginToday() {
		return FirstLoginToday;
	}
	public void setToken(String token) {
		this.Token = token;
	}
	public String getToken(){
		return this.Token;
	}
	public String getlastContactAt() {
		return lastContactAt;
	}
	public void setlastContactAt(String lastContactAt) {
		this.lastContactAt = lastContactAt;
	}
	public String getMoodUpdateAt() {
		return moodUpdateAt;
	}
	public void setMoodUpdateAt(String moodUpdateAt) {
		this.moodUpdateAt = moodUpdateAt;
	}
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		// Not transient, so the password is written out whenever this object is serialized. The
		// same holds for Token.
		this.password = password;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/** response对应的json对象的内容 */
	private ResponseInfo responseInfo;

	/**
	 * Starts null. When set, its value must be serializable too, or serializing this object throws
	 * NotSerializableException.
	 */
	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfo responseInfo) {
		this.responseInfo = responseInfo;
	}

	/**
	 * @return the userIconUrl
	 */
	public String getUserIconUrl() {
		return userIconUrl;
	}

	/**
	 * @param userIconUrl
	 *            the userIconUrl to set
	 */
	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	/**
	 * @return the userPhotoUrl
	 */
	public String getUserPotoUrl() {
		// The accessors use the name userPotoUrl while the field is userPhotoUrl. Both accessors
		// read and write that one field, so callers must use these names as written.
		return userPhotoUrl;
	}

	/**
	 * @param userPhotoUrl
	 *            the userPhotoUrl to set
	 */
	public void setUserPotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the ContentTime
	 */
	public String getMoodContentTime() {
		// Reads ContentTime. No accessor is named after that field.
		return ContentTime;
	}

	/**
	 * @param ContentTime
	 *            the ContentTime to set
	 */
	public void setMoodContentTime(String ContentTime) {
		this.ContentTime = ContentTime;
	}

	/**
	 * @return the moodTip
	 */
	public String getMoodTip() {
		return moodTip;
	}

	/**
	 * @param moodContent
	 *            the moodTip to set
	 */
	public void setMoodTip(String moodContent) {
		// Writes moodTip only. The moodContent field is changed only through setMoodContent,
		// despite this parameter's name.
		this.moodTip = moodContent;
	}

	/**
	 * @return the gender
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * @return the birthday
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * @param birthday
	 *            the birthday to set
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * @return the province
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * @param province
	 *            the province to set
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the hobby
	 */
	public String getHobby() {
		return hobby;
	}

	/**
	 * @param hobby
	 *            the hobby to set
	 */
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	/**
	 * @return the phonenum
	 */
	public String getPhonenum() {
		return phonenum;
	}

	/**
	 * @param phonenum
	 *            the phonenum to set
	 */
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	/**
	 * @return the lastLoginTime
	 */
	public long getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * @param lastLoginTime
	 *            the lastLoginTime to set
	 */
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * @return the lastMoodId
	 */
	public long getLastMoodId() {
		return lastMoodId;
	}

	/**
	 * @param lastMoodId
	 *            the lastMoodId to set
	 */
	public void setLastMoodId(long lastMoodId) {
		this.lastMoodId = lastMoodId;
	}

	/**
	 * @return the moodOfPast
	 */
	public int getmoodOfPast() {
		// The lower-case m in getmoodOfPast and setmoodOfPast is part of the method names. This
		// value is separate from the two self values, and all three start at 1.
		return moodOfPast;
	}

	/**
	 * @param moodOfPast
	 *            the moodOfPast to set
	 */
	public void setmoodOfPast(int moodOfPast) {
		this.moodOfPast = moodOfPast;
	}

	/**
	 * @return the selfMoodOfPast
	 */
	public int getSelfMoodOfPast() {
		return selfMoodOfPast;
	}

	/**
	 * @param selfMoodOfPast
	 *            the selfMoodOfPast to set
	 */
	public void setSelfMoodOfPast(int selfMoodOfPast) {
		this.selfMoodOfPast = selfMoodOfPast;
	}

	/**
	 * @return the selfMoodOfToday
	 */
	public int getSelfMoodOfToday() {
		return selfMoodOfToday;
	}

	/**
	 * @param selfMoodOfToday
	 *            the selfMoodOfToday to set
	 */
	public void setSelfMoodOfToday(int selfMoodOfToday) {
		this.selfMoodOfToday = selfMoodOfToday;
	}

	/**
	 * @return the moodId
	 */
	public int getMoodId() {
		return moodId;
	}

	/**
	 * @param moodId
	 *            the moodId to set
	 */
	public void setMoodId(int moodId) {
		this.moodId = moodId;
	}

	/**
	 * @return the albumNum
	 */
	public int getAlbumNum() {
		return albumNum;
	}

	/**
	 * @param albumNum
	 *            the albumNum to set
	 */
	public void setAlbumNum(int albumNum) {
		this.albumNum = albumNum;
	}

	/**
	 * @return the gambitNum
	 */
	public int getGambitNum() {
		return gambitNum;
	}

	/**
	 * @param gambitNum
	 *            the gambitNum to set
	 */
	public void setGambitNum(int gambitNum) {
		this.gambitNum = gambitNum;
	}

	/**
	 * @return the messageNum
	 */
	public int getMessageNum() {
		return messageNum;
	}

	/**
	 * @param messageNum
	 *            the messageNum to set
	 */
	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	/**
	 * @return the flow
	 */
	public String getFlow() {
		return flow;
	}

	/**
	 * @param flow
	 *            the flow to set
	 */
	public void setFlow(String flow) {
		this.flow = flow;
	}

	/**
	 * @return the modeShareNum
	 */
	public int getModeShareNum() {
		return modeShareNum;
	}

	/**
	 * @param modeShareNum
	 *            the modeShareNum to set
	 */
	public void setModeShareNum(int modeShareNum) {
		this.modeShareNum = modeShareNum;
	}

	/**
	 * @return the constellation
	 */
	public String getConstellation() {
		return constellation;
	}

	/**
	 * @param constellation
	 *            the constellation to set
	 */
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	/**
	 * @return the isTurn
	 */
	public boolean isTurn() {
		return isTurn;
	}

	/**
	 * @param isTurn
	 *            the isTurn to set
	 */
	public void setTurn(boolean isTurn) {
		this.isTurn = isTurn;
	}

	/**
	 * @return the level
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * @return the isAuthentic
	 */
	public boolean isAuthentic() {
		return isAuthentic;
	}

	/**
	 * @param isAuthentic
	 *            the isAuthentic to set
	 */
	public void setAuthentic(boolean isAuthentic) {
		this.isAuthentic = isAuthentic;
	}

	/**
	 * @return the moodProtected
	 */
	public boolean getMoodProtected() {
		// Uses a get prefix for a boolean, unlike the flags read through is methods. Callers must
		// use getMoodProtected.
		return moodProtected;
	}

	/**
	 * @param moodProtected
	 *            the moodProtected to set
	 */
	public void setMoodProtected(boolean moodProtected) {
		this.moodProtected = moodProtected;
	}

	/**
	 * @return the match
	 */
	public int getMatch() {
		return match;
	}

	/**
	 * @param match
	 *            the match to set
	 */
	public void setMatch(int match) {
		this.match = match;
	}

	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * @return the isShowDistance
	 */
	public boolean isShowDistance() {
		return isShowDistance;
	}

	/**
	 * @param isShowDistance
	 *            the isShowDistance to set
	 */
	public void setShowDistance(boolean isShowDistance) {
		this.isShowDistance = isShowDistance;
	}

	/**
	 * @return the isCreateQunPriority
	 */
	public boolean isCreateQunPriority() {
		return isCreateQunPriority;
	}

	/**
	 * @param isCreateQunPriority
	 *            the isCreateQunPriority to set
	 */
	public void setCreateQunPriority(boolean isCreateQunPriority) {
		this.isCreateQunPriority = isCreateQunPriority;
	}

	/**
	 * @return the isOnline
	 */
	public boolean isOnline() {
		return isOnline;
	}

	/**
	 * @param isOnline
	 *            the isOnline to set
	 */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	/**
	 * @return the createQunPriorityTip
	 */
	public String getCreateQunPriorityTip() {
		return createQunPriorityTip;
	}

	/**
	 * @param createQunPriorityTip
	 *            the createQunPriorityTip to set
	 */
	public void setCreateQunPriorityTip(String createQunPriorityTip) {
		this.createQunPriorityTip = createQunPriorityTip;
	}

	/**
	 * @return the userSignature
	 */
	public String getUserSignature() {
		return userSignature;
	}

	/**
	 * @param userSignature
	 *            the userSignature to set
	 */
	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}
	/**
	 * The field is upgradeSource, but the accessors add the User prefix, so the bean property is
	 * userUpgradeSource.
	 */
	public String getUserUpgradeSource(){
		return upgradeSource;
	}
	public void setUserUpgradeSource(String upgradeSource){
		this.upgradeSource = upgradeSource;
	}
	public String getSummarize(){
		return summarize;
	}
	public void setSummarize(String summarize){
		this.summarize = summarize;
	}
	public String getLastMood(){
		return lastMood;
	}
	public void setLastMood(String lastMood){
		this.lastMood = lastMood;
	}
	public String getNumOfTopic(){
		return numOfTopic;
	}
	public void setNumOfTopic(String numOfTopic){
		this.numOfTopic = numOfTopic;
	}
	public String getNumOfPhoto(){
		return numOfPhoto;
	}
	public void setNumOfPhoto(String numOfPhoto){
		this.numOfPhoto = numOfPhoto;
	}
}
