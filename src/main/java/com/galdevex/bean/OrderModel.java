/*
 * Carries the data of one order as a flat, mutable JavaBean. It has fields for the ordering user,
 * the shop and its staff, the customer, the assigned delivery person, logistics, products, audit,
 * pricing and media, and each field is reached only through a matching getter and setter. No
 * accessor validates, converts or derives anything, so a read returns exactly what the last setter
 * stored, and an unset field reads as the Java default (0, 0.0f or null). Nothing is shared
 * between instances, and setters may be called in any order. The class implements Serializable,
 * and every field is a primitive or a String, so default Java serialization can write a whole
 * instance.
 */
package com.galdevex.bean;

import java.io.Serializable;

public class OrderModel implements Serializable {
	/**
	 * Java serialization compares this value with the one recorded in a stream. While it stays at
	 * 1L, streams written before fields were added or removed still load: unknown fields are
	 * ignored and missing ones are left at their defaults. A stream carrying a different value
	 * fails to read with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * orderID is an int kept apart from idIndex and orderNo, which are Strings; none is derived
	 * from another, and an unset orderID reads as 0.
	 */
	private int orderID;
	/**
	 * Dates here and in the other date fields are plain Strings with no parsing or format check,
	 * so any sorting or comparison by date works on whatever text the caller stored.
	 */
	private String addDate;
	private String userTrueName;
	private String userTel;
	private String userNickName;
	private String userType;
	private String headImage;
	/**
	 * Declared long, while the other numeric identifier fields on this bean are int, so a userID
	 * can hold values beyond the int range those fields allow.
	 */
	private long userID;
	private String tel;
	// 对应名称此处是公司
	private String name;
	// 编码
	private String code;
	// 商铺业务员
	private String buserName;
	// 商铺业务员电话
	private String ctel;
	/**
	 * The field name starts with a capital letter, but java.beans.Introspector takes the property
	 * name from the accessors, giving businessName. Code that maps by field name instead of by
	 * accessor will see BusinessName.
	 */
	private String BusinessName;
	/**
	 * Coordinates are kept as text and nothing here converts them, so a consumer doing distance
	 * math must parse lng and lat itself and handle null or non-numeric values.
	 */
	private String lng;
	private String lat;
	/**
	 * 订单状态
	 */
	private int status;

	// 对应的订单id

	private String idIndex;

	private String title;

	/**
	 * userName is separate from userTrueName and userNickName, and no accessor falls back from one
	 * to another when a field is null.
	 */
	private String userName;
	/**
	 * 订单状态 2表示的是 接单，3表示的是 派单中
	 */
	private int mainStatus;
	// 申报价格
	private float bizPrice;
	// 支付状态
	private int payState;
	/**
	 * 状态-1 是的 取消订单
	 */

	private int state;
	// 业务员排序id--负责业务员区分 此id 只有负责人才能 查询
	private String groupUserID;
	// 显示城市id
	private int cityID;
	// 城市名称
	private String cityName;
	// 年份
	private String groupInfo;
	// 抵扣金额
	private String checkout;
	private String productLogo;
	// 客户名称
	private String cName;
	// 客户地址
	private String cAddress;
	// 客户详细信息
	private String clientInfo;
	/**
	 * clientFloor sits beside cAddress and clientInfo as an independent String; nothing here
	 * combines them, and address (read through getAddress) is a further separate field.
	 */
	private String clientFloor;
	// 客户手机号码
	private String cPhone;
	private String cQQ;

	// 最近跟进详细
	private String lastUpDate;
	// 配送员id
	private int hubID;

	/**
	 * hubtitle is stored next to hubID but is not looked up from it, so setting hubID leaves
	 * hubtitle unchanged and both must be set together to stay consistent.
	 */
	private String hubtitle;

