/*
 * Declares the app's server endpoints as a Retrofit interface, so Retrofit builds the
 * implementation and resolves each relative path against the base URL of the Retrofit instance
 * that creates it. Every call returns an RxJava Observable, and no request goes out until the
 * caller subscribes. The reply body is parsed into the declared bean, so endpoints that share a
 * path, such as v1/house/persontype, device/camera/appkey and v1/parking/nearbyparking, give
 * different types from the same reply. Parameters passed with QueryMap go into the URL query
 * string even on POST, PUT and DELETE. Field parameters go into a form-encoded body, and Part
 * parameters go into a multipart body.
 */
package com.dorvelio.xqwk.retrofit

import com.dorvelio.xqwk.bean.AddActivityListBean
import com.dorvelio.xqwk.bean.AddVisitorPassBean
import com.dorvelio.xqwk.bean.ApplyActivitySuccessBean
import com.dorvelio.xqwk.bean.BaseMsgBean
import com.dorvelio.xqwk.bean.CarIdentificationBean
import com.dorvelio.xqwk.bean.CommunityChatBean
import com.dorvelio.xqwk.bean.DoorMessageBean
import com.dorvelio.xqwk.bean.FaceListBean
import com.dorvelio.xqwk.bean.FeedbackBean
import com.dorvelio.xqwk.bean.GoodsMessageBean
import com.dorvelio.xqwk.bean.HomeMessageBean
import com.dorvelio.xqwk.bean.IdentificathionBuding
import com.dorvelio.xqwk.bean.IdentificationCityVillages
import com.dorvelio.xqwk.bean.IdentificationGetFoors
import com.dorvelio.xqwk.bean.IdentificationRecordResulBean
import com.dorvelio.xqwk.bean.ImgFileBean
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.ImpowerMessageBean
import com.dorvelio.xqwk.bean.LinephoneRoomDeviceBean
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.bean.MonitorKeyBean
import com.dorvelio.xqwk.bean.MonthCardPrepaidBean
import com.dorvelio.xqwk.bean.NearbyParkingBean
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean
import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.bean.NotificationCountBean
import com.dorvelio.xqwk.bean.NotifitcationContentBean
import com.dorvelio.xqwk.bean.OpenDoorRecordBean
import com.dorvelio.xqwk.bean.OpenDoorSuccessBean
import com.dorvelio.xqwk.bean.OrderMessageBean
import com.dorvelio.xqwk.bean.OrderSuccessBean
import com.dorvelio.xqwk.bean.PackingPaymentBean
import com.dorvelio.xqwk.bean.PackingPaymentMoneyBean
import com.dorvelio.xqwk.bean.PermitRelaseSuccessBean
import com.dorvelio.xqwk.bean.PersonIdentifyTypeBean
import com.dorvelio.xqwk.bean.PersonIdentifyshowBean
import com.dorvelio.xqwk.bean.PersonTypeBean
import com.dorvelio.xqwk.bean.PutPraiseSuccess
import com.dorvelio.xqwk.bean.QrOpenRoomBean
import com.dorvelio.xqwk.bean.QrOpenRoomUrlBean
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.bean.RevertListBean
import com.dorvelio.xqwk.bean.RevertSuccessBean
import com.dorvelio.xqwk.bean.RoomLightBean
import com.dorvelio.xqwk.bean.RoomLightListBean
import com.dorvelio.xqwk.bean.ShoppingCartBean
import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.bean.TradingRecordDetailBean
import com.dorvelio.xqwk.bean.UpdateBean
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.bean.VillageBean
import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.bean.WalletBean
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.XzingRQBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 *
 * 远程服务器接口
 */

interface RetrofitService {

    /******************************************基本接口***************************************************/
    /*******************************************获取验证码******************************************************/
    @POST("v1/authcode")
    fun getAuthCode(@QueryMap getAuthCodeMap: Map<String, String>): Observable<LoginGetAuthCode>
    /*******************************************验证码登陆******************************************************/
    @FormUrlEncoded
    @POST("v1/login")
    fun loginXqwkAuth(
        @Field("mobile") username: String,
        @Field("option") options: String,
        @Field("authcode") password: String
    ): Observable<LoginResponse>
    /*******************************************密码登录******************************************************/
    @FormUrlEncoded
    @POST("v1/login")
    fun loginXqwkPasswork(
        @Field("mobile") username: String,
        @Field("option") options: String,
        @Field("password") password: String
    ): Observable<LoginResponse>

