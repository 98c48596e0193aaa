/*
 * Shows the mine tab, with a title bar, the user's avatar and name, and three rows that each open
 * an activity. onCreateView inflates the view once, caches it in mRootView and binds the rows to
 * onClick, which starts the activity for the tapped row. onStart runs after the view exists and
 * reloads avatar and name from Global.getUSER() each time the fragment starts, so changes made
 * elsewhere show when the user comes back.
 */
package com.jaltania.jcsaler.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.activity.InfoActivity;
import com.jaltania.jcsaler.activity.MyInviteCodeActivity;
import com.jaltania.jcsaler.activity.SettingActivity;
import com.jaltania.jcsaler.ui.widget.CircleImageView;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{
	
	private View mRootView;
	private TextView titleTxt;
	private CircleImageView imgViewAvatar;
	private TextView txtViewUserName;
	private RelativeLayout setting,info,rlErweima;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only the first call inflates; later calls reuse mRootView, first removing it from any
		// old parent, because a view that has a parent cannot be added again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_mine, null);
			titleTxt = (TextView)mRootView.findViewById(R.id.titlebar_txt);
			titleTxt.setText(R.string.main_tab_txt2);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		rlErweima= (RelativeLayout) mRootView.findViewById(R.id.rl_erweima);
		rlErweima.setOnClickListener(this);
		imgViewAvatar = (CircleImageView) mRootView.findViewById(R.id.imgViewAvatar);
		txtViewUserName = (TextView) mRootView.findViewById(R.id.txtViewUserName);
		setting = (RelativeLayout) mRootView.findViewById(R.id.rl_setting);
		setting.setOnClickListener(this);
		info = (RelativeLayout)mRootView.findViewById(R.id.rl_info);
		info.setOnClickListener(this);
		return mRootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.rl_info:
			startActivity(new Intent(getActivity(), InfoActivity.class));
			break;
		case R.id.rl_erweima:
			startActivity(new Intent(getActivity(), MyInviteCodeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the avatar only when an image URL is set; with a null or empty URL the view keeps
	 * whatever image it already shows.
	 */
	private void initPic(){
		if(!TextUtils.isEmpty(Global.getUSER().getImageUrl())){
			ImageLoader.getInstance().displayImage(Global.getUSER().getImageUrl(), imgViewAvatar);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initPic();
		// A null nickname falls back to the phone number, while an empty but non-null nickname is
		// shown as empty text. Global.getUSER() must return a user here, since it is dereferenced
		// with no check.
		if(Global.getUSER().getNickName()!=null){
			txtViewUserName.setText(Global.getUSER().getNickName());
		}else{
			txtViewUserName.setText(Global.getUSER().getPhoneNumber());
		}
		
	}
}