	/**
	 * 配送员距离 米
	 */
	private String distanceM;
	// 距离s
	private String distanceStr;
	/**
	 * 订单类型：0是产品订单，1是物流运单（发送），2 是物流运单（接收）
	 */
	private String orderType;
	// 合同号或快递号
	private String orderNo;
	/**
	 * The three receipt fields are independent Strings, and nothing checks that they are filled
	 * together.
	 */
	private String receiptName;
	private String receiptCode;
	private String receiptTel;
	// 业务id
	private int productID;

	// 订单图片

	private String productImages;
	/**
	 * 业务名称
	 */
	private String productNames;
	/**
	 * 业务Ids
	 */
	private String productIds;
	/**
	 * 业务数量
	 */
	private String productCount;
	/**
	 * 业务规格
	 */
	private String productPulk;
	// 物流运单信息
	private String tranOrderID;
	/**
	 * The logistics text fields are stored as given; hasTran and tranCount are not derived from
	 * them, so a caller who sets logistics data also sets those counters itself.
	 */
	private String tranOther;
	private String tranSendDate;
	// 物流联系人weidu
	private String tranGetContact;
	private String tranGetDate;
	// 0表示的是 没有物流 1表示是维度
	private int hasTran;
	// 维度个数
	private int tranCount;
	/**
	 * int型 BA服务 0 和 BD服务1
	 *
	 */
	private int orderClass;

	/**
	 * astatus is a further int status alongside status, mainStatus, state and payState. Each
	 * defaults to 0, so a bean whose status setters were never called reports 0 in all of them.
	 */
	private int astatus;
	/**
	 * 同一张图片
	 */
	private String attImages;
	/**
	 * 第几次审核
	 */

	private String isAudit;
	/**
	 * 此合同审核订单号ID
	 */
	private String auditOrderNo;
	/**
	 * 合同备注信息
	 */
	private String bizMemo;
	/**
	 * bizPrice, startPrice and instalPrice are independent floats, and no method here adds,
	 * compares or rounds them; checkout, by contrast, is held as a String.
	 */
	private float startPrice;
	/**
	 * 订单完成日期
	 */
	private String overDate;

	/**
	 * 0表示未评价
	 */
	private int commentEval;
	private String PromiseInfo;

	/**
	 * 公司 电话
	 */
	private String companyTel;
	/**
	 * 公司 名称
	 */
	private String companyName;
	/**
	 * 公司负责人
	 */
	private String fuZeRen;

	private String toHubDate;

	private String info;
	/**
	 * aClassID and classID are distinct int fields with their own accessors (getaClassID,
	 * getClassID), so setting one leaves the other untouched.
	 */
	private int aClassID;
	/**
	 * 订单图片
	 */
	private String showImgs;
	/**
	 * 业务员联系电话
	 */
	private String adminTel;
	/**
	 * 业务员图像
	 */
	private String uheadImage;

	/**
	 * 申请时间
	 */
	private String oaddDate;
	/**
	 * 所有增值图片信息
	 */
	private String mediaSrc;
	/**
	 * videoSrc and mediaSrc are not linked to hasVideo and hasMedia; those flags are stored
	 * independently, so a caller must set them to agree with the source strings.
	 */
	private String videoSrc;
	private String productSubNames;
	private int masterID;
	private String masterName;

	/**
	 * 其它联系人信息
	 */
	private String otherContact;

	// 0 表示普通问题,1表示未审核的问题 2表示以审核的问题
	private String questionStatus;
	/**
	 * BA快递 宝/ BD快递宝点点
	 */
	private String orderClassName;
	/**
	 * 增值业务名称
	 */
	private String classIDName;
	private int classID;

	/**
	 * sendTel is one of many separate phone fields (tel, userTel, ctel, cPhone, receiptTel,
	 * companyTel, adminTel), and no getter falls back to another when one is null.
	 */
	private String sendTel;

	private int hasVideo;

	private int hasMedia;

