/*
 * Fragment base that prepares the shared SPUtils instance in onCreate and forwards loading-dialog
 * calls to the host activity. Those calls do nothing when the host is not a BaseFragmentActivity.
 */
package com.weltelor.chenaxiu.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.weltelor.chenaxiu.utils.SPUtils;

/**
 * fragment 基类，所在 activity 须为 BaseFragmentActivity
 */
public class BaseFragment extends Fragment {

	protected static final Logger _log = LoggerFactory.getLogger(BaseFragment.class);
	public SPUtils spUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtils = SPUtils.getInstance();
		// spUtils stays null until onCreate has run, so fragment code must not read it before
		// then.
		spUtils.init(getActivity());
	}

	public void showLoadingDialog(boolean canceledtouch) {
		// instanceof is false for a null activity, so calls made after the fragment is detached
		// are ignored instead of crashing.
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showLoadingDialog(canceledtouch);
		}
	}

	public void dismissLoadingDialog() {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).dismissLoadingDialog();
		}
	}
}
