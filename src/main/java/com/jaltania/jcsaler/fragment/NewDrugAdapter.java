/*
 * Binds a list of SalesSkill entries to list rows, each with a picture, a title and content
 * rendered from HTML. getCount and getView read the list given to the constructor. getView reuses
 * recycled rows through a holder kept in the row's tag.
 */
package com.jaltania.jcsaler.fragment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.SalesSkill;
import com.jaltania.jcsaler.util.Util4Html;

import java.util.ArrayList;

public class NewDrugAdapter extends BaseAdapter{
	ArrayList<SalesSkill> salesSkills=new ArrayList<SalesSkill>();
	Context context;
	@Override
	public int getCount() {
		return salesSkills.size();
	}

	/**
	 * Keeps the caller's list rather than a copy, so changes to it show after
	 * notifyDataSetChanged; a null list makes getCount throw.
	 */
	public NewDrugAdapter(ArrayList<SalesSkill> salesSkills, Context context) {
		super();
		this.salesSkills = salesSkills;
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		// A new row is inflated and its child views are looked up once; a recycled row gets the
		// same holder back from its tag instead.
		if(convertView==null){
			holer=new ViewHoler();
			convertView=View.inflate(context, R.layout.view_newdrug_item, null);
			holer.iv_Pic=(ImageView)convertView.findViewById(R.id.iv_newdrug_pic);
			holer.tv_title=(TextView)convertView.findViewById(R.id.tv_newdrug_title);
			holer.tv_content=(TextView)convertView.findViewById(R.id.tv_newdrug_content);
			convertView.setTag(holer);
		}else{
			holer=(ViewHoler)convertView.getTag();
		}
		
		SalesSkill salesSkill = salesSkills.get(position);
		if(!TextUtils.isEmpty(salesSkill.getImageUrl())){
			// Image URLs are stored as paths and prefixed with the server root. Empty ones show the
			// default image, also in a recycled row.
			ImageLoader.getInstance().displayImage("http://server.example/" + salesSkill.getImageUrl(), holer.iv_Pic);
		}else{
			// Cancelling first stops a load still running for the row's earlier item from
			// replacing the default image later.
			ImageLoader.getInstance().cancelDisplayTask(holer.iv_Pic);
			holer.iv_Pic.setImageResource(R.drawable.icon_no_img_default);
		}
		holer.tv_title.setText(salesSkill.getTitle());
		// The row shows the text of the HTML from Util4Html.change, set again on every bind.
		holer.tv_content.setText(Html.fromHtml(Util4Html.change(salesSkill.getContent())));
		return convertView;
	}

}
