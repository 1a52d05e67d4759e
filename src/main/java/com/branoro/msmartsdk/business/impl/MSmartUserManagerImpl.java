/*
 * Implements the SDK's user-account operations against a cloud service: several login variants,
 * logout, registration, password reset and change, profile and mobile edits, push-token and
 * session refresh, user search, avatar upload and an OTA firmware check. Simple calls pass an
 * HttpCallback to submitRequest, while multi-step or state-changing calls run inside an AsyncTask
 * on the thread pool, submitting with a null callback and reading session.getResponse() straight
 * away. Successful logins write the session ID, user ID and a derived data key into the SDKContext
 * singleton, then dispatch event 4097 through MSmartEventCenter. Where the internal dispatch
 * returns a non-zero error, login state is rolled back. Profile edits also mirror the new values
 * into the locally stored User row found by the current user ID.
 */
package com.branoro.msmartsdk.business.impl;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.CheckFirmwareResult;
import com.branoro.msmartsdk.access.cloud.response.ResetMobileVerifyResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginIDResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginResult;
import com.branoro.msmartsdk.access.cloud.response.UserPicUploadResult;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

/**
 * One UserRequest and one UserDao are created per instance and shared by every method; each
 * operation builds a request context from userRequest and submits it.
 */
public class MSmartUserManagerImpl implements MSmartUserManager{

	public static final String TAG = "MSmartUserManagerImpl";
	
	/**
	 * Builds the request context for each cloud call; every method goes through this single
	 * instance.
	 */
	public UserRequest userRequest = new UserRequest();
	
	/**
	 * Taken from the DBManager singleton when the object is constructed, so DBManager must be
	 * usable before this class is instantiated.
	 */
	public UserDao userDao = DBManager.getInstance().getUserDao();
	
    
	/**
	 * Neither callback is called from onPostExecute; both run inside doInBackground, so they
	 * arrive on a pool thread, and the task's return value is always null.
	 */
	@Override
	public void checkOTAFirmware(final String version,
			final MSmartDataCallback<Bundle> callback) {
		LogUtils.d(TAG,"checkOTAFirmware version:"+version);
		new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                    // A null callback means the response is read synchronously from the session on
                    // this background thread.
                    HttpSession<CheckFirmwareResult> session = userRequest.getCheckFirmwareContext(version).submitRequest(null);
                    HttpResponse<CheckFirmwareResult> response = session.getResponse();

                    if (response.isSuccess()) {
                    	CheckFirmwareResult firmwareResult = response.getResult();
                        Bundle extras = new Bundle();
                        // On success the caller receives a Bundle with two string keys, "url" and
                        // "wifi_info", copied from the firmware result.
                        extras.putString("url", firmwareResult.getUrl());
                        extras.putString("wifi_info", firmwareResult.getWifiUpdateInfo());
 
                        callback.onComplete(extras);
                        return null;
                    }
              
                    // Any non-success response is turned into an MSmartErrorMessage by
                    // ConvertUtils before being passed to onError.
                    callback.onError(ConvertUtils.getHttpErrorMessage(session.getResponse()));
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
		
	}
	   
	@Override
	public String getUserID() {
		// Reads whatever user ID the login methods last stored; after logout or a rolled-back
		// login it is null.
		return SDKContext.getInstance().getUserID();
	}

