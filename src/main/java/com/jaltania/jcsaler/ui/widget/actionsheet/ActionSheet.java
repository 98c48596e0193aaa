/*
 * A bottom-anchored dialog that lists menu items, each with its own id and MenuItemClickListener.
 * addMenuItem appends to the adapter, and getView stores each MenuItem as its row's tag.
 * onItemClick reads that tag back, calls the item's listener with its id, then dismisses. The
 * cancel text and touches outside also dismiss, while search and volume keys are swallowed.
 */
package com.jaltania.jcsaler.ui.widget.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.util.Util4Phone;

public class ActionSheet extends Dialog implements AdapterView.OnItemClickListener{
	
    private ListView mListView;
    private Activity mActivity;
	private MenuListAdapter mAdapter;
	private TextView cancel;
	

	public ActionSheet(Activity activity){
		super(activity, R.style.ActionSheetStyle);
		setContentView(R.layout.ui_actionsheet);
		mActivity = activity;
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new MenuListAdapter(activity, R.layout.view_actionsheet_item);
		mListView.setAdapter(mAdapter);
		cancel =  (TextView) findViewById(R.id.grid_cancel_txt);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		initLocation();
	}

	
	private void initLocation(){
	    	// Width comes from Util4Phone.getScreenWidthPixel for the activity, and gravity pins
	    	// the window to the bottom edge.
	    	getWindow().getAttributes().width = Util4Phone.getScreenWidthPixel(mActivity);
	    	getWindow().getAttributes().gravity = Gravity.BOTTOM;
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true consumes the key, so search and volume presses are not passed on.
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				// disable search
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// disable volume
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	 
	
	
	/**
	 * 设置对话框显示的位置和宽高
	 */
	public void setShowRegion(int left, int top, int width, int height) {
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.x = left;
		p.y = top;
		// A width of zero or less means fill the parent, and a height of zero or less means wrap
		// content. For example, setShowRegion(0, 100, 0, 0) gives x 0, y 100, full width and
		// wrapped height.
		p.width = width <= 0 ? ViewGroup.LayoutParams.FILL_PARENT : width;
		p.height = height <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
		getWindow().setAttributes(p);
	}
	
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = view.getTag();
		// Only rows built by MenuListAdapter carry a MenuItem tag. An item with enable false is
		// ignored and the sheet stays open.
		if ((tag != null) && (tag instanceof MenuItem)) {
			MenuItem mi = (MenuItem) tag;
			if (mi.enable) {		
				mi.listener.onMenuItemClick(mi.id);
				this.dismiss();
			}
		}
	}
	
	
	public void addMenuItem(int id, String str, MenuItemClickListener listener){
		MenuItem mi = new MenuItem();
		mi.id = id;
		mi.text = str;
		mi.listener =listener;
		mAdapter.add(mi);
	}
	
    public void refresh() {
    	mAdapter.notifyDataSetInvalidated();
    }
    
    class MenuListAdapter extends ArrayAdapter<MenuItem> {
		private final LayoutInflater mInflater;
		private int mTextViewResId;

		public MenuListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);
			mTextViewResId = textViewResourceId;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Disabled items are also reported to the ListView as not enabled, so their rows are
			// not clickable.
			return getItem(position).enable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem item = getItem(position);
			if (convertView == null) {
				// Recycled rows are reused as they are; only their text and tag are replaced.
				convertView =  mInflater.inflate(mTextViewResId, null);
			}
			TextView tv  = (TextView) convertView.findViewById(R.id.textview);
			tv.setText(item.text);		
			
			convertView.setTag(item);
			return convertView;
		}

	}

    private class MenuItem {
		int id;
		String text;
		MenuItemClickListener listener;
		boolean enable = true;
	}

	
}
