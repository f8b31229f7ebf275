/*
 * Drives WeChat and QQ sign-in up to the app's own server login and reports the outcome as local
 * broadcasts. WeChat runs sendWxAuthRequest, then requestWxToken with the returned code, then
 * requestWxUserInfo and handleWxUserInfo; QQ runs authorizeQqInBackground, authorizeQq and
 * handleQqUserInfo. Both paths turn the profile into RequestParams and call
 * ServerApi.thirdPartyLogin with a callback that retries retryable errors. Both end in
 * finishThirdLogin, which parses the reply and sends a kick, bind, success or fail broadcast. Work
 * moves onto the application's executorService, and results land in shared fields of
 * VVPApplication.instance.
 */
package com.bravano.vvportal.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.publish.portal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ParamBuilder;
import com.bravano.vvportal.api.RequestParams;
import com.bravano.vvportal.api.ResponseParser;
import com.bravano.vvportal.api.ServerApi;
import com.bravano.vvportal.db.UserSessionManager;
import com.bravano.vvportal.db.dao.MemberDao;
import com.bravano.vvportal.db.helper.core.CacheKey;
import com.bravano.vvportal.db.helper.core.DbManager;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.event.login.QqLoginEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.LocalBroadcast;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用微信或QQ登录
 *
 */

public class ThirdPartyLogin {
    
    /** 可重试错误的最多重试次数，超过后通知登录失败 */
    private static final int MAX_LOGIN_RETRIES = 3;
    
    /** 保存登录用户信息 */
    public static void saveLoginUser(CacheKey key, Member user) {
        // Called through completeLogin while finishThirdLogin still holds this CacheKey open,
        // because its finally block closes DbManager only after this returns. The same user then
        // goes to the session store, the application field and saveMember, in that order.
        MemberDao.getInstance().saveLoginMemberId(key, user.id);
        
        UserSessionManager.save(user);
        
        // 存储在application
        VVPApplication.instance.member = user;
        
        VVPApplication.instance.saveMember(user);
    }
    
    /** 发通知，设置按钮enable */
    public static void sendSetBtnEnabled() {
        LocalBroadcast.send(new Intent("third_login_set_btn_true"));
    }
    
    /** 请求微信token */
    public static void requestWxToken(final SendAuth.Resp resp) {
        // Only the authorization code from the WeChat response is sent. A null result and an error
        // both end in a fail broadcast, so the UI always hears back.
        ServerApi.requestWeixinToken(resp.code, new ApiCallback() {
            @Override
            public void onResponse(String result, Map<String, String> params) {
                if (result != null) {
                    try {
                        // Any exception from handling the token JSON, such as a JSONException, is
                        // caught here and reported as a failed login instead of escaping the
                        // network callback.
                        ThirdPartyLogin.onWxTokenReceived(result);
                    } catch (Exception e) {
                        notifyLoginFail();
                        e.printStackTrace();
                    }
                } else {
                    notifyLoginFail();
                }
            }
            
            @Override
            public void onError(Throwable err) {
                notifyLoginFail();
            }
        });
    }
    
    /** 发送微信请求 */
    public static void sendWxAuthRequest(IWXAPI api) {
        final SendAuth.Req req = new SendAuth.Req();
        // The state is a fresh random UUID with a fixed suffix on every call, and the
        // snsapi_userinfo scope asks for access to the user's profile.
        String uuid = UUID.randomUUID().toString();
        String state = uuid + "examplevendor";
        req.scope = "snsapi_userinfo";
        req.state = state;
        api.sendReq(req);
    }
    