	@Override
	public void getVerifyCodeBySMS(String mobile, String countryCallingCode,final MSmartCallback callback) {
		// The mobile number and calling code go straight into the request context; onComplete or
		// onError fires from whichever thread HttpCallback uses.
		userRequest.getVerifyCodeRequestContext(mobile, countryCallingCode).submitRequest(new HttpCallback<Void>() {

			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}

			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				callback.onComplete();
			}
			
		});		
	}

	/**
	 * Logs in with account, password and a caller-chosen loginType, fills SDKContext, and reports
	 * userId, nickname and account back in a Bundle. doInBackground returns an MSmartErrorMessage
	 * on every path: code 0 with extras for success, otherwise the error.
	 */
	@Override
	public void loginSDKWithAccount(final String account, final String password,final String loginType,final Bundle extras,
			final MSmartDataCallback<Bundle> callback) {
		
		new AsyncTask<Void, Void, MSmartErrorMessage>() {
	       @Override
	       protected MSmartErrorMessage doInBackground(Void... params) {

	           // loginType and extras are forwarded unchanged to the login request context.
	           HttpSession<UserLoginResult> session = userRequest.getMideaLoginRequestContext(account, password,loginType,extras).submitRequest(null);
	           HttpResponse<UserLoginResult> response = session.getResponse();
	           if (response.isSuccess()) {
	           	LogUtils.i("Login success!");
	           	
	           	// Session and user IDs are stored before the event is dispatched, so internal
	           	// event handlers already find them in SDKContext.
	           	SDKContext.getInstance().setSessionID(response.getResult().sessionId);
	               SDKContext.getInstance().setUserID(response.getResult().userId);
	               
	               // The data key is derived from the response's accessToken together with the app
	               // key held in SDKContext, so the app key must already be set.
	               String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(response.getResult().accessToken, SDKContext.getInstance().getAppKey());
	               SDKContext.getInstance().setDataKey(dataKey);
	               
	               LogUtils.i("Login success,dispatch event!");
	               MSmartEvent event = new MSmartEvent(4097,"Login success");
	               // dispatchInternalEvent runs synchronously here and returns a result; a
	               // non-null result with a non-zero code aborts the login.
	               MSmartErrorMessage res = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
	               if (res != null && res.getErrorCode() != 0) {
	            	   	// Rollback resets the logged-in flag and clears user ID, nickname, session
	            	   	// ID and account, then returns the handler's error to onPostExecute.
	            	   	SDKContext.getInstance().setLogined(false);
	            	   	
	           			SDKContext.getInstance().setUserID(null);
	           			SDKContext.getInstance().setNickName(null);
	           			SDKContext.getInstance().setSessionID(null);
	           			SDKContext.getInstance().setAccount(null);
	            	   return res;
	               }
	               
		            UserLoginResult loginResult = session.getResponse().getResult();
		           // Error code 0 is the success marker that onPostExecute checks to choose
		           // onComplete.
		           res = new MSmartErrorMessage(0);
		            res.setErrorMessage("Login Success!");
		           
		            Bundle bundle = new Bundle();
		            
		          
		            // "loginAccount" is filled from the result's email field, not from the account
		            // argument.
		            bundle.putString("userId", loginResult.userId);
		            bundle.putString("userNickName", loginResult.nickname);
		            bundle.putString("loginAccount", loginResult.email);
		            res.setExtras(bundle);
		            
		            // The logged-in flag and account are only set after every internal handler has
		            // accepted the login.
		            SDKContext.getInstance().setLogined(true);
				    SDKContext.getInstance().setAccount(account);
				    
		            return res;
	           } else {
	        	return  ConvertUtils.getHttpErrorMessage(response);
	           }

	       }
	    
	       @Override
	       protected void onPostExecute(MSmartErrorMessage result) {
	    	   super.onPostExecute(result);
	    	   // Runs on the main thread; code 0 passes the extras (cast to Bundle) to onComplete,
	    	   // anything else goes to onError.
	    	   if(result.getErrorCode() == 0){
	    		   callback.onComplete((Bundle) result.getExtras());
	    	   }else{
	    		   callback.onError(result);
	    	   }
	    	   
	    	   
	       }
	   }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
	   
	}

	/**
	 * Two-step login: first asks the server for a loginId matching the account, then logs in with
	 * account, password and that loginId. A null result from doInBackground means success, and any
	 * failed step returns its converted error.
	 */
	@Override
	public void loginWithAccount(final String account, final String password,final Bundle extras,
			final MSmartCallback callback) {
		new AsyncTask<Void, Void, MSmartErrorMessage>() {
	       @Override
	       protected MSmartErrorMessage doInBackground(Void... params) {
	    	   // Start time for the first request; each step's duration is logged separately.
	    	   long begin1 = System.currentTimeMillis();
	           HttpSession<UserLoginIDResult> session = userRequest.getLoginIdRequestContext(account).submitRequest(null);
	           if(session.getResponse().isSuccess()) {
	        	   // Elapsed milliseconds are divided by 1000.0 so the log shows seconds, e.g.
	        	   // 1250 ms becomes 1.25.
	        	   LogUtils.d("TimeConsuming","接口user/login/id/get耗时: " +((System.currentTimeMillis() - begin1)/1000.0)+"秒");
	        	   String loginId = ((UserLoginIDResult) session.getResponse().getResult()).loginId ;
	        	   
	        	   long begin2 = System.currentTimeMillis();
		           // The second request runs only when the first succeeded, because it needs the
		           // loginId obtained from it.
		           HttpSession<UserLoginResult> session2 = userRequest.getLoginRequestContext(account, password, loginId, extras).submitRequest(null);
		           HttpResponse<UserLoginResult> response2 = session2.getResponse();
		           if (response2.isSuccess()) {
		        	   LogUtils.d("TimeConsuming","接口user/login耗时: "+((System.currentTimeMillis() - begin2)/1000.0)+"秒");
		           	
		           	   SDKContext.getInstance().setSessionID(response2.getResult().sessionId);
		               SDKContext.getInstance().setUserID(response2.getResult().userId);
		               
		               String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(response2.getResult().accessToken, SDKContext.getInstance().getAppKey());
		               SDKContext.getInstance().setDataKey(dataKey);
		               
		               // The public SDK event carries the account and password in its bundle for
		               // SDK event listeners.
		               Bundle eventBundleData = new Bundle();
		               eventBundleData.putString("account", account);
		               eventBundleData.putString("password", password);
		               
		               MSmartEvent event = new MSmartEvent(4097,"Login success",eventBundleData);
		               // Uses dispatchSDKEvent, not the internal dispatch, and its return value is
		               // not examined.
		               MSmartEventCenter.getInstance().dispatchSDKEvent(event);
		               
		               // Unlike the other login methods, the logged-in flag and account are set
		               // before the internal event is sent, and no rollback path exists here.
		               SDKContext.getInstance().setLogined(true);
		               SDKContext.getInstance().setAccount(account);
		               
		               // The internal login event is handed to a new thread, so this task returns
		               // without waiting for internal handlers.
		               dispatchLoginEvent(response2);
		               return null;
		           } else {
		        	   return ConvertUtils.getHttpErrorMessage(response2);
		           }
	           }else {
	        	   return ConvertUtils.getHttpErrorMessage(session.getResponse());
	           }
	    
	       }
	    
	       @Override
	       protected void onPostExecute(MSmartErrorMessage result) {
	    	   super.onPostExecute(result);
	    	   // A null result means both requests succeeded.
	    	   if(result == null){
	    		   callback.onComplete();
	    	   }else{
	    		   callback.onError(result);
	    	   }
	       }
	   }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
	  
		
	}
	
	// Dispatches the internal login event on a separate thread
	private void dispatchLoginEvent(HttpResponse<UserLoginResult> response){
		// The response argument is never read, and the result of dispatchInternalEvent is
		// discarded, so handler errors here do not undo the login.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				MSmartEvent event = new MSmartEvent(4097,"Login success");
				MSmartEventCenter.getInstance().dispatchInternalEvent(event);
			}
		}).start();
	}

	/**
	 * Makes no network request: it adopts a session the caller already has, storing the session
	 * and user IDs and deriving the data key from the given accessToken. It then runs the same
	 * internal event check as the account logins; the account field is not set.
	 */
	@Override
	public void loginWithSession(final String sessionId, final String accessToken,final String userId,
			final MSmartCallback callback) {
		
		new AsyncTask<Void, Void, MSmartErrorMessage>() {
	       @Override
	       protected MSmartErrorMessage doInBackground(Void... params) {

	           SDKContext.getInstance().setSessionID(sessionId);
	           SDKContext.getInstance().setUserID(userId);
	           
	           // The same derivation as the network logins, but fed from the caller's accessToken.
	           String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(accessToken, SDKContext.getInstance().getAppKey());
	           SDKContext.getInstance().setDataKey(dataKey);
	           
	           MSmartEvent event = new MSmartEvent(4097,"Login success");
               MSmartErrorMessage res = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
               // A rejecting internal handler undoes the stored IDs and clears the logged-in flag
               // before the error reaches onError.
               if (res != null && res.getErrorCode() != 0) {
            	   	SDKContext.getInstance().setLogined(false);
            	   	
           			SDKContext.getInstance().setUserID(null);
           			SDKContext.getInstance().setNickName(null);
           			SDKContext.getInstance().setSessionID(null);
           			SDKContext.getInstance().setAccount(null);
            	   return res;
               }
               
               // Reached only when no handler returned a non-zero error.
               SDKContext.getInstance().setLogined(true);
               return null;

	       }

	       @Override
	       protected void onPostExecute(MSmartErrorMessage result) {
	    	   super.onPostExecute(result);
	    	   if(result == null){
	    		   callback.onComplete();
	    	   }else{
	    		   callback.onError(result);
	    	   }
	       }
	   }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
		
	}

	/**
	 * Logs in with a third-party openId and token, with thirdType and extras forwarded to the
	 * request. Success and failure handling mirror loginSDKWithAccount, but the account field in
	 * SDKContext is left unchanged.
	 */
	@Override
	public void loginWithThirdUser(final String openId, final String accessToken, final int thirdType,final Bundle extras,
			final MSmartDataCallback<Bundle> callback) {
		
		new AsyncTask<Void, Void, MSmartErrorMessage>() {
		   @Override
		   protected MSmartErrorMessage doInBackground(Void... params) {

	           // The request context takes accessToken before openId, the reverse of this method's
	           // parameter order.
	           HttpSession<UserLoginResult> session = userRequest.getThirdTokenLoginRequestContext(accessToken,openId,thirdType,extras).submitRequest(null);
	           HttpResponse<UserLoginResult> response = session.getResponse();
	           if (response.isSuccess()) {
	        	   	LogUtils.i("Login success!");
	           		SDKContext.getInstance().setSessionID(response.getResult().sessionId);
                    SDKContext.getInstance().setUserID(response.getResult().userId);
                    
                    // The data key comes from the accessToken in the server response, not from the
                    // third-party accessToken parameter.
                    String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(response.getResult().accessToken, SDKContext.getInstance().getAppKey());
                    SDKContext.getInstance().setDataKey(dataKey);
                    
                    LogUtils.i("Login success,dispatch event!");
                    
                    MSmartEvent event = new MSmartEvent(4097,"Login success");
                    MSmartErrorMessage res = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                    // A non-zero handler result clears the stored IDs and logged-in flag and is
                    // returned as the error.
                    if (res != null && res.getErrorCode() != 0) {
                 	   	SDKContext.getInstance().setLogined(false);
                 	    SDKContext.getInstance().setUserID(null);
                 	    SDKContext.getInstance().setNickName(null);
                 	    SDKContext.getInstance().setSessionID(null);
                 	    SDKContext.getInstance().setAccount(null);
                         return res;
                    }
			            // The Bundle keys match loginSDKWithAccount, so callers can read both
			            // results the same way.
			            UserLoginResult logiRes = session.getResponse().getResult();
			            res = new MSmartErrorMessage(0);
			            res.setErrorMessage("Login Success!");
			    
			            Bundle bundle = new Bundle();
			            
			          
			            bundle.putString("userId", logiRes.userId);
			            bundle.putString("userNickName", logiRes.nickname);
			            bundle.putString("loginAccount", logiRes.email);
			            res.setExtras(bundle);
			            
			            SDKContext.getInstance().setLogined(true);
			            return res;
		            } else {
		        	return  ConvertUtils.getHttpErrorMessage(response);
	           }
	    
	       }
	       
	       @Override
	       protected void onPostExecute(MSmartErrorMessage result) {
	    	   super.onPostExecute(result);
	    	   // Code 0 delivers the extras Bundle; any other code is reported through onError.
	    	   if(result.getErrorCode() == 0){
	    		   callback.onComplete((Bundle) result.getExtras());
	    	   }else{
	    		   callback.onError(result);
	    	   }
	       }
 	   }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
		
	}

	/**
	 * Submits the logout request asynchronously and clears local login state straight away,
	 * without waiting for the server's answer. Event 4098 is then dispatched synchronously on the
	 * caller's thread.
	 */
	@Override
	public void logout() {
		userRequest.getLogoutRequestContext().submitRequest(new HttpCallback<Void>() {

			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				// Both HTTP outcomes are absorbed here; the caller has no callback to hear about
				// them.
				super.onResponseFailure(response);
			}

			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				
			}
			
		});
		
		// Local state is cleared whether or not the logout request later succeeds.
		SDKContext.getInstance().setLogined(false);
		
		SDKContext.getInstance().setUserID(null);
		SDKContext.getInstance().setNickName(null);
		SDKContext.getInstance().setSessionID(null);
		SDKContext.getInstance().setAccount(null);
		
		MSmartEvent event = new MSmartEvent(4098,"Logout success");
		// The returned error message is ignored; logout completes regardless of internal handlers.
		MSmartEventCenter.getInstance().dispatchInternalEvent(event);
		
	}

	@Override
	public void modifyPassword(final String oldPassword, final String newPassword,
			final MSmartCallback callback) {
		// Success first sends SDK event 4107 carrying the new password in its bundle, then calls
		// onComplete; failure only reports the converted error.
		userRequest.getModifyPasswordRequestContext(oldPassword, newPassword).submitRequest(new HttpCallback<Void>() {
			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				Bundle eventBundleData = new Bundle();
				eventBundleData.putString("newPassword", newPassword);
	            
	            MSmartEvent event = new MSmartEvent(4107,"Modify password",eventBundleData);
	            MSmartEventCenter.getInstance().dispatchSDKEvent(event);
				
				callback.onComplete();
			}
			
			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}
		});
	}

	

	@Override
	public void modifyUserInfo(final String nickName, final boolean sex, final String birthday,
			final String region, final String phone, final String profile,
			final MSmartCallback callback) {
		// After a successful server update, the cached User row for the current user ID is
		// updated. If no row exists, only the callback runs.
		userRequest.getModifyUserInfoContext(nickName, sex, birthday, region, phone, profile).submitRequest(new HttpCallback<Void>() {
			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				
				User user = userDao.query(SDKContext.getInstance().getUserID());
				if(user != null){
					user.setUserNickName(nickName);
					// The boolean sex is stored as a string code: true becomes "1", false becomes
					// "2".
					user.setUserSex(sex? "1" : "2");
					// The birthday string is written as it is into the user's age field.
					user.setUserAge(birthday);
					user.setUserAddress(region);
					user.setUserTelephone(phone);
					user.setUserSignature(profile);
					userDao.update(user);
				}
				
				callback.onComplete();
			}
			
			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}
		});
		
	}


	@Override
	public void modifyUserMobile(final String countryCallingCode, final String mobileNum,
			final String verifyCode, final MSmartCallback callback) {
		// Only the mobile number is written back locally; the calling code and verify code are
		// sent to the server but not cached.
		userRequest.getModifyMobileRequestContext(countryCallingCode, mobileNum, verifyCode).submitRequest(new HttpCallback<Void>() {

			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				User user = userDao.query(SDKContext.getInstance().getUserID());
				if(user != null){
					user.setUserMobile(mobileNum);
					userDao.update(user);
				}
				
				callback.onComplete();
			}

			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}
			
		});	
	}


	@Override
	public void registerWithEmail(String account, String verifyCode,
			String password, final MSmartCallback callback) {
		// The request context takes password before verifyCode, the reverse of this method's
		// parameter order.
		userRequest.getUserEmailRegisterRequestContext(account, password, verifyCode).submitRequest(new HttpCallback<Void>() {

			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}

			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				callback.onComplete();
			}
		});
	}


	@Override
	public void registerWithMobileNum(String account, String verifyCode,
			String password,String countryCallingCode, final MSmartCallback callback) {
		// Arguments are reordered for the request context as account, password, calling code,
		// verify code.
		userRequest.getMobileRegisterRequestContext(account, password, countryCallingCode, verifyCode).submitRequest(new HttpCallback<Void>() {

			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}

			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				callback.onComplete();
			}
		});
	}

	@Override
	public void resetPwdByEmail(String account, final MSmartCallback callback) {
		userRequest.getResetEmailPwdRequestContext(account).submitRequest(new HttpCallback<Void>() {

			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				// The superclass failure handling runs before the caller is told of the error.
				super.onResponseFailure(response);
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}

			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				callback.onComplete();
			}
		});
	}

	/**
	 * Two-step reset run in a background task: a verify request for the mobile number returns a
	 * resetId, which is sent with the mobile and verify code in a second request. A null result
	 * means both steps succeeded.
	 */
	@Override
	public void resetPwdByPhone(final String mobile, final String countryCallingCode,final String verifyCode,
			final MSmartCallback callback) {
		
		new AsyncTask<Void, Void, MSmartErrorMessage>() {
			// Holds the resetId from the first response so the second request can use it.
			public String resetId;
			
		       @Override
		       protected MSmartErrorMessage doInBackground(Void... params) {

		           HttpSession<ResetMobileVerifyResult> session = userRequest.getMobileVerifyRequestContext(mobile,countryCallingCode).submitRequest(null);
		           
		           if(session.getResponse().isSuccess()){
					    	this.resetId = session.getResponse().getResult().resetId;
							
							// Sent only after the first step succeeds, since it needs the resetId
							// returned there.
							HttpSession session2 = userRequest.getResetMobilePwdRequestContext(mobile,this.resetId,verifyCode).submitRequest(null);
							if(session2.getResponse().isSuccess()){
								return null;
							}else{
							    return  ConvertUtils.getHttpErrorMessage(session2.getResponse());
							}
							
				  }else{
					  return  ConvertUtils.getHttpErrorMessage(session.getResponse());
				  }
		    
		       }
		       

		       @Override
		       protected void onPostExecute(MSmartErrorMessage result) {
		    	   super.onPostExecute(result);
		    	   // Null means both requests succeeded; any non-null result is the first failing
		    	   // step's error.
		    	   if(result == null){
		    		   callback.onComplete();
		    	   }else{
		    		   callback.onError(result);
		    	   }
		       }
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 

	
	}

	@Override
	public void searchUserByAccount(String account, final MSmartDataCallback<Bundle> callback) {
		userRequest.getSearchUserAccountRequestContext(account).submitRequest(new HttpCallback<UserInfoResult>() {

			@Override
			public void onResponseFailure(HttpResponse<UserInfoResult> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}

			@Override
			public void onResponseSuccess(HttpResponse<UserInfoResult> response) {
				// The search result is converted into a Bundle by ConvertUtils before it is handed
				// to the caller.
				callback.onComplete(ConvertUtils.convertDataUserBySearchToBundle(response.getResult()));
			}
			
		});
	}

	@Override
	public void updatePushToken(String token, final MSmartCallback callback) {
		// Sends the token as given; nothing is stored locally either way.
		userRequest.getUpdatePushTokenContext(token).submitRequest(new HttpCallback<Void>() {

			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}

			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				callback.onComplete();
			}
		});
	}

	@Override
	public void updateUserSession(final MSmartCallback callback) {
		// Only the server call is made; SDKContext and the local database are left unchanged on
		// success.
		userRequest.getUpdateSessionContext().submitRequest(new HttpCallback<Void>() {

			@Override
			public void onResponseFailure(HttpResponse<Void> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}

			@Override
			public void onResponseSuccess(HttpResponse<Void> response) {
				callback.onComplete();
			}
			
		});
	}

	@Override
	public void uploadUserProfilePhoto(String destinationUrl, final MSmartDataCallback<Bundle> callback) {
		// The destinationUrl argument is what the upload request is built from.
		userRequest.getUploadUserAvatarContext(destinationUrl).submitRequest(new HttpCallback<UserPicUploadResult>() {

			@Override
			public void onResponseFailure(HttpResponse<UserPicUploadResult> response) {
				callback.onError(ConvertUtils.getHttpErrorMessage(response));
			}

			@Override
			public void onResponseSuccess(HttpResponse<UserPicUploadResult> response) {
				// The server-returned profilePicUrl is saved into the cached User row when one
				// exists for the current user ID.
				User user = userDao.query(SDKContext.getInstance().getUserID());
				if(user != null){
					user.setUserPicUrl(response.getResult().profilePicUrl);
					userDao.update(user);
				}
				
				Bundle extras = new Bundle();
				// The same URL is returned to the caller under the key "profilePicUrl".
				extras.putString("profilePicUrl", response.getResult().profilePicUrl);
				callback.onComplete(extras);
				
			}
			
		});
	}

	
}
