package com.quarotec.androidp2pclientwithlt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions for an activity. The activities don't forward onRequestPermissionsResult,
 * so a request runs through a headless fragment added to the activity, which hands the answer to
 * the listener and removes itself.
 */
public class PermissionsUtil {
    private static final String PREFS_NAME = "permissions_request_tokens";

    private final Activity mActivity;

    public PermissionsUtil(Activity activity) {
        mActivity = activity;
    }

    public boolean hasPermissions(String perm) {
        return ContextCompat.checkSelfPermission(mActivity, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not yet granted. The listener hears onPermissionsAllGranted when
     * all are granted (at once if they already are), else onPermissionsRefused.
     */
    public void requestPermissions(PermissionsGrantedListener l, String... perms) {
        List<String> missing = new ArrayList<>();
        for (String p : perms) {
            if (!hasPermissions(p)) missing.add(p);
        }
        if (missing.isEmpty()) {
            l.onPermissionsAllGranted();
            return;
        }
        RequestFragment f = new RequestFragment();
        f.mListener = l;
        Bundle args = new Bundle();
        args.putStringArray(RequestFragment.ARG_PERMS, missing.toArray(new String[0]));
        f.setArguments(args);
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                .add(f, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /** Whether setPermissionsRequestToken was called for this token and permission. */
    public boolean isPermissionsRequestBefore(String token, String perm) {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(token + ":" + perm, false);
    }

    /** Remembers, across launches, that the request marked by the token was made. */
    public void setPermissionsRequestToken(String token, String perm) {
        mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(token + ":" + perm, true).apply();
    }

    public interface PermissionsGrantedListener {
        void onPermissionsAllGranted();

        void onPermissionsRefused();
    }

    /** Public with a no-argument constructor, as the fragment manager needs. */
    public static class RequestFragment extends Fragment {
        static final String ARG_PERMS = "perms";
        PermissionsGrantedListener mListener;

        private final ActivityResultLauncher<String[]> mLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mListener == null) {
                // Recreated after the process or activity was torn down: nobody is waiting.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            mLauncher.launch(requireArguments().getStringArray(ARG_PERMS));
        }

        private void onResult(Map<String, Boolean> result) {
            boolean all = !result.isEmpty() && !result.containsValue(Boolean.FALSE);
            PermissionsGrantedListener l = mListener;
            mListener = null;
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (l != null) {
                if (all) l.onPermissionsAllGranted();
                else l.onPermissionsRefused();
            }
        }
    }
}