	/**
	 * All accessors below follow one pattern: a getter returns the field as stored, including
	 * null, and a setter overwrites it with no checks, so a null or empty String passed in is kept
	 * as is.
	 */
	public String getSendTel() {
		return sendTel;
	}

	public void setSendTel(String sendTel) {
		this.sendTel = sendTel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(String groupInfo) {
		this.groupInfo = groupInfo;
	}

	public String getCheckout() {
		return checkout;
	}

	public void setCheckout(String checkout) {
		this.checkout = checkout;
	}

	public String getProductLogo() {
		return productLogo;
	}

	public void setProductLogo(String productLogo) {
		this.productLogo = productLogo;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserTrueName() {
		return userTrueName;
	}

	public void setUserTrueName(String userTrueName) {
		this.userTrueName = userTrueName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getBusinessName() {
		return BusinessName;
	}

	/**
	 * Assigns without this. because the parameter businessName and the field BusinessName differ
	 * in case, and Java names are case-sensitive.
	 */
	public void setBusinessName(String businessName) {
		BusinessName = businessName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getIdIndex() {
		return idIndex;
	}

	public void setIdIndex(String idIndex) {
		this.idIndex = idIndex;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getMainStatus() {
		return mainStatus;
	}

	public void setMainStatus(int mainStatus) {
		this.mainStatus = mainStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getReceiptName() {
		return receiptName;
	}

	public void setReceiptName(String receiptName) {
		this.receiptName = receiptName;
	}

	public String getReceiptCode() {
		return receiptCode;
	}

	public void setReceiptCode(String receiptCode) {
		this.receiptCode = receiptCode;
	}

	public String getReceiptTel() {
		return receiptTel;
	}

	public void setReceiptTel(String receiptTel) {
		this.receiptTel = receiptTel;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public String getProductNames() {
		return productNames;
	}

	public void setProductNames(String productNames) {
		this.productNames = productNames;
	}

	public String getProductIds() {
		return productIds;
	}

	public void setProductIds(String productIds) {
		this.productIds = productIds;
	}

	public String getProductCount() {
		return productCount;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public String getProductPulk() {
		return productPulk;
	}

	public void setProductPulk(String productPulk) {
		this.productPulk = productPulk;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	/**
	 * The lowercase c after get makes java.beans.Introspector report the property as cName. An
	 * accessor spelled getCName would yield CName, because a name whose first two letters are
	 * capitals is left unchanged. The same applies to the other c-prefixed accessors and to
	 * getaClassID.
	 */
	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getCtel() {
		return ctel;
	}

	public void setCtel(String ctel) {
		this.ctel = ctel;
	}

	public String getcAddress() {
		return cAddress;
	}

	public void setcAddress(String cAddress) {
		this.cAddress = cAddress;
	}

	public String getClientFloor() {
		return clientFloor;
	}

	public void setClientFloor(String clientFloor) {
		this.clientFloor = clientFloor;
	}

	public String getcPhone() {
		return cPhone;
	}

	public void setcPhone(String cPhone) {
		this.cPhone = cPhone;
	}

	public String getcQQ() {
		return cQQ;
	}

	public void setcQQ(String cQQ) {
		this.cQQ = cQQ;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	public int getHubID() {
		return hubID;
	}

	public void setHubID(int hubID) {
		this.hubID = hubID;
	}

	public String getDistanceM() {
		return distanceM;
	}

	public void setDistanceM(String distanceM) {
		this.distanceM = distanceM;
	}

	public String getDistanceStr() {
		return distanceStr;
	}

	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}

	public String getTranOrderID() {
		return tranOrderID;
	}

	public void setTranOrderID(String tranOrderID) {
		this.tranOrderID = tranOrderID;
	}

	public String getTranOther() {
		return tranOther;
	}

	public void setTranOther(String tranOther) {
		this.tranOther = tranOther;
	}

	public String getTranSendDate() {
		return tranSendDate;
	}

	public void setTranSendDate(String tranSendDate) {
		this.tranSendDate = tranSendDate;
	}

	public String getTranGetContact() {
		return tranGetContact;
	}

	public void setTranGetContact(String tranGetContact) {
		this.tranGetContact = tranGetContact;
	}

	public String getTranGetDate() {
		return tranGetDate;
	}

	public void setTranGetDate(String tranGetDate) {
		this.tranGetDate = tranGetDate;
	}

	public int getPayState() {
		return payState;
	}

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public String getGroupUserID() {
		return groupUserID;
	}

	public void setGroupUserID(String groupUserID) {
		this.groupUserID = groupUserID;
	}

	public int getaClassID() {
		return aClassID;
	}

	public void setaClassID(int aClassID) {
		this.aClassID = aClassID;
	}

	public int getAstatus() {
		return astatus;
	}

	public void setAstatus(int astatus) {
		this.astatus = astatus;
	}

	public String getPromiseInfo() {
		return PromiseInfo;
	}

	/**
	 * Like setBusinessName, this relies on case sensitivity to tell the parameter promiseInfo
	 * apart from the field PromiseInfo.
	 */
	public void setPromiseInfo(String promiseInfo) {
		PromiseInfo = promiseInfo;
	}

	public int getTranCount() {
		return tranCount;
	}

	public void setTranCount(int tranCount) {
		this.tranCount = tranCount;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInstalOverDate() {
		return instalOverDate;
	}

	/**
	 * The parameter is capitalized and the field is not, so the two names already differ; the
	 * assignment targets the field instalOverDate.
	 */
	public void setInstalOverDate(String InstalOverDate) {
		this.instalOverDate = InstalOverDate;
	}

	public String getHubtitle() {
		return hubtitle;
	}

	public void setHubtitle(String hubtitle) {
		this.hubtitle = hubtitle;
	}

	/**
	 * Declared after its accessors, which still reach it, since a field's position in the class
	 * has no effect on access. Default serialization also matches fields by name, not by
	 * declaration order.
	 */
	private String instalOverDate;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 地址
	 */
	private String address;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getFuZeRen() {
		return fuZeRen;
	}

	public void setFuZeRen(String fuZeRen) {
		this.fuZeRen = fuZeRen;
	}

	public String getCompanyTel() {
		return companyTel;
	}

	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}

	public String getOtherContact() {
		return otherContact;
	}

	public void setOtherContact(String otherContact) {
		this.otherContact = otherContact;
	}

	public String getToHubDate() {
		return toHubDate;
	}

	public void setToHubDate(String toHubDate) {
		this.toHubDate = toHubDate;
	}

	public String getLastUpDate() {
		return lastUpDate;
	}

	public void setLastUpDate(String lastUpDate) {
		this.lastUpDate = lastUpDate;
	}

	public String getAttImages() {
		return attImages;
	}

	public void setAttImages(String attImages) {
		this.attImages = attImages;
	}

	public String getIsAudit() {
		return isAudit;
	}

	public void setIsAudit(String isAudit) {
		this.isAudit = isAudit;
	}

	public String getAuditOrderNo() {
		return auditOrderNo;
	}

	public void setAuditOrderNo(String auditOrderNo) {
		this.auditOrderNo = auditOrderNo;
	}

	public String getShowImgs() {
		return showImgs;
	}

	public void setShowImgs(String showImgs) {
		this.showImgs = showImgs;
	}

	public String getServiceData() {
		return serviceData;
	}

	public void setServiceData(String serviceData) {
		this.serviceData = serviceData;
	}

	public String getAdminTel() {
		return adminTel;
	}

	public void setAdminTel(String adminTel) {
		this.adminTel = adminTel;
	}

	public int getOrderClass() {
		return orderClass;
	}

	public void setOrderClass(int orderClass) {
		this.orderClass = orderClass;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getProductSubNames() {
		return productSubNames;
	}

	public void setProductSubNames(String productSubNames) {
		this.productSubNames = productSubNames;
	}

	public int getMasterID() {
		return masterID;
	}

	public void setMasterID(int masterID) {
		this.masterID = masterID;
	}

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getQuestionStatus() {
		return questionStatus;
	}

	public void setQuestionStatus(String questionStatus) {
		this.questionStatus = questionStatus;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public float getBizPrice() {
		return bizPrice;
	}

	public void setBizPrice(float bizPrice) {
		this.bizPrice = bizPrice;
	}

	public float getInstalPrice() {
		return instalPrice;
	}

	public void setInstalPrice(float instalPrice) {
		this.instalPrice = instalPrice;
	}

	public String getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(String orderDetail) {
		this.orderDetail = orderDetail;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * statusArr is a single String, not an array; any splitting into separate statuses is left to
	 * the caller.
	 */
	public String getStatusArr() {
		return statusArr;
	}

	public void setStatusArr(String statusArr) {
		this.statusArr = statusArr;
	}

	public String getBizSetEmer() {
		return bizSetEmer;
	}

	public void setBizSetEmer(String bizSetEmer) {
		this.bizSetEmer = bizSetEmer;
	}

	public String getPromiseDate() {
		return PromiseDate;
	}

	public void setPromiseDate(String promiseDate) {
		PromiseDate = promiseDate;
	}

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public int getHasTran() {
		return hasTran;
	}

	public void setHasTran(int hasTran) {
		this.hasTran = hasTran;
	}

	public String getBuserName() {
		return buserName;
	}

	public void setBuserName(String buserName) {
		this.buserName = buserName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getUheadImage() {
		return uheadImage;
	}

	public void setUheadImage(String uheadImage) {
		this.uheadImage = uheadImage;
	}

	public String getOrderClassName() {
		return orderClassName;
	}

	public void setOrderClassName(String orderClassName) {
		this.orderClassName = orderClassName;
	}

	public String getClassIDName() {
		return classIDName;
	}

	public void setClassIDName(String classIDName) {
		this.classIDName = classIDName;
	}

	public String getOaddDate() {
		return oaddDate;
	}

	public void setOaddDate(String oaddDate) {
		this.oaddDate = oaddDate;
	}

	public String getBizMemo() {
		return bizMemo;
	}

	public void setBizMemo(String bizMemo) {
		this.bizMemo = bizMemo;
	}

	public float getStartPrice() {
		return startPrice;
	}

	public void setStartPrice(float startPrice) {
		this.startPrice = startPrice;
	}

	public String getOverDate() {
		return overDate;
	}

	public void setOverDate(String overDate) {
		this.overDate = overDate;
	}

	public int getCommentEval() {
		return commentEval;
	}

	public void setCommentEval(int commentEval) {
		this.commentEval = commentEval;
	}

	public String getProductImages() {
		return productImages;
	}

	public void setProductImages(String productImages) {
		this.productImages = productImages;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * These fields back accessors defined above, and placing them after those methods changes
	 * nothing at runtime.
	 */
	private String statusArr;
	private String street;
	private String serviceName;
	private String orderDetail;
	private float instalPrice;
	private String serviceData;
	private String bizSetEmer;
	private String PromiseDate;
	private String searchValue;
	private int typeID;

	/**
	 * hasVideo and hasMedia are ints rather than booleans, so any integer can be stored; nothing
	 * here limits them to particular values.
	 */
	public int getHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(int hasVideo) {
		this.hasVideo = hasVideo;
	}

	public int getHasMedia() {
		return hasMedia;
	}

	public void setHasMedia(int hasMedia) {
		this.hasMedia = hasMedia;
	}

	public String getVideoSrc() {
		return videoSrc;
	}

	public void setVideoSrc(String videoSrc) {
		this.videoSrc = videoSrc;
	}

	public String getMediaSrc() {
		return mediaSrc;
	}

	public void setMediaSrc(String mediaSrc) {
		this.mediaSrc = mediaSrc;
	}

}
