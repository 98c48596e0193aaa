/*
 * Shows the discovery tab, a title bar with five rows that each open their own activity.
 * onCreateView inflates the layout once, keeps it in mRootView and returns the same view on later
 * calls, making this fragment the click listener of all five rows each time. onClick then starts
 * the activity that matches the id of the tapped row.
 */
package com.jaltania.jcsaler.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.activity.NearPharmacy;
import com.jaltania.jcsaler.activity.NewDugDeliveryAcitvity;
import com.jaltania.jcsaler.activity.ProductInformationActivity;
import com.jaltania.jcsaler.activity.SalesSkillsAcitvity;
import com.jaltania.jcsaler.activity.VisitHistoryActivity;

/**
 * 发现
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Inflated once and reused for the life of this fragment instance, so the title text is set
	 * only on the first call.
	 */
	private View mRootView;
	private TextView titleTxt;
	private RelativeLayout sales_skiles,near_pharmacy,product_information,newdrug_delivery,rl_my_visit;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_discovery, null);
			titleTxt = (TextView)mRootView.findViewById(R.id.titlebar_txt);
			titleTxt.setText(R.string.main_tab_txt3);
		}
		// A cached view may still be attached to an earlier container, and Android will not add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// These lookups and listener bindings run on every call, also when the cached view is
		// reused, so they just rebind the same rows.
		sales_skiles = (RelativeLayout) mRootView.findViewById(R.id.rl_discovery_sales_skiles);
		sales_skiles.setOnClickListener(this);
		
		newdrug_delivery = (RelativeLayout) mRootView.findViewById(R.id.rl_discovery_newdrug_delivery);
		newdrug_delivery.setOnClickListener(this);
		
		product_information = (RelativeLayout) mRootView.findViewById(R.id.rl_product_information);
		product_information.setOnClickListener(this);
		
		near_pharmacy = (RelativeLayout) mRootView.findViewById(R.id.rl_near_pharmacy);
		near_pharmacy.setOnClickListener(this);
		
		rl_my_visit = (RelativeLayout) mRootView.findViewById(R.id.rl_my_visit);
		rl_my_visit.setOnClickListener(this);
		return mRootView;
	}

	@Override
	public void onClick(View v) {
		// Each listed row id starts one activity from the host; any other id does nothing.
		switch (v.getId()) {
		case R.id.rl_discovery_sales_skiles:
			startActivity(new Intent(getActivity(), SalesSkillsAcitvity.class));
			break;
			
		case R.id.rl_discovery_newdrug_delivery:
			startActivity(new Intent(getActivity(), NewDugDeliveryAcitvity.class));
			break;
			
		case R.id.rl_my_visit:
			startActivity(new Intent(getActivity(), VisitHistoryActivity.class));
			break;
			
		case R.id.rl_near_pharmacy:
			startActivity(new Intent(getActivity(), NearPharmacy.class));
			break;
		case R.id.rl_product_information:
			startActivity(new Intent(getActivity(), ProductInformationActivity.class));
			break;
		default:
			
			break;
		}
	}

}
