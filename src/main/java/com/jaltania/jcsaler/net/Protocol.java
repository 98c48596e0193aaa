/*
 * Holds the server endpoints as full URLs, the form HTTPDataGetter posts to as its serviceName.
 * Most are BASE_URL joined with an action path.
 */
package com.jaltania.jcsaler.net;

public class Protocol {

	/**
	 * The image and browser bases use plain HTTP and carry no trailing slash on the image one,
	 * unlike BASE_URL.
	 */
	public static final String BASE_URL_IMG = "http://api.example";

	/**
	 * Ends with a slash, and the paths below are appended to it directly.
	 */
	public static final String BASE_URL = "https://api.example/";

	public static final String BASE_URL_BROWSER = "http://api.example/Browser/";

	public static final String REGISTER = BASE_URL + "registApp/createUser.action";

	public static final String LOGIN = BASE_URL + "login/doLogin.action";

	public static final String GET_FINAL_VERSIONS = BASE_URL + "versions/getFinalVersions.action";

	/**
	 * Same path as GET_FINAL_VERSIONS, so both names reach one endpoint.
	 */
	public static final String GET_UPDATA_VERSION = BASE_URL + "versions/getFinalVersions.action";

	public static final String GET_YZM = BASE_URL + "smssender/sendsms.action";

	public static final String FROGET_PASSWORD = BASE_URL + "user/forgetPassword.action";

	public static final String PRODUCT_INFORMATION = BASE_URL + "searchPage/searchPro.action";

	public static final String SALES_SKILL_LIST = BASE_URL + "msgManager/getInfoList.action";

	public static final String MODIFY_PASSWORD = BASE_URL + "memberSetting/securityCenter.action";

	/**
	 * Uploads go to a separate file host rather than to BASE_URL.
	 */
	public static final String IMAGE_UPLOAD = "http://files.example/upload/file/UploadFileForSerlet";

	public static final String MODIFY_HEADER_IMAGE = BASE_URL + "user/updateImageUrl.action";

	public static final String MODIFY_USERINFO = BASE_URL + "user/modifyUserInfo.action";

	/**
	 * The task constants here share the dotask path, covering publish, search, remove and modify.
	 */
	public static final String PUBLISH_TASK = BASE_URL + "dotask/salerPublishTask.action";

	public static final String SEARCH_TASK = BASE_URL + "dotask/searchTask.action";
	
	public static final String REMOVETASK = BASE_URL + "dotask/removeTask.action";
	
	public static final String MODIFYTASK = BASE_URL +"dotask/modifyTask.action";
	
	public static final String ADD_CUSTOMER = BASE_URL+"customer/addCustomer.action";
	
	public static final String DEL_CUSTOMER =BASE_URL+"/customer/delCustomer.action";
	
	public static final String GET_COMPANY_USER_RELATION =BASE_URL+"user/getCompanyUserRelation.action";
	
	public static final String ADD_MY_VISIT =BASE_URL+"myvisit/addMyVisit.action";
	
	public static final String GET_MY_VISIT =BASE_URL+"myvisit/getMyVisit.action";
	
	public static final String GET_CUSTOMER_LIST=BASE_URL+"customer/getCustomerList.action";
	
	public static final String GET_INVITECODE=BASE_URL+"user/getInviteCode.action";

}
