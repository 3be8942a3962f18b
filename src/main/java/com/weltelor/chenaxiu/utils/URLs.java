/*
 * Collects the server addresses the app calls, together with a set of plain names it sends or
 * stores. Each endpoint is BASE_URL followed by a path of the form section/action, so changing
 * BASE_URL moves every endpoint at once. The constants without BASE_URL are bare words, not
 * addresses. Several names here share a spelling with constants in SPUtils but not always a value,
 * so each class's constants must be used with its own class.
 */
package com.weltelor.chenaxiu.utils;

/**
 * Every field is a compile-time constant String, so Java copies the values into the classes that
 * use them; those classes must be recompiled after a change here.
 */
public class URLs {

    /**
     * Ends with a slash, so the paths appended below start without one: BASE_URL +
     * "customer/login" gives a single slash between host and path.
     */
    public static final String BASE_URL = "https://203.0.113.10/";

    // 登录
    public static final String LOGIN = BASE_URL + "customer/login";

    // 获取授权码
    public static final String GET_AUTHCODE = BASE_URL + "customer/getAuthCode";

    // 获取车品牌型号
    public static final String GET_CAR_BRANDS = BASE_URL + "customer/getCarBrands";

    /**
     * The two bind endpoints sit in the customer section, alongside LOGIN and GET_AUTHCODE.
     */
    public static final String BIND_CAR_BRAND = BASE_URL + "customer/bindCarBrand";

    public static final String BIND_DEVICE_ID = BASE_URL + "customer/bindDeviceId";

    public static final String canScan = BASE_URL+"gasStation/getUnpayGasOrderCount";

    /**
     * Points at gasStation/createPayment; ADD_PAYMENT further down points at
     * payment/createPayment, a separate endpoint.
     */
    public static final String CREATE_PAYMENT = BASE_URL+"gasStation/createPayment";

    /**
     * A bare section name without BASE_URL; it matches the first segment of getAcount's path.
     */
    public static final String ACCOUNT = "accountBalance";

    // 客户账户信息
    public static final String getAcount = BASE_URL + "accountBalance/getAccountBalance";

    // 客户维修厂报修
    public static final String ADD_TECH_RESERVATION = BASE_URL + "techReservation/addTechReservation";
    // 加油订单列表
    public static final String getOrderLst = BASE_URL + "gasStation/getOrderLst";

    public static final String GET_RESERVATION_ORDER = BASE_URL + "gasStation/getReservationOrder";

    public static final String CREATE_RESERVATION_ORDER = BASE_URL + "gasStation/createReservationOrder";

    /**
     * Sits under gasStation; updateReservationOrder near the end differs only in the case of its
     * name and points at order/updateReservationOrder.
     */
    public static final String UPDATE_RESERVATION_ORDER = BASE_URL + "gasStation/updateReservationOrder";

    /**
     * Like the other gasStation endpoints, it is built by plain concatenation with no parameters
     * in the string; any ids must be sent separately.
     */
    public static final String getOnlineStaffId = BASE_URL + "gasStation/getOnlineGasStaffId";

    // 油品类型列表
    public static final String getGasList = BASE_URL + "gasStation/getGasTypeLst";

    // 获取预约记录列表
    public static final String GET_CUSTOMER_TECH_RESERVATION=BASE_URL+"techReservation/getCustomerTechReservation";

    // 获取预约记录详细信息
    public static final String GET_APPOINT_DETAIL=BASE_URL+"techReservation/getTechnicianReservationById";

    // 更新客户信息
    public static final String UPDATE_CUSTOMER=BASE_URL+"customer/updateCustomer";

    /*
     * ----------------------------------------------
     * 用户中心
	 * ----------------------------------------------
	 * 
	 */

    // 判断昵称是否可用
    public static final String checkCustomerNick = BASE_URL
            + "customer/checkCustomerNick";

    // 获取客户信息
    public static final String GET_CUSTOMER_DATA = BASE_URL
            + "customer/getCustomerByUuid";

    // 添加支付流水
    public static final String ADD_PAYMENT = BASE_URL
            + "payment/createPayment";



    /*
     * ----------------------------------------------
     * 搜索
     * ----------------------------------------------
	 * 
	 */
    // 获取订单详情
    public static final String GET_ORDER_DETAIL = BASE_URL+"order/getOrderDetail";

    // 创建订单
    public static final String CREATE_ORDER = BASE_URL+"order/createOrder";

    // 获取维修厂详情
    public static final String GET_FACTORY_DETAIL = BASE_URL+"factory/getFactoryDetail";

    // 获取客户（坐标）附近加油站列表
    public static final String GET_GASSTATION_LIST = BASE_URL+"gasStation/getGasStationLst";

    // 创建加油订单
    public static final String CREATE_GAS_ORDER = BASE_URL+"gasStation/createOrder";

    /**
     * Unlike the other technician lookups, which use the techReservation section, this one sits
     * under customer.
     */
    public static final String GET_TECHNICIAN_URL = BASE_URL+"customer/getTechnicianToCustomer";


    // 获取订单中心的订单列表
    public static final String GET_ORDER_LIST = BASE_URL+"order/getOrderList";

