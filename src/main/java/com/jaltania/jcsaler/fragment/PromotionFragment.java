/*
 * Shows the current publisher's promotion tasks in a list, fetched from a search service with
 * Global.ID as publishId. onCreateView builds the root view once and, while no tasks are loaded,
 * calls initData, which attaches a new adapter and sends the request. onDataReceived parses and
 * sorts the reply, then posts it to mHandler, which copies it into mTasks and redraws the list or
 * shows the empty view. mTasks is the list the adapter reads from. Deleting a task that has not
 * started sends a remove request whose success posts another fetch, and result code 1 from the
 * publish screen reloads everything.
 */
package com.jaltania.jcsaler.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.activity.PromotionDetailActivity;
import com.jaltania.jcsaler.activity.PublishPromotionActivity;
import com.jaltania.jcsaler.entity.PromotionTask;
import com.jaltania.jcsaler.log.ALog;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.util.Util4String;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionFragment extends BaseFragment implements HTTPDataReceiver, View.OnClickListener{
    private static final String TAG = "PromotionFragment";
    /**
     * Message codes for mHandler: REFRESH_LIST applies a parsed reply or just ends loading, and
     * REQUEST_DATA_REFRESH_LIST starts a new fetch.
     */
    private static final int REFRESH_LIST = 0;
    private static final int REQUEST_DATA_REFRESH_LIST = 1;

    /**
     * Backing list for PromotionTaskAdapter; it is replaced only in mHandler's REFRESH_LIST case.
     */
    private List<PromotionTask> mTasks = new ArrayList<PromotionTask>();
    
    private PromotionTaskAdapter mAdapter;
    /**
     * Set by paintConvertView to the holder of the row being drawn; it only holds meaning during
     * that call.
     */
    private PromotionTaskAdapter.ViewHolder holder;
    private RelativeLayout progressBar;
    private FrameLayout fl;
    private ListView mListView;
    private View mEmptyView;
    private View mRootView;
    private TextView titleTxt;
    private ImageView titlebar_imgright;
    
    /** 任务进行中 **/
    public static final String TASK_DOING = "1";
    /** 任务已结束 **/
    public static final String TASK_END = "2";
    /** 任务取消 **/
    public static final String TASK_CANCELED = "3";
    /** 任务删除 **/
    public static final String TASK_DELETED = "4";
    /** 任务未开始 **/
    public static final String TASK_NOT_BEGINNING = "0";
    
    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the fragment,
     * and its cases run there and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_LIST:
                // A reply's tasks are put in the list here, just before the adapter is told.
                if (msg.obj != null) {
                    mTasks.clear();
                    mTasks.addAll((List<PromotionTask>) msg.obj);
                }
                // Runs even without new data, so a failed or empty reply still hides the progress
                // bar and shows the empty view when mTasks holds nothing.
                refreshList();
                progressBar.setVisibility(View.GONE);
                break;
            case REQUEST_DATA_REFRESH_LIST:
            	getPromotionTasks();
            	break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so the list, adapter and loaded tasks
        // survive when the fragment's view is created again.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_promotion, null);
            findViews();
            registerEvent();
        }
        // A cached root may still be attached to its previous container, and adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup)mRootView.getParent();
        if(parent != null) {
            parent.removeView(mRootView);
        }
        // Fetches only when nothing is loaded yet; a recreated view with tasks shows them without
        // a new request.
        if(mTasks.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        	initData();
        }
        return mRootView;
    }

    private void registerEvent() {
        mListView.setOnItemClickListener(mOnItemClickListener);
        titlebar_imgright.setOnClickListener(this);
    }

    public void findViews() {
        mListView = (ListView)mRootView.findViewById(R.id.listview);
        titleTxt  = (TextView)mRootView.findViewById(R.id.titlebar_txt);
        titleTxt.setText(R.string.main_tab_txt1);
        titlebar_imgright=(ImageView)mRootView.findViewById(R.id.titlebar_imgright);
        titlebar_imgright.setVisibility(View.VISIBLE);
        titlebar_imgright.setImageResource(R.drawable.selector_publish_promotion_title);
        progressBar = (RelativeLayout)mRootView.findViewById(R.id.pb);
        fl = (FrameLayout)mRootView.findViewById(R.id.fl);
    }

    /**
     * Makes the list container visible again, since showEmptyView hides it, then attaches a new
     * adapter over mTasks and starts the request. Called on first show with no tasks and after the
     * publish screen returns result 1.
     */
    public void initData() {
    	
    	fl.setVisibility(View.VISIBLE);
    	mAdapter = new PromotionTaskAdapter(getActivity());
    	mListView.setAdapter(mAdapter);
        getPromotionTasks();
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns the PromotionTask at that row of mTasks. It is serialized under
            // "task" inside a Bundle stored as the "bundle" extra, so the detail screen must read
            // both keys.
            PromotionTask task = (PromotionTask) parent.getAdapter().getItem(position);
            Intent it = new Intent(getActivity(), PromotionDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("task", task);
            it.putExtra("bundle",bundle);
            startActivity(it);
        }
    };
    
    /**
     * This fragment is the receiver, so the reply comes back through onDataReceived or
     * onDataReceiveException. Both end with a REFRESH_LIST message that hides the progress bar
     * again.
     */
    private void getPromotionTasks() {
    	progressBar.setVisibility(View.VISIBLE);
    	RequestParams params = new RequestParams();
        params.addParam("publishId",Global.ID);
		HttpEngine.sendRequest("http://server.example/dotask/searchTask.action", params, this);
    }
    
    /**
     * With no tasks, the empty view replaces the list and the adapter is not notified. Otherwise
     * the empty view, if it was ever inflated, is hidden and the adapter redraws from mTasks.
     */
    private void refreshList() {
        if(mTasks.size() == 0) {
            showEmptyView();
        } else {
            if(mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in mEmptyView and later
     * calls just show it again.
     */
    private void showEmptyView() {
    	fl.setVisibility(View.GONE);
        if(mEmptyView == null) {
            ViewStub stub = (ViewStub)mRootView.findViewById(R.id.list_empty_view);
            mEmptyView = stub.inflate();
            TextView main_title = (TextView)mEmptyView.findViewById(R.id.list_empty_mainTitle);
            main_title.setText(R.string.empty);
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataReceived(String serviceName, String data) {
        data = Util4String.validateJsonStr(data);
        // Filled on the reply's thread and handed to mHandler with REFRESH_LIST.
        List<PromotionTask> tasks = null;
        try {
        	// Replies are told apart by the exact service address the request was sent to, so
        	// these strings must match those used in getPromotionTasks and in the delete dialog.
        	if ("http://server.example/dotask/searchTask.action".equals(serviceName)) {
                JSONObject obj = new JSONObject(data);
                int result = obj.optInt("error", 0);
				
                // A non-zero "error" is what this branch treats as a successful response. Any
                // other response keeps the previous list, which the refresh message shows again.
                if (result != 0) {
                	tasks = new ArrayList<PromotionTask>();
                	
                	// The null fallback is returned only when "result" is absent; the list then
                	// stays empty, and the handler shows the empty view.
                	String string=obj.optString("result", null);
                	if(string!=null)
                	{
                	   JSONArray content = new JSONArray(obj.optString("result"));
                	   
                       for (int i = 0; i < content.length(); i++) {
                    	   JSONObject info = content.optJSONObject(i);
                           PromotionTask task=new PromotionTask();
                    	   // Missing fields become "" or 0 rather than failing the whole reply.
                    	   task.setId(info.optString("id", ""));
                    	   task.setTitle(info.optString("taskTitle", ""));
                           task.setBeginTime(info.optString("beginTime", ""));
                           task.setEndTime(info.optString("endTime", ""));
                           task.setTotalCount(info.optInt("totalCount", 0));
                           task.setPraseNum(info.optInt("praseNum", 0));
                           task.setTaskContent(info.optString("taskContent", ""));
                           task.setImageUrl(info.optString("imageUrl", ""));
                           task.setTaskStatus(info.optString("taskStatus", ""));
                           tasks.add(task);
                       }
                	}
                   
                   // Orders by numeric status first. With the constants above that gives not
                   // started (0), doing (1), ended (2), cancelled (3), deleted (4); comparing
                   // status 1 with 2 returns -1, so the doing task comes first. Ties fall back to
                   // begin time and then end time, compared as strings, which follows time order
                   // only when both use the same fixed-width format.
                   Collections.sort(tasks, new Comparator<PromotionTask>(){
						@Override
						public int compare(PromotionTask lhs, PromotionTask rhs) {
							int statu1 = Integer.parseInt(lhs.getTaskStatus());
				        	int statu2 = Integer.parseInt(rhs.getTaskStatus());
				        	if(statu1 != statu2){//优先按照状态排序
				        		return statu1 - statu2;
				        	} else if(lhs.getBeginTime().compareTo(rhs.getBeginTime())!=0){//继而按照开始时间排序
				        		return lhs.getBeginTime().compareTo(rhs.getBeginTime());
				        	} else if(lhs.getEndTime().compareTo(rhs.getEndTime())!=0){//继而按照结束时间排序
				        		return lhs.getEndTime().compareTo(rhs.getEndTime());
				        	} else {
				        		return 0;
				        	}
						}
                   });
                   
                   // The list travels in the message and mTasks is left untouched here; the
                   // handler copies it in.
                   mHandler.obtainMessage(REFRESH_LIST, tasks).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(REFRESH_LIST);
                }
            }else if("http://server.example/dotask/removeTask.action".equals(serviceName)){
            	try {
            		JSONObject obj = new JSONObject(data);
					// A zero "error" means the delete failed and returns before any refetch. A
					// success toast and a parse failure both fall through to
					// REQUEST_DATA_REFRESH_LIST, which reloads the list through mHandler.
					int result = obj.optInt("error", 0);
					if(result==0){//删除失败
						return;
					}else{//删除成功
						JCToast.show(getActivity(),0,"删除成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	mHandler.sendEmptyMessage(REQUEST_DATA_REFRESH_LIST);
            }

        } catch (JSONException e) {
            ALog.e(TAG, e);
            // tasks is null if parsing failed before the list was created, and the handler then
            // keeps the old tasks. If parsing failed later, for example on a "result" that is not
            // a JSON array, the empty or partly filled list replaces them.
            mHandler.obtainMessage(REFRESH_LIST, tasks).sendToTarget();
        }
    }

    @Override
    public void onDataReceiveException(String serviceName, String params, Throwable exception) {
        // A request failure keeps the current tasks; the message only ends loading and redraws.
        mHandler.sendEmptyMessage(REFRESH_LIST);
    }
    
    /**
     * Reads straight from the fragment's mTasks, so its count and items change only when mHandler
     * updates that list.
     */
    class PromotionTaskAdapter extends BaseAdapter{
    	/**
    	 * Rebuilt on each delete click; only the dialog shown last is tied to it.
    	 */
    	private AlertDialog.Builder builder;
    	String mTaskId;
    	
    	Context mContext;
    	LayoutInflater mInflater;
    	public PromotionTaskAdapter(Context c){
    		this.mContext = c;
    		mInflater = LayoutInflater.from(mContext);
    	}

		@Override
		public int getCount() {
			return mTasks.size();
		}

		@Override
		public PromotionTask getItem(int position) {
			return mTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id, since tasks are addressed only by index here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows already carry a ViewHolder tag, so only new rows are inflated.
			if(convertView == null) {
	            convertView = createAndSetViewHolder();
	        }
	        paintConvertView(position, convertView);
	        return convertView;
		}
		
		private View createAndSetViewHolder(){
	        View itemView = mInflater.inflate(R.layout.view_promotion_item, null);
	        ViewHolder holder = new ViewHolder();
	        holder.iv_promotionState = (ImageView) itemView.findViewById(R.id.iv_promotionState);
	        holder.iv_modify = (ImageView) itemView.findViewById(R.id.iv_modify);
	        holder.iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
	        holder.tv_publishTime = (TextView) itemView.findViewById(R.id.tv_publishTime);
	        holder.image = (ImageView)itemView.findViewById(R.id.image);
	        holder.subTitle = (TextView)itemView.findViewById(R.id.textview1);
	        holder.taskDuration = (TextView)itemView.findViewById(R.id.textview2);
	        holder.totalCount = (TextView)itemView.findViewById(R.id.textview3);
	        holder.parseNum = (TextView)itemView.findViewById(R.id.textview4); 
	        itemView.setTag(holder);
	        return itemView;
	    }
	    
	    /**
	     * Recycled rows may still show another task's icons, so each status branch below sets the
	     * visibility of all three action icons.
	     */
	    private void paintConvertView(int position, View convertView){
	        holder = (ViewHolder)convertView.getTag();
	        final PromotionTask aTask = getItem(position);
	        
	        if (!TextUtils.isEmpty(aTask.getImageUrl())) {
				// Relative image paths get the server root as prefix, and values starting with
				// http: or https: are used as they are. resetViewBeforeLoading clears a recycled
				// row's old picture before the new one arrives, and smallicon is shown if loading
				// fails.
				ImageLoader.getInstance().displayImage(
						aTask.getImageUrl().startsWith("http:") || aTask.getImageUrl().startsWith("https:") ? aTask.getImageUrl() : "http://server.example/" + aTask.getImageUrl(),
						holder.image,
						new DisplayImageOptions.Builder().cacheInMemory(true)
								.cacheOnDisc(true).showImageOnFail(R.drawable.smallicon)
								.considerExifParams(true).resetViewBeforeLoading(true)
								.build());
			} else {
				holder.image.setImageResource(R.drawable.smallicon);
			}
	        
	        // Builds coloured status HTML for the five known status codes.
	        String status=null;
			if(TASK_DOING.equals(aTask.getTaskStatus())){
				status="状态: <font color='#66aa66'>进行中</font>";
	        }else if(TASK_END.equals(aTask.getTaskStatus())){
	        	status="状态: <font color='#dd0000'>已结束</font>";
	    	}else if(TASK_CANCELED.equals(aTask.getTaskStatus())){
	    		status="状态: <font color='#888888'>已取消</font>";
	    	}else if(TASK_DELETED.equals(aTask.getTaskStatus())){
	    		status="状态: <font color='#888888'>已删除</font>";
			}else if(TASK_NOT_BEGINNING.equals(aTask.getTaskStatus())){
				status="状态: <font color='#888888'>未开始</font>";
			}
			
	        holder.tv_publishTime.setText(Html.fromHtml(status));
	        
	        holder.subTitle.setText(aTask.getTitle());
            holder.taskDuration.setText("任务周期:" + aTask.getBeginTime() + " 至 " + aTask.getEndTime());
            holder.totalCount.setText("任务量:" + aTask.getTotalCount() + "盒");
            holder.parseNum.setText("奖励金豆:" + aTask.getPraseNum() + "金豆");
            
            String taskStatus = aTask.getTaskStatus();
            // Only tasks that have not begun can be edited or deleted. Listeners are attached
            // again on every paint so they capture this row's aTask rather than the task the
            // recycled view showed before.
            if(TASK_NOT_BEGINNING.equals(taskStatus)){
                holder.iv_del.setVisibility(View.VISIBLE);
                holder.iv_modify.setVisibility(View.VISIBLE);
            	holder.iv_promotionState.setVisibility(View.GONE);
            	holder.iv_modify.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The edit screen gets the task fields as strings in a Bundle stored under
						// an empty-string extra key. It is started for a result so that
						// onActivityResult can reload the list.
						Intent intent =  new Intent(getActivity(),PublishPromotionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", aTask.getTitle());
						bundle.putString("startTime", aTask.getBeginTime());
						bundle.putString("endTime", aTask.getEndTime());
						bundle.putString("count", String.valueOf(aTask.getTotalCount()));
						bundle.putString("bonus", String.valueOf(aTask.getPraseNum()));
						bundle.putString("task_ID", String.valueOf(aTask.getId()));
						bundle.putString("details", aTask.getTaskContent());
						bundle.putString("url", aTask.getImageUrl());
						intent.putExtra("", bundle);
						startActivityForResult(intent, 0);
					}
				});
            	
            	holder.iv_del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder=new AlertDialog.Builder(getActivity());
						builder.setMessage("确认删除吗?");
						builder.setTitle("提示");
						builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The remove reply arrives in the second branch of onDataReceived,
								// which refetches on success.
								RequestParams params = new RequestParams();
								params.addParam("id",aTask.getId());
								HttpEngine.sendRequest("http://server.example/dotask/removeTask.action",params,PromotionFragment.this);
							}
						});
						builder.setNegativeButton("取消", null);
						builder.show();
					}
				});
            	
            }else if (TASK_DOING.equals(taskStatus)) {
                holder.iv_del.setVisibility(View.GONE);
                holder.iv_modify.setVisibility(View.GONE);
            	holder.iv_promotionState.setVisibility(View.GONE);
            } else if (TASK_END.equals(taskStatus)) {
                holder.iv_del.setVisibility(View.GONE);
                holder.iv_modify.setVisibility(View.GONE);
            	holder.iv_promotionState.setVisibility(View.VISIBLE);
            	holder.iv_promotionState.setImageResource(R.drawable.ic_promotion_done);
            } else if (TASK_CANCELED.equals(taskStatus)) {
                holder.iv_del.setVisibility(View.GONE);
                holder.iv_modify.setVisibility(View.GONE);
            	holder.iv_promotionState.setVisibility(View.VISIBLE);
            	holder.iv_promotionState.setImageResource(R.drawable.icon_overdue);
            } else if (TASK_DELETED.equals(taskStatus)) {
                holder.iv_del.setVisibility(View.GONE);
                holder.iv_modify.setVisibility(View.GONE);
            	holder.iv_promotionState.setVisibility(View.VISIBLE);
            	holder.iv_promotionState.setImageResource(R.drawable.icon_overdue);
            }
	    }
	    
	    /**
	     * Child views of one row, stored as the row's tag so recycled rows skip findViewById.
	     */
	    private class ViewHolder
	    {	
	        ImageView iv_promotionState;//任务状态
	        ImageView iv_modify;//任务修改
	        ImageView iv_del;//任务删除
	        
	        TextView tv_publishTime;// 任务状态文字
	        
	        TextView parseNum;//奖励金豆
	        TextView subTitle;//任务标题
	        TextView totalCount;//任务量
	        TextView taskDuration;//任务周期

	        ImageView image;//配图
	    }
		
    }

	@Override
	public void onClick(View v) {
		// Only the title bar's publish icon is handled; it opens the publish screen with request
		// code 0.
		switch(v.getId()) {
		case R.id.titlebar_imgright:
			Intent intent=new Intent(getActivity(),PublishPromotionActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a full reload: spinner shown, new adapter, new request. The
		// request code is not checked, so a return from either the edit screen or the publish
		// screen ends up here.
		switch (resultCode) {
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			initData();
			break;
		}
	}
}
