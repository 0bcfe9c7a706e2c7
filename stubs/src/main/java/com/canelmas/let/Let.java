package com.canelmas.let;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Let (not served): runs an @AskPermission method when its permissions are granted;
 * otherwise shows the rationale (onShowPermissionRationale) or asks the system, and on the answer,
 * which the activity or fragment hands to handle(), runs the method or reports onPermissionDenied.
 */
public final class Let {
    private static final Map<Integer, ProceedingJoinPoint> pending = new HashMap<>();
    private static int nextRequestCode = 1;

    private Let() {
    }

    private static Activity activityOf(Object source) {
        return source instanceof Fragment ? ((Fragment) source).getActivity() : (Activity) source;
    }

    static Object ask(final Object source, final String[] permissions, ProceedingJoinPoint joinPoint) throws Throwable {
        Activity activity = activityOf(source);
        final List<String> missing = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            return joinPoint.proceed();
        }
        final int requestCode;
        synchronized (Let.class) {
            requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode % 255 + 1;
            pending.put(requestCode, joinPoint);
        }
        RuntimePermissionRequest request = new RuntimePermissionRequest() {
            @Override
            public void retry() {
                requestPermissions(source, missing.toArray(new String[0]), requestCode);
            }
        };
        if (rationale && source instanceof RuntimePermissionListener) {
            ((RuntimePermissionListener) source).onShowPermissionRationale(missing, request);
        } else {
            request.retry();
        }
        return null;
    }

    private static void requestPermissions(Object source, String[] permissions, int requestCode) {
        if (source instanceof Fragment) {
            ((Fragment) source).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) source, permissions, requestCode);
        }
    }

    public static void handle(Object source, int requestCode, String[] permissions, int[] grantResults) {
        ProceedingJoinPoint joinPoint;
        synchronized (Let.class) {
            joinPoint = pending.remove(requestCode);
        }
        if (joinPoint == null) {
            return;
        }
        Activity activity = activityOf(source);
        List<DeniedPermission> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(new DeniedPermission(permissions[i],
                        !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])));
            }
        }
        if (denied.isEmpty()) {
            try {
                joinPoint.proceed();
            } catch (Throwable t) {
                throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
            }
        } else if (source instanceof RuntimePermissionListener) {
            ((RuntimePermissionListener) source).onPermissionDenied(denied);
        }
    }
}
