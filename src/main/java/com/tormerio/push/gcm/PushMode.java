package com.tormerio.push.gcm;

/**
 * 注册时的模式
 */
public enum PushMode {
    UNKNOWN,//不用APlus push，不用GCM
    GCM_ONLY,//只做GCM push
    APLUS_ONLY,//只做APlus push
    GCM_OR_APLUS,//GCM和APlus只用一个
    GCM_AND_APLUS//GCM和APlus都用
}
