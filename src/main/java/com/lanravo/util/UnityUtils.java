/*
 * Reaches the Unity player runtime through reflection. getUnityClass loads
 * com.unity3d.player.UnityPlayer; getUnityActivity reads its static currentActivity field, and
 * sendUnityMessage invokes its static UnitySendMessage with three String arguments. Each lookup or
 * invocation failure is logged through ContraUtils.log, and the call then returns null or returns
 * early instead of throwing.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lanravo.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class UnityUtils
{
    public static Activity getUnityActivity()
    {
        Activity       unityActivity = null;
        Class<?>       unityClass = getUnityClass();
        
        if (unityClass == null) {
            return null;
        }
        
        try {
            // get(null) reads a static field; if the lookup or the access fails, the result stays
            // null.
            unityActivity = (Activity) unityClass.getField("currentActivity").get(null);
        } catch (NoSuchFieldException e) {
            ContraUtils.log(UnityUtils.class.getSimpleName(), "e", e,
                "Could not get current Unity Activity");
        } catch (IllegalAccessException e) {
            ContraUtils.log(UnityUtils.class.getSimpleName(), "e", e,
                "Could not get current Unity Activity");
        }
        
        return unityActivity;
    }
    
    /**
     * Returns null when the Unity runtime class is not on the classpath, and both public entry
     * points treat that as Unity being unavailable.
     */
    private static Class<?> getUnityClass()
    {
        Class<?> unityClass;
        try {
            unityClass = Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException e) {
            ContraUtils.log(UnityUtils.class.getSimpleName(), "e", e,
                "Could not find UnityPlayer");
            unityClass = null;
        }
        
        return unityClass;
    }
    
    @SuppressWarnings({ "unused"})
    private static boolean isCallable(Context context, Intent intent)
    {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
            intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        return list.size() > 0;
    }
    
    public static void sendUnityMessage(Context context, String objectName, String methodName,
        String param)
    {
        Class<?> unityClass = getUnityClass();
        ContraUtils.log(UnityUtils.class.getSimpleName(), "i", "Try to call getUnityClass");
        
        if (unityClass == null) {
            ContraUtils.log(UnityUtils.class.getSimpleName(), "i", "Unity class was null");
            return;
        }
        
        Method method;
        // The lookup needs the exact parameter types of UnitySendMessage(String, String, String);
        // any other signature raises NoSuchMethodException.
        Class<?>[] paramTypeArr = new Class<?>[] { String.class, String.class, String.class };
        
        try {
            ContraUtils.log(UnityUtils.class.getSimpleName(), "i",
                "Try to get unity method for UnitySendMessage");
            method = unityClass.getMethod("UnitySendMessage", paramTypeArr);
        } catch (NoSuchMethodException e) {
            // The log message comes from a string resource, so context is read here only on
            // failure.
            ContraUtils.log(UnityUtils.class.getSimpleName(), "e", e,
                    context.getString(R.string.skz_vs_fail_join_match));
            return;
        }
        
        try {
            ContraUtils.log(UnityUtils.class.getSimpleName(), "i",
                "Try to get Invoke method for UnitySendMessage");
            // The receiver is null because the method is static; an exception thrown inside it
            // arrives wrapped in InvocationTargetException and is only logged.
            method.invoke(null, objectName, methodName, param);
        } catch (IllegalAccessException e) {
            ContraUtils.log(UnityUtils.class.getSimpleName(), "e", e,
                    context.getString(R.string.skz_vs_fail_join_match));
        } catch (InvocationTargetException e) {
            ContraUtils.log(UnityUtils.class.getSimpleName(), "e", e,
                    context.getString(R.string.skz_vs_fail_join_match));
        }        
    }
    
    /**
     * Returns a fixed class name; the context argument is not read.
     */
    public static String getUnityActivityName(Context context)
    {
        return "com.lanravo.activity.UnityGameActivity";
    }
}
