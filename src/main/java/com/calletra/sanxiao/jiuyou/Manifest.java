/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package com.calletra.sanxiao.jiuyou;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.calletra.sanxiao.jiuyou.permission.JPUSH_MESSAGE";
    }
}