    // 客户报案
    public static final String PUBLIC_TROUBLE = BASE_URL+"order/publishTrouble";

    // 获取进行中的报案
    public static final String GET_OPENING_TROUBLE = BASE_URL+"order/getOpeningTrouble";

    // 撤销报案
    public static final String CANCEL_TROUBLE = BASE_URL+"order/cancelTrouble";

    // 取消订单
    public static final String CANCEL_ORDER = BASE_URL+"order/cancelOrder";

    // 客户到店
    public static final String CUSTOMER_ARRIVED = BASE_URL+"order/customerArrived";

    // 确认定损单
    public static final String CONFIRM_PRECHECK = BASE_URL+"order/confirmPrecheck";

    // 获取定损单详情
    public static final String GET_PRECHECK_DETAIL = BASE_URL+"order/getPrecheckDetail";

    // 工厂评分列表
    public static final String GET_FACTORY_RATING_LIST = BASE_URL+"rating/getFactoryRatingList";

    // 评分提交(评论)
    public static final String ADD_RATING_AND_COMMENT = BASE_URL+"rating/addRatingAndComment";

    // 评分及评论详情
    public static final String GET_RATING_ANG_COMMENT = BASE_URL+"rating/getRatingAndComment";

    // 工厂评价列表
    public static final String GET_FACTORY_COMMENTLIST = BASE_URL+"rating/getFactoryCommentList";

    // 获取最新安装包信息
    public static final String GET_APP_DOWNLOAD_URL = BASE_URL+"customer/getAppDownloadUrl";

    //取消技术员预约
    public static final String CANCEL_APPOINT = BASE_URL+"techReservation/cancelTechReservation";

    //获取移动端技术员信息
    public static final String getTechnicianUserDetailByIm = BASE_URL+"techReservation/getTechnicianUserDetailByIm";

    //获取技术员列表
  public static final String GET_EXPERT_LIST = BASE_URL+"techReservation/getTechnicianLst";

    /**
     * Shares the techReservation section with the two comment lookups that follow it.
     */
    public static final String ADD_TECHER_COMMENT=BASE_URL+"techReservation/addTecherComment";
    //根据预约ID获取技术员评价
    public static final String getTechnicianCommentByReservationId=BASE_URL+"techReservation/getTechnicianCommentByReservationId";

    //根据技术员ID获取技术员评价列表
    public static final String GET_COMMENT_BY_TECHNICIANID=BASE_URL+"techReservation/getTechnicianCommentByTechnicianId";

    //获取微信支付串
    public static final String getWxPaySign=BASE_URL+"wxapp/getWxPaySign";

    // 验证码
    public static final String AUTH_CODE = "authCode";
    /**
     * From here most constants are bare words without BASE_URL and are used as names, not as
     * request addresses.
     */
    public static final String FACTORY_ID = "factoryId";
    public static final String FINDSTORESTYPE = "findStoresType";
    // LBS列表
    public static final String GET_LBS_LIST = BASE_URL + "order/getLbsList";
    // 申请更新定损单
    public static final String APPLY_UPDATE_PRECHECK = BASE_URL + "order/applyUpdatePrecheck";
    // 结算单详情
    public static final String GET_STATEMENT_DETAIL = BASE_URL + "order/getStatementDetail";
    // 确定结算结算和维修记录
    public static final String CONFIRM_STATEMENT = BASE_URL + "order/confirmStatement";
    // 客户ID
    public static final String CUSTOMER_ID = "customerId";
    // 手机序列号
    public static final String DEVICE_ID = "deviceId";
    /**
     * Holds the same value as SPUtils.UUID, and CAR_SERIE below matches SPUtils.CAR_SERIE.
     * CUSTOMER_ID and CAR_BRAND differ between the two classes.
     */
    public static final String UUID = "uuid";

    /**
     * Differs from SPUtils.PHONE, which holds "phone".
     */
    public final static String MOBILE_PHONE = "mobilePhone"; // 电话号码

    // 车品牌
    public static final String CAR_BRAND = "carBrand";
    // 车型
    public static final String CAR_SERIE = "carSerie";

    // lbs相关
    public static final String CUSTOMER = "customer"; // 客户
    /**
     * Except for page, each of these words is the first path segment of a group of endpoints
     * above, such as order in GET_ORDER_LIST.
     */
    public static final String PAYMENT = "payment"; // 支付方式
    public static final String ORDER = "order"; // 订单
    public static final String GASSTATION = "gasStation"; // 加油站
    public static final String FACTORY = "factory"; // 维修厂
    public static final String RATING = "rating"; // 评分
    public static final String PAGE = "page"; // 页码
    public static final String techReservation = "techReservation"; // 技术员预约


    /**
     * Another customer-section endpoint, built the same way as LOGIN.
     */
    public static final String UPDATE_USER_LOCATION=BASE_URL+"customer/sendLocation";

    //更新加油订单状态
    public static final String updateReservationOrder=BASE_URL+"order/updateReservationOrder";

    //查询微信是否已经成功支付
    public static final String orderQuery=BASE_URL+"wxapp/orderquery";
}