    //-----------------修改密码
    /*******************************************手机密码登录设置初始密码******************************************************/
    @FormUrlEncoded
    @POST("v1/setpassword")
    fun setPassword(
        @Field("token") username: String,
        @Field("password") password: String
    ): Observable<LoginResponse>
    /*******************************************修改密码******************************************************/
    @FormUrlEncoded
    @PUT("v1/user")
    fun setPassworkTwo(
        @Field("token") token: String,
        @Field("authcode") authcode: String,
        @Field("password") password: String
    ): Observable<UserMessageSetSuccess>
    //-------------个人信息页
    /*******************************************个人主页1******************************************************/
    @GET("v1/userinfo/{id}")
    fun getPersentMessage(
        @Path("id") userId: String
    ): Observable<UserMessage>
    /*******************************************用户权限状态******************************************************/
    @GET("initinfo/{userid}")
    fun getUserPermissionStatue(
        @Path("userid") userId: String,
        @Query("villageid") villageid: String?
    ): Observable<UserPermissionBean>
    //-----------修改昵称--性别
    /*******************************************修改个人信息******************************************************/
    @Multipart
    @PUT("v1/userinfo/{id}")
    fun setPersentMessage(
        @Path("id") userId: String,
        @Part part: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>
    //----------修改手机号
    /*******************************************修改手机号******************************************************/
    @FormUrlEncoded
    @PUT("v1/modifymobile/{id}")
    fun changePhone(
        @Path("id") userId: String,

        @Field("token") token: String,
        @Field("authcode") authcode: String,
        @Field("mobile") mobile: String
    ): Observable<UserMessageSetSuccess>

    //-----------获取更新信息
    /*******************************************获取应用更新信息******************************************************/
    @GET("appupdate")
    fun getappUpdateMessage(
        @QueryMap upadateMap: Map<String, String>
    ): Observable<UpdateBean>

    //-----------获取banner
    /*******************************************获取首页banner******************************************************/
    @GET("v2/banner/top")
    fun getBannerMessage(
        @QueryMap bannerMap: Map<String, String>
    ): Observable<HomeMessageBean>

    //-----------获取钥匙圈
    /*******************************************获取钥匙圈列表******************************************************/
    @GET("v2/i-can-open-door-list/{userid}")
    fun getDoorMessage(
        @Path("userid") userId: String
    ): Observable<DoorMessageBean>

    //-----------车位下banner
    /*******************************************泊车圈veiw******************************************************/
    @GET("v2/banner/under")
    fun getHomeMessage(
        @QueryMap homeMap: Map<String, String>
    ): Observable<HomeMessageBean>

    //--------open door
    /*******************************************获取开门记录******************************************************/
    @GET("guard/record")
    fun getOpenDoorList(
        @QueryMap opendoorListMap: Map<String, String>
    ): Observable<OpenDoorRecordBean>

    //-----蓝牙开门记录上传
    @POST("v1/open_door_record/bluetooth")
    fun putOpenDoorRecord(
        @QueryMap putOpenDoorRecordMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    //-----活动报名
    /*******************************************活动报名******************************************************/
    @POST("community/joinact")
    fun postActivityApply(
        @QueryMap postActivityApplyMap: Map<String, String>
    ): Observable<ApplyActivitySuccessBean>

    /*******************************************活动报名列表******************************************************/
    @GET("community/getjoinlist")
    fun getAddActivityList(
        @QueryMap getAddActivityListMap: Map<String, String>
    ): Observable<AddActivityListBean>

    //-----------远程开门
    /*******************************************远程开门******************************************************/
    @POST("openthedoor")
    fun openDoor(
        @QueryMap openDoorMap: Map<String, String>
    ): Observable<OpenDoorSuccessBean>

    //-----------------获取授权类型选择
    /*******************************************获取授权类型选择******************************************************/
    @GET("v1/house/persontype/{houseid}")
    fun getPersonType(
        @Path("houseid") houseid: String
    ): Observable<PersonIdentifyTypeBean>

    /*******************************************获取房间人员类型******************************************************/
    @GET("v1/house/persontype/{houseid}")
    fun getPasonType(
        @Path("houseid") roomid: String
    ): Observable<PersonTypeBean>

    //-----------查看被授权人list
    /*******************************************查看被授权人list******************************************************/
    @GET("v1/myhomepersons")
    fun getImpowermessage(
        @Query("id") userId: String
    ): Observable<ImpowerMessageBean>

    /*******************************************我的授权房间******************************************************/
    @GET("v1/myroomlist/{userid}")
    fun getImpowerroommessage(
        @Path("userid") userId: String
    ): Observable<ImpowerIdentifiBean>

    /*******************************************智慧家居: 房屋的登录信息(RoomWisdomBean)******************************************************/
    @GET("v1/roomwisdom/{userid}")
    fun getRoomWisdom(
        @Path("userid") userId: String,
        @Query("roomuuid") roomuuid: String
    ): Observable<BaseMsgBean>

    //-----------授权认证
    /*******************************************授权认证******************************************************/
    @POST("v1/addcertified")
    fun putImpowerCertified(
        @QueryMap putImpowerCertifiedMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    //-----------我的钱包
    /*******************************************我的钱包钱包信息******************************************************/
    @GET("wallet/info/{userid}")
    fun getWalletMsg(
        @Path("userid") userId: String
    ): Observable<WalletBean>

    //------------设置支付密码
    /*******************************************设置支付密码******************************************************/
    @PUT("wallet/passwd/{userid}")
    fun putWalletPasswork(
        @Path("userid") userId: String,

        @Query("passwd") passwd: String
    ): Observable<UserMessageSetSuccess>

    //-----交易记录
    /*******************************************交易记录******************************************************/
    @GET("v1/pay/billlist")
    fun getTradingRecord(
        @QueryMap tradingRecordMap: Map<String, String>
    ): Observable<TradingRecordBean>

    //-----交易记录详情
    /*******************************************交易记录详情******************************************************/
    @GET("v1/pay/detail")
    fun getTradingRecordDetail(
        @QueryMap tradingRecordDetailMap: Map<String, String>
    ): Observable<TradingRecordDetailBean>

    //-------------抬头
    /*******************************************获取我的社区******************************************************/
    @GET("v1/my-villages/{userid}")
    fun getvillageMessage(
        @Path("userid") userId: String
    ): Observable<VillageBean>

    //--------------------获系统消息列表
    /*******************************************获系统消息列表******************************************************/
    @GET("v1/messagelist/{userid}")
    fun getNotification(
        @Path("userid") userId: String,
        @QueryMap notificationMap: Map<String, String>
    ): Observable<NotificationBean>

    //----------------获取消息数量
    /*******************************************获取消息数量******************************************************/
    @GET("v1/messagecount/{userid}")
    fun getNotificationCount(
        @Path("userid") userId: String
    ): Observable<NotificationCountBean>

    /*******************************************获取消息内容******************************************************/
    @GET("v1/messagecontent/{contentid}")
    fun getNotificationMessage(
        @Path("contentid") contentId: String,
        @QueryMap notificationMessageMap: Map<String, String>
    ): Observable<NotifitcationContentBean>
    //--------------二维码
    /*******************************************二维码信息获取******************************************************/
    @GET("qrcodescan/{qrcodeid}")
    fun getQRmessage(
        @Path("qrcodeid") qrcodeid: String
    ): Observable<XzingRQBean>

    //---------------购物车
    /*******************************************购物车购物车数据信息******************************************************/
    @GET("shop/shoppingcart/{userid}")
    fun getShoppingCartMessage(
        @Path("userid") userId: String
    ): Observable<ShoppingCartBean>

    /*******************************************商品详情******************************************************/
    @GET("shop/goodsdetail/{userid}")
    fun getGoodsMessage(
        @Path("userid") userId: String
    ): Observable<GoodsMessageBean>

    /*******************************************购物车数量更改******************************************************/
    @PUT("shop/shoppingcart/{goods_id}")
    fun changeShoppingNumber(
        @Path("goods_id") goodsID: String,
        @QueryMap changeShoppingNumberMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    /*******************************************购物车删除单个商品******************************************************/
    @HTTP(method = "DELETE",path = "shop/shoppingcart/{goods_id}",hasBody = true)
    fun deleteShopping(
        @Path("goods_id") goodsID: String,
        @QueryMap deleteShoppingMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    /*******************************************删除购物车中所有商品******************************************************/
    @HTTP(method = "DELETE",hasBody = true, path = "shop/delshoppingcart/{userid}")
    fun deleteShoppingAll(
        @Path("userid") userId: String
    ): Observable<UserMessageSetSuccess>

    /*******************************************apikey******************************************************/
    @GET("device/camera/appkey/{villageid}")
    fun getMonitorKey(
        @Path("villageid") villageid: String
    ): Observable<MonitorKeyBean>
    /*******************************************监控accesstoken******************************************************/
    @GET("device/camera/appkey/{villageid}")
    fun getMonitorToken(
        @Path("villageid") villageid: String
    ): Observable<MonitorKeyBean>

    /*******************************************加入购物车******************************************************/
    @POST("shop/shoppingcart")
    fun addShoppingCart(
        @QueryMap addShoppingCartMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    /*******************************************上传token******************************************************/
    @POST("v1/devicetoken")
    fun putMessageToken(
        @QueryMap messageTokenMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    /*******************************************附近停车场******************************************************/
    @POST("v1/parking/nearbyparking")
    fun getNearbyPacking(
        @QueryMap nearbyParkingMap: Map<String, String>
    ): Observable<NearbyParkingBean>
    /*******************************************附近停车场搜索******************************************************/
    @POST("v1/parking/nearbyparking")
    fun getNearbyPackingSearch(
        @QueryMap nearbyParkingMap: Map<String, String>
    ): Observable<NearbyParkingSearchBean>

    /*******************************************上传反馈意见******************************************************/
    @POST("v1/app/feedback")
    fun addFeedbackMessage(
        @QueryMap addFeedbackMap: Map<String, String>
    ): Observable<FeedbackBean>

    /*******************************************社区评论******************************************************/
    @Multipart
    @POST("community/sponsor")
    fun postCommunityComment(
        @Part postCommunityMap: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>
    /*******************************************提交建议******************************************************/
    @Multipart
    @POST("v1/suggestion")
    fun putSuggestion(
        @Part putSuggestionMessageMap: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>
    /*******************************************社区评论列表******************************************************/
    @GET("community/home/{userid}")
    fun getCommunityList(
        @Path("userid") userid: String,
        @QueryMap getCommunityListMap: Map<String, String>
    ): Observable<CommunityChatBean>
    /*******************************************社区评论点赞******************************************************/
    @POST("community/praise")
    fun postPraise(
        @QueryMap postPraiseMap: Map<String, String>
    ): Observable<PutPraiseSuccess>
    /*******************************************社区评论投诉******************************************************/
    @POST("community/complaint")
    fun postComplaint(
        @QueryMap postComplaintMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    //---------------删除投诉
    @HTTP(method = "DELETE", path = "community/deleteinfo/{uuid_complaint}", hasBody = true)
    fun deleteComplaint(
        @Path("uuid_complaint") uuid_complaint: String,
        @QueryMap deleteComplaintMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    /*******************************************社区评论回复列表******************************************************/
    @GET("community/getrevert")
    fun getReverList(
        @QueryMap getReverListMap: Map<String, String>
    ): Observable<RevertListBean>
    /*******************************************社区评论回复******************************************************/
    @POST("community/revert")
    fun postRevertFrish(
        @QueryMap postRevertFrishMap: Map<String, String>
    ): Observable<RevertSuccessBean>
    /*******************************************社区评论回复回复******************************************************/
    @POST("community/revert2")
    fun postRevertSecon(
        @QueryMap postRevertSeconMap: Map<String, String>
    ): Observable<RevertSuccessBean>


    /*******************************************订单******************************************************/
    @GET("shop/buy/{userid}")
    fun getOrderMessage(
        @Path("userid") userId: String
    ): Observable<OrderMessageBean>
    /*******************************************下订单******************************************************/
    @POST("v1/addcertified")
    fun putOrder(
       @Body putOrder: RequestBody
    ): Observable<OrderSuccessBean>
    /*******************************************微信支付下单******************************************************/
    @POST("v1/createorder")
    fun getWeiXinPayMessage(
        @QueryMap weiXinPayMap: Map<String, String>
    ): Observable<WeiXinPayBean>
    /*******************************************阿里支付下单******************************************************/
    @POST("v1/pay/alipay/createorder")
    fun getZiFuBaoPayMessage(
        @QueryMap ziFuBaoPayMap: Map<String, String>
    ): Observable<ZiFuBaoPayBean>

    //---------------------获取住户信息
    /*******************************************获取住户信息******************************************************/
    @GET("v1/house/inhabitant/{houseid}")
    fun getIdentifyShow(
        @Path("houseid") houseid: String,
        @Query("user_type") user_type: String
    ): Observable<PersonIdentifyshowBean>

    //-------------------删除用户
    /*******************************************删除用户******************************************************/
    @HTTP(method = "DELETE", path = "v1/identification/{id}", hasBody = true)
    fun deleteImpowerIdentifi(
        @Path("id") id: String,
        @QueryMap deleteImpowerMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    /*******************************************修改授权结束时间******************************************************/
    @PUT("v1/identification/{id}")
    fun putImpowerEndTime(
        @Path("id") id: String,
        @QueryMap putImpowerEndTimeMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    /*******************************************月卡充值信息******************************************************/
    @GET("v1/pay/monthlypay/{userid}")
    fun getMonthCardPrepaid(
        @Path("userid") userId: String
    ): Observable<MonthCardPrepaidBean>
    //-------------获取物业收费档楼弹窗房间列表
    /*******************************************物业缴费信息******************************************************/
    @GET("v1/billhouse/{userid}")
    fun getLivingPayMessage(
        @Path("userid") userId: String,
        @QueryMap livingPayMessageMap: Map<String, String>
    ): Observable<LivingPayBean>
    //---------------授权人信息-----存储
    /*******************************************授权人信息-----存储******************************************************/
    @Multipart
    @POST("v1/addcertified/materials/{id}")
    fun putAssistIdentify(
        @Path("id") id: String,
        @Part part: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>

    //---------------地锁绑定-----存储
    /*******************************************地锁绑定-----存储******************************************************/
    @Multipart
    @POST("v1/parking/addcar")
    fun addCarOwnerIdentifi(
        @Part part: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>

    //---------------获取地锁车辆列表
    /*******************************************地锁车辆列表******************************************************/
    @GET("v1/parking/carlist/{userid}")
    fun getCarIdentifi(
        @Path("userid") userId: String
    ): Observable<CarIdentificationBean>

    //---------------删除地锁车辆
    /*******************************************删除地锁车辆******************************************************/
    @HTTP(method = "DELETE", path = "v1/parking/delcar/{carid}", hasBody = true)
    fun deleteCarIdentifi(
        @Path("carid") carid: String,
        @QueryMap deleteCarMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    //---------------获取停车信息
    /*******************************************获取停车费用******************************************************/
    @FormUrlEncoded
    @POST("v1/parking/getfee")
    fun getPackingPaymentMoney(
        @Field("carno") carNo: String
    ): Observable<PackingPaymentMoneyBean>

    //---------------停车缴费
    /*******************************************停车缴费******************************************************/
    @POST("v1/parking/payforparking")
    fun getPackingPaymentMessage(
        @QueryMap packingPaymentMap: Map<String, String>
    ): Observable<PackingPaymentBean>

    /*******************************************微信登录******************************************************/
    @POST("v1/login/wx")
    fun psdLoginWX(
        @Query("wxcode") logincode: String
    ): Observable<BaseMsgBean>

    /**
     * Binds a phone number after the WeChat login flow. The map entries are sent as URL query
     * parameters rather than a body, even though the request is a POST, and Retrofit URL-encodes
     * each key and value. Unlike psdLoginWX, whose reply is parsed only as a BaseMsgBean, this
     * reply is parsed into LoginResponse. That is the same type that loginXqwkAuth and
     * loginXqwkPasswork return, so a successful bind yields the same login data as a mobile login.
     * Which keys the map must hold is not fixed here and is left to the caller.
     */
    @POST("v1/login/wx_bind_mobile")
    fun wxBindPhone(
        @QueryMap wxBindPhoneMap: Map<String, String>
    ): Observable<LoginResponse>

    //--------------房间人脸列表
    /*******************************************房间人脸列表******************************************************/
    @GET("v1/faceimages/{houseid}")
    fun getFaceList(
        @Path("houseid") userId: String
    ): Observable<FaceListBean>
    //删除人脸
    /*******************************************删除人脸******************************************************/
    @HTTP(method = "DELETE", path = "v1/faceimage/{uid}", hasBody = true)

    fun deleteFaceItem(
        @Path("uid") uid: String,
        @Query("image_url") imgName: String
    ): Observable<UserMessageSetSuccess>
    //---------------修改人脸图像
    /*******************************************修改人脸图像******************************************************/
    @Multipart
    @PUT("v1/faceimage/{uid}")
    fun changeFace(
        @Path("uid") uid: String,
        @Part putFaceMap: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>
    //---------------上传人脸图像
    /*******************************************上传人脸图像******************************************************/
    @Multipart
    @POST("v1/userinfo/faceimage")
    fun putFace(
        @Part putFaceMap: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>
    //--------------控灯
    /*******************************************控灯列表******************************************************/
    @GET("device/bluetooth_light/house/{houseid}")
    fun getRoomLightList(
        @Path("houseid") houseid: String,
        @QueryMap getReverListMap: Map<String, String>
    ): Observable<RoomLightListBean>
    //--------------控灯添加
    /*******************************************控灯添加******************************************************/
    @POST("device/bluetooth_light/house")
    fun postRoomLightAdd(
        @QueryMap roomLightAddMap: Map<String, String>
    ): Observable<RoomLightBean>

    /**
     * Deletes a light entry through the generic HTTP annotation with method DELETE and hasBody set
     * to true. The roomid argument fills the path placeholder, and Retrofit encodes it as a single
     * path segment. The map entries travel in the query string. The same
     * device/bluetooth_light/house prefix serves getRoomLightList (GET with a house id) and
     * postRoomLightAdd (POST with no id). The delete reply is parsed as UserMessageSetSuccess,
     * which is the shared result type of most write calls in this interface.
     */
    @HTTP(method = "DELETE", path = "device/bluetooth_light/house/{roomid}",hasBody = true)
    fun deleteRoomLight(
        @Path("roomid") roomid: String,
        @QueryMap deletedeleteRoomLightMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    //---------------门口机
    /*******************************************门口机列表******************************************************/
    @GET("device/devicelist")
    fun getLinephoneRoomList(
        @QueryMap linephoneRoomMap: Map<String, String>
    ): Observable<LinephoneRoomDeviceBean>
    //---------------门口机
    /*******************************************门口机添加******************************************************/
    @POST("indoor/config")
    fun postLinephoneRoom(
        @QueryMap linephoneRoomMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    //----------------二维码开锁列表
    /*******************************************二维码开锁列表******************************************************/
    @GET("qrlock/mylock/{userid}")
    fun getQrOpenRoomList(
        @Path("userid") userid: String,
        @QueryMap openRoomListMap: Map<String, String>
    ): Observable<QrOpenRoomBean>

    //----------------删除设备
    /*******************************************删除设备******************************************************/
    @HTTP(method = "DELETE", path = "device/{uid}", hasBody = true)

    fun deleteDevice(
        @Path("uid") deviceid: String,
        @QueryMap deleteDeviceMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    //----------------认证记录
    /*******************************************认证记录列表******************************************************/
    @GET("v1/identification-record/{id}")
    fun getIdentificationRecordMessage(
        @Path("id") userId: String
    ): Observable<IdentificationRecordResulBean>

    /*******************************************提交身份认证******************************************************/
    @Multipart
    @POST("v1/identification")
    fun putIdentificationMessage(
        @Part part: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>

    //-------------删除消息
    /*******************************************删除消息******************************************************/
    @HTTP(method = "DELETE", path = "v1/message/{messageid}", hasBody = true)
    fun deleteNotification(
        @Path("messageid") messageId: String,
        @QueryMap deleteNotificationMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    //------二维码开锁信息
    @GET("qrlock/info/{uid}")
    fun getQrOpenRoomUrl(
        @Path("uid") uid: String,
        @QueryMap openRoomListUrlMap: Map<String, String>
    ): Observable<QrOpenRoomUrlBean>

    /*******************************************城市社区列表******************************************************/
    @GET("v1/villages/{city}")
    fun getCommunity(
        @Path("city") city: String,
        @Query("vname") vname: String
    ): Observable<IdentificationCityVillages>

    /*******************************************社区楼栋列表******************************************************/
    @GET("v1/buildings/{village_id}")
    fun getBuilding(
        @Path("village_id") village: String
    ): Observable<IdentificathionBuding>

    /*******************************************单元房间列表******************************************************/
    @GET("v1/rooms/{unitid}")
    fun getfloor(
        @Path("unitid") unitId: String
    ): Observable<IdentificationGetFoors>

    //----------房屋出租
    /*******************************************房屋出租列表******************************************************/
    @GET("v1/houseinfo")
    fun getRentingMessage(
        @QueryMap rentingMessageMap: Map<String, String>
    ): Observable<RentingMessageBean>
    //----------房屋出租
    /*******************************************发布房屋出租******************************************************/
    @Multipart
    @POST("v1/houseinfo")
    fun addRentingMessage(
        @Part addRentingBody: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>
    //----------房屋出租  修改
    /*******************************************房屋出租列表修改******************************************************/
    @Multipart
    @PUT("v1/houseinfo/{id}")
    fun changeRentingMessage(
        @Path("id") roomMessageId: String,
        @Part changeRentingMessageMap: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>

    //修改房屋状态
    /*******************************************修改房屋状态******************************************************/
    @PUT("v1/housestatus/{id}")
    fun changeHouseStatusMessage(
        @Path("id") houseMessageId: String,
        @QueryMap changeHouseStatusMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    //-------------房屋出租删除
    /*******************************************房屋出租删除信息******************************************************/
    @HTTP(method = "DELETE", path = "v1/houseinfo/{id}", hasBody = true)

    fun deleteRentingMessage(
        @Path("id") messageId: String,
        @QueryMap deleteRentingMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    //------------维修记录列表
    /*******************************************维修记录列表******************************************************/
    @GET("v1/repairs/{userid}")
    fun getRepairMessage(
        @Path("userid") userId: String,
        @QueryMap repairMessageMap: Map<String, String>
    ): Observable<RepairMessageBean>
    //------------创建维修工单
    /*******************************************创建维修工单******************************************************/
    @Multipart
    @POST("v1/repairs")
    fun addRepairMessage(
        @Part addRepairMessageMap: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>
    //------------删除维修工单
    /*******************************************删除维修工单******************************************************/
    @HTTP(method = "DELETE", path = "v1/repairs/{orderid}", hasBody = true)

    fun deleteRepairMessage(
        @Path("orderid") orderid: String,
        @QueryMap deleteRepairMessageMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    //---------------修改维修工单
    /*******************************************修改维修工单******************************************************/
    @Multipart
    @PUT("v1/repairs/{orderid}")
    fun changeRepairMessage(
        @Path("orderid") orderid: String,
        @Part changeRepairMessageMap: List<MultipartBody.Part>
    ): Observable<UserMessageSetSuccess>
    //---------------维修工单appraise
    /*******************************************维修工单appraise******************************************************/
    @PUT("v1/repairsreport/{orderid}")
    fun appraiseRepairMessage(
        @Path("orderid") messageId: String,
        @QueryMap appraiseRepairMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>
    //-----------------维修工单提醒
    /*******************************************维修工单提醒******************************************************/
    @PUT("v1/repairs-reminder/{orderid}")
    fun remiderRepairMessage(
        @Path("orderid") messageId: String,
        @QueryMap remiderRepairMap: Map<String, String>
    ): Observable<UserMessageSetSuccess>

    /*******************************************通行证******************************************************/

    /*******************************************访客通行证列表******************************************************/
    @GET("v1/passport/{userid}")
    fun getVisitorPassMessage(
        @Path("userid") userId: String,
        @QueryMap visitorPassMap: Map<String, String>
    ): Observable<VisitorPassBean>
    /*******************************************创建访客通行证******************************************************/
    @POST("v1/passport")
    fun addVisitorPassMessage(
        @QueryMap addVisitorPassMessageMap: Map<String, String>
    ): Observable<AddVisitorPassBean>
    /*******************************************创建放行单******************************************************/
    @Multipart
    @POST("v1/release-permit")
    fun createPermitRelase(
        @Part createPermitRelaseMap: List<MultipartBody.Part>
    ): Observable<PermitRelaseSuccessBean>

    /*******************************************基本图片上传******************************************************/
    @Multipart
    @POST("upload")
    fun postImageFile(
        @Part part: List<MultipartBody.Part>
    ): Observable<ImgFileBean>

}
