package com.galdevex.bean;

import java.io.Serializable;

/**
 * 师傅 record of worder_list / masterdetail. Filled by JsonData.convertJsonToModel, which sets each
 * field from the JSON key of the same name. Most keys are the ones of the user record in the login
 * reply (cityid, Address, showAddress, showLat, showLng, lat, lng, headImage, IsRName ...), so the
 * upper-case names are kept. Coordinates stay Strings because MapShowActivity reads them with
 * getStringExtra. Serializable because CUMasterAdapter passes it to CUMasterDetailActivity as an
 * extra.
 */
public class CUMasterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int userID;
	private String name;	//姓名
	private int servicecityID;	//服务城市
	private int cityid;	//所在城市
	private int hasEarnest;	//是否交担保金
	private float earnestMoney;	//担保金
	private int countSuc;	//成功单数
	private float reputably;	//好评率
	private String Tag;	//标签, the "Tag" value CUMasterData sends to editInfo
	private String summary;	//简介
	private String workExp;	//工作经验
	private String detail;
	private int IsRName;	//是否实名认证
	private String Address;	//工作地址
	private String lng;
	private String lat;
	private String showAddress;	//当前地址
	private String showLng;
	private String showLat;
	private int isRecommend;	//推荐
	private int isStar;	//明星
	private int isDaren;	//达人
	private int servicePrice;
	private int serviceAttitude;
	private int serviceQuality;
	private int servicePunctuality;
	private String headImage;	//头像, may hold several comma-separated urls

	public int getUserID() {
		return userID;
	}

	public String getName() {
		return name;
	}

	public int getServicecityID() {
		return servicecityID;
	}

	public int getCityid() {
		return cityid;
	}

	public int getHasEarnest() {
		return hasEarnest;
	}

	public float getEarnestMoney() {
		return earnestMoney;
	}

	public int getCountSuc() {
		return countSuc;
	}

	public float getReputably() {
		return reputably;
	}

	public String getTag() {
		return Tag;
	}

	public String getSummary() {
		return summary;
	}

	public String getWorkExp() {
		return workExp;
	}

	public String getDetail() {
		return detail;
	}

	public int getIsRName() {
		return IsRName;
	}

	public String getAddress() {
		return Address;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getShowAddress() {
		return showAddress;
	}

	public String getShowLng() {
		return showLng;
	}

	public String getShowLat() {
		return showLat;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public int getIsStar() {
		return isStar;
	}

	public int getIsDaren() {
		return isDaren;
	}

	public int getServicePrice() {
		return servicePrice;
	}

	public int getServiceAttitude() {
		return serviceAttitude;
	}

	public int getServiceQuality() {
		return serviceQuality;
	}

	public int getServicePunctuality() {
		return servicePunctuality;
	}

	public String getHeadImage() {
		return headImage;
	}
}