    /** 开启线程，获取qq用户信息 */
    public static void authorizeQqInBackground(final Tencent tencent, final QqLoginEvent event) {
        // authorizeQq runs on the executor, not on the caller's thread, and anything it throws is
        // logged and turned into a fail broadcast.
        VVPApplication.instance.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    authorizeQq(tencent, event);
                } catch (Exception e) {
                    notifyLoginFail();
                    AppLogger.log(e);
                }
            }
        });
    }
    
    /** 开启线程，处理微信用户信息并登录 */
    public static void handleWxUserInfo(final String json) {
        VVPApplication.instance.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(json);
                    String openId = obj.getString("openid");
                    // The WeChat openid itself serves as the token sent to the server and stored
                    // on an unbound Member.
                    String token = openId;
                    
                    // Reads the nickname's characters back as ISO-8859-1 bytes and decodes those
                    // bytes as UTF-8. A UTF-8 name that arrived as one Latin-1 character per byte
                    // becomes proper text again, so a two-byte character shown as two characters
                    // collapses to one.
                    String nickName = new String(obj.optString("nickname").getBytes("ISO-8859-1"), "UTF-8");
                    
                    String url = obj.optString("headimgurl");
                    String province = obj.optString("province");
                    int gender = obj.optInt("sex");
                    
                    Bitmap bitmap = null;
                    if (!TextUtils.isEmpty(url)) {
                        // Downloads the avatar synchronously on this executor thread; a failed
                        // download gives null, and login goes on without an avatar.
                        bitmap = loadRemoteBitmap(url);
                    }
                    
                    // Province ids are 1-based positions in R.array.province_pinyin: a match at
                    // index 4 gives 5. An empty or unknown province keeps the default of 1, and
                    // reordering that array changes the ids sent.
                    int proId = 1;
                    if (!TextUtils.isEmpty(province)) {
                        String[] proArray = VVPApplication.instance.getResources().getStringArray(R.array.province_pinyin);
                        for (int i = 0; i < proArray.length; i++) {
                            if (province.equals(proArray[i])) {
                                proId = i + 1;
                                break;
                            }
                        }
                    }
                    
                    String appId = "YOUR_APP_ID";
                    
                    // Third-party type 4 marks WeChat here and 3 marks QQ below. The same value is
                    // passed to finishThirdLogin and stored on an unbound Member.
                    final RequestParams params = ParamBuilder.buildThirdPartyParams(token, 4, proId, gender, nickName, bitmap, null, null, appId);
                    
                    final int idFinal = proId;
                    final Bitmap bitmapFinal = bitmap;
                    if (!ServerApi.thirdPartyLogin(params, new ApiCallback() {
                        // The counter lives on this one callback instance, and each retry passes
                        // this same callback back in, so the count carries across attempts.
                        int retries;
                        
                        @Override
                        public void onError(Throwable err) {
                            // The post-increment compares before adding: retries 0, 1 and 2 pass,
                            // and at 3 the check fails. A retryable error therefore allows three
                            // resends, four attempts in all, before the fail broadcast, while a
                            // non-retryable error fails at once.
                            if (ServerApi.isRetryable(err) && retries++ < MAX_LOGIN_RETRIES) {
                                ServerApi.thirdPartyLogin(params, this);
                            } else {
                                notifyLoginFail();
                            }
                        }
                        
                        @Override
                        public void onResponse(String result, Map<String, String> params) {
                            // This params is the callback's own map, which shadows the request
                            // params outside, and that map is what ResponseParser receives.
                            finishThirdLogin(params, result, token, 4, idFinal, gender, nickName, bitmapFinal);
                        }
                    })) notifyLoginFail();
                    
                } catch (Exception e) {
                    AppLogger.log(e);
                    notifyLoginFail();
                }
            }
        });
    }
    
    // 微信获取到token
    static void onWxTokenReceived(String json) throws JSONException {
        // The whole token JSON is handed on as received, without reading any of its fields here.
        requestWxUserInfo(json);
    }
    
    private static void handleQqUserInfo(final Object response, final Tencent tencent) {
        VVPApplication.instance.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = tencent.b();
                    
                    // A response that is not a JSONObject throws here and ends in the catch below
                    // as a fail broadcast; missing fields read as empty strings.
                    JSONObject reObj = ((JSONObject) response);
                    String qqNickName = reObj.optString("nickname");
                    String qqUrl = reObj.optString("figureurl_qq_2");
                    String qqProvince = reObj.optString("province");
                    String strGender = reObj.optString("gender");
                    int gender = parseGender(strGender);
                    
                    Bitmap qqAvatar = null;
                    if (!TextUtils.isEmpty(qqUrl)) qqAvatar = loadRemoteBitmap(qqUrl);
                    
                    int proId = 1;
                    if (!TextUtils.isEmpty(qqProvince)) {
                        // QQ matches against R.array.province, not the pinyin array used for
                        // WeChat, with the same 1-based ids and the same default of 1.
                        String[] proArray = VVPApplication.instance.getResources().getStringArray(R.array.province);
                        for (int i = 0; i < proArray.length; i++) {
                            if (qqProvince.equals(proArray[i])) {
                                proId = i + 1;
                                break;
                            }
                        }
                    }
                    
                    String appId = "YOUR_APP_ID";
                    
                    final RequestParams params = ParamBuilder.buildThirdPartyParams(token, 3, proId, gender, qqNickName, qqAvatar, null, null, appId);
                    
                    final int proIdFinal = proId;
                    final Bitmap qqAvatarFinal = qqAvatar;
                    if (!ServerApi.thirdPartyLogin(params, new ApiCallback() {
                        int retries;
                        
                        @Override
                        public void onError(Throwable err) {
                            if (ServerApi.isRetryable(err) && retries++ < MAX_LOGIN_RETRIES) {
                                ServerApi.thirdPartyLogin(params, this);
                            } else {
                                notifyLoginFail();
                            }
                        }
                        
                        @Override
                        public void onResponse(String result, Map<String, String> params) {
                            finishThirdLogin(params, result, token, 3, proIdFinal, gender, qqNickName, qqAvatarFinal);
                        }
                    })) notifyLoginFail();
                    
                } catch (Exception e) {
                    AppLogger.log(e);
                    notifyLoginFail();
                }
            }
        });
    }
    
    // 请求微信用户信息
    private static void requestWxUserInfo(final String json) throws JSONException {
        ServerApi.requestWeixinUserInfo(json, new ApiCallback() {
            @Override
            public void onResponse(String result, Map<String, String> params) {
                // handleWxUserInfo does its own parsing on the executor, so a malformed reply
                // surfaces there as a logged exception and a fail broadcast.
                handleWxUserInfo(result);
            }
            
            @Override
            public void onError(Throwable err) {
                notifyLoginFail();
            }
        });
    }
    
    // 完成微信或QQ登录
    private static void finishThirdLogin(final Map<String, String> params, final String result, final String token, final int thirdPartyType, final int proId, final int gender, final String nickName, final Bitmap avatar) {
        VVPApplication.instance.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // One DbManager session spans parsing and saving the user, and the finally block
                // closes it whichever branch or exception occurs.
                CacheKey key = DbManager.getInstance().open();
                
                try {
                    // The parser returns the Member, possibly null, in slot 0 and the integer
                    // server code in slot 1.
                    Object[] objects = ResponseParser.parse(key, params, result);
                    Member user = (Member) objects[0];
                    int code = (int) objects[1];
                    
                    // Codes 1216 and 4013 each get their own broadcast. Any other code counts as
                    // success only when a Member was parsed; otherwise the login fails.
                    if (code == 1216) {
                        notifyKickMember(user);
                    } else if (code == 4013) {
                        // The unbound user is built only from data gathered before the request:
                        // type, gender, token, nickname and province id, with zero or empty values
                        // elsewhere.
                        Member tpUserBean = new Member(0, thirdPartyType, gender, 0L, 0.0, "", token, nickName, "", "", "", "", proId, 0, 0L);
                        // 用户未绑定
                        VVPApplication.instance.thirdPartyMember = tpUserBean;
                        // The Member and avatar stay on the application after this thread ends,
                        // and the same Member also travels in the bind broadcast.
                        VVPApplication.instance.thirdPartyAvatar = avatar;
                        notifyBindPn(tpUserBean);
                    } else {
                        if (user != null) {
                            completeLogin(key, user);
                        } else {
                            notifyLoginFail();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log(e);
                    notifyLoginFail();
                } finally {
                    DbManager.getInstance().close();
                }
            }
        });
    }
    
    // 发送登录失败通知
    public static void notifyLoginFail() {
        LocalBroadcast.send(new Intent("third_login_fail"));
    }
    
    // 发送登录成功通知
    public static void notifyLoginSuccess() {
        LocalBroadcast.send(new Intent("third_login_success"));
    }
    
    // 完成登录
    private static void completeLogin(CacheKey key, Member user) {
        saveLoginUser(key, user);
        
        // 发通知
        notifyLoginSuccess();
    }
    
    private static void authorizeQq(final Tencent tencent, final QqLoginEvent event) {
        // event.data must be a JSONObject, or the cast throws and authorizeQqInBackground reports
        // a failure. optString turns a missing openid, access_token or expires_in into an empty
        // string.
        final JSONObject reObj = (JSONObject) event.data;
        String openId = reObj.optString("openid");
        String qqToken = reObj.optString("access_token");
        String expires = reObj.optString("expires_in");
        
        tencent.a(openId);
        tencent.a(qqToken, expires);
        
        UserInfo qqInfo = new UserInfo(VVPApplication.instance, tencent.c());
        
        // Only onComplete continues, handing the response to handleQqUserInfo, which moves back
        // onto the executor; an error and a cancel both send the fail broadcast.
        qqInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                handleQqUserInfo(response, tencent);
            }
            
            @Override
            public void onError(UiError e) {
                notifyLoginFail();
            }
            
            @Override
            public void onCancel() {
                notifyLoginFail();
            }
        });
    }
    
    private static int parseGender(String strGender) {
        // Gender is 1 when the text equals R.string.sts_15010, 2 when it equals
        // R.string.sts_15013, and 0 otherwise, including for the empty string optString gives.
        int gender = 0;
        if (strGender.equals(VVPApplication.instance.getResources().getString(R.string.sts_15010)))
            gender = 1;
        else if (strGender.equals(VVPApplication.instance.getResources().getString(R.string.sts_15013)))
            gender = 2;
        return gender;
    }
    
    private static Bitmap loadRemoteBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL urlAvatar = new URL(url);
            // A blocking HTTP fetch that has to run off the main thread, as both callers do on the
            // executor. IOException and OutOfMemoryError are printed and give null, and so does a
            // stream BitmapFactory cannot decode.
            HttpURLConnection conn = (HttpURLConnection) urlAvatar.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (OutOfMemoryError | IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    private static void notifyKickMember(Member tpUserBean) {
        Intent in = new Intent("third_login_kick_member");
        // Receivers read the Member from the "KEY_WORKER_DATA" extra, and notifyBindPn uses the
        // same key for the bind broadcast.
        in.putExtra("KEY_WORKER_DATA", tpUserBean);
        LocalBroadcast.send(in);
    }
    
    private static void notifyBindPn(Member tpUserBean) {
        Intent in = new Intent("third_login_bind_pn");
        in.putExtra("KEY_WORKER_DATA", tpUserBean);
        LocalBroadcast.send(in);
    }
}
