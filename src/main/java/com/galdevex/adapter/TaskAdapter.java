/*
 * Renders order rows for a quote and bid workflow. Orders are kept deduplicated by id. Rows whose
 * id is missing from a comma-joined id string loaded from the local "waitlist" store get a marker.
 * Each row's status text, icons and operation button are chosen from the order's status, quote
 * flag and quote-over flag. Clicks go to the item listener as a Bundle holding a "type" code, the
 * order id and sometimes the quote-over flag.
 */
package com.galdevex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.MyAdapterOperateListener;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.ui.PhotosActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.ImagesHandler;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单适配器
 */
public final class TaskAdapter extends MyAdapter {

    /**
     * Rows in display order; mListKey holds their ids in the same order, so addInfoList can skip
     * an order whose id is already shown.
     */
    private ArrayList<OrderInfo> mList = new ArrayList<OrderInfo>();
    private ArrayList<Integer> mListKey = new ArrayList<Integer>();
    private DataInfo data = new DataInfo();
    /**
     * Comma-delimited id list that starts and ends with a comma, so a lookup of ",id," matches
     * whole ids only: with ",12,5," the check for ",1," fails. getDBinfo appends to it and never
     * rebuilds it.
     */
    private String newsIDs=",";
    private OnMyClickListener clickListener;
    private OnMyItemClickListeners itemListener;
    /**
     * 需要操作的type值
     */
    private int type;
    /**
     * Used only for the thumbnail side in getView: the cast truncates before multiplying, so 400.7
     * gives 400 * 90 / 100 = 360 pixels.
     */
    private float pxdp;
    private BitmapManager bmpManager;
    private int size;
    private MyAdapterOperateListener operate;
    /**
     * Leaves operate null, so the image, operation and row clicks skip the onAdapterOperate call.
     */
    public TaskAdapter(Activity context,float pxdp, 
    		OnMyClickListener clickListener,OnMyItemClickListeners itemListener) {
        super(context);
        this.pxdp=pxdp;
        bmpManager= new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic));
        this.clickListener=clickListener;
        this.itemListener=itemListener;
        mList.clear();
        mListKey.clear();
        getDBinfo();
    }
    /**
     * Same setup as the other constructor, but oper is called with 0 before the image viewer opens
     * and before type-5 clicks are forwarded.
     */
    public TaskAdapter(Activity context,float pxdp, 
    		OnMyClickListener clickListener,OnMyItemClickListeners itemListener,MyAdapterOperateListener oper) {
        super(context);
        this.pxdp=pxdp;
        bmpManager= new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic));
        this.clickListener=clickListener;
        this.itemListener=itemListener;
        this.operate=oper;
        mList.clear();
        mListKey.clear();
        getDBinfo();
    }
    /**
     * 获取已读的信息ID
     */
    public void getDBinfo(){
    	// Each id read from the "waitlist" table is appended followed by a comma. This keeps the
    	// leading and trailing comma format that getView's ",id," lookup relies on.
    	String[] redIDs = DBOperation.SelectMsg(context, "waitlist");
    	if (redIDs.length > 0) {
    		for (String newsReadID : redIDs) {
    			newsIDs += newsReadID + ",";
    		}
    	}
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Returns null past the end. getView uses the item without a null check, so it must only be
     * called for positions below getCount().
     */
    public OrderInfo getItem(int position) {
        if(position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        //刷新已读的信息ID
    	if(position == 1){
    		getDBinfo();
    	}
        final OrderInfo item = getItem(position);
        
        // Row views are looked up once per inflated layout and cached in the tag. Because recycled
        // rows keep the previous order's state, each visibility, text, color and listener below is
        // set again on every bind.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.cutask_item, null);
            ListHolder holder = new ListHolder();
            holder.typem = (TextView)convertView.findViewById(R.id.order_typem);// 类型，中文
            holder.orderid = (TextView) convertView.findViewById(R.id.order_id);// 订单编号
            holder.orderdate = (TextView) convertView.findViewById(R.id.order_date);// 订单时间
            holder.title = (TextView)convertView.findViewById(R.id.border_item_title);// 标题
            holder.address = (TextView)convertView.findViewById(R.id.border_item_add);// 地址
            holder.price = (TextView)convertView.findViewById(R.id.order_price);// 配送距离
            holder.border_item_class = (TextView)convertView.findViewById(R.id.border_item_class);//订单类型
            holder.bizPrice = (TextView)convertView.findViewById(R.id.bizPrice);//商家报价
            holder.bizPriceName = (TextView)convertView.findViewById(R.id.bizPriceName);//商家报价名称 
            holder.status = (TextView) convertView.findViewById(R.id.status);// 状态
            holder.bjCount = (TextView) convertView.findViewById(R.id.bjCount);// 报价数
            holder.operation = (TextView) convertView.findViewById(R.id.operation);// 操作按钮
            holder.img = (ImageView)convertView.findViewById(R.id.order_item_img);//商家图 
            holder.status_img = (ImageView)convertView.findViewById(R.id.status_img);//订单状态
            holder.border_item_news = convertView.findViewById(R.id.border_item_news);//新信息标记
            holder.order_statusimg = (ImageView)convertView.findViewById(R.id.order_statusimg);//中标状态
            holder.has_sound = (ImageView)convertView.findViewById(R.id.has_sound);//含语音
            holder.has_video = (ImageView)convertView.findViewById(R.id.has_video);//含视频
            holder.bizPriceBox = (LinearLayout)convertView.findViewById(R.id.bizPriceBox);//商家报价
            holder.imgbox = (RelativeLayout)convertView.findViewById(R.id.imgbox);//图片盒子
            holder.order_box = (RelativeLayout) convertView.findViewById(R.id.order_box);
            convertView.setTag(holder);
        }
        
        ListHolder holder = (ListHolder)convertView.getTag();
        // Hidden by default; only the open-order branch shows these again, when the business price
        // is positive or the order is ended.
        holder.bizPriceBox.setVisibility(View.GONE);
        holder.typem.setText(item.getClassIDName());//类型，中文
        holder.border_item_class.setText(item.getOrderClassName());//订单类型
        holder.border_item_news.setVisibility(View.GONE);
        holder.order_statusimg.setVisibility(View.GONE);
        holder.orderid.setText("编号：" + item.getOrderID());//订单编号
        holder.orderdate.setText(DateUnit.FormatToDate(item.getAddDate()));// 订单时间
        if (item.getHasMedia() > 0) {
        	holder.has_sound.setVisibility(View.VISIBLE);
        }else{
        	holder.has_sound.setVisibility(View.GONE);
        }
        if (item.getHasVideo() > 0) {
        	holder.has_video.setVisibility(View.VISIBLE);
        }else{
        	holder.has_video.setVisibility(View.GONE);
        }
        // Uses the product sub-names as the title, falling back to the product names when they are
        // null or empty.
        String productNameString = item.getProductNames();//标题
        String orderTitel = item.getProductSubNames();
        if(StringUnit.isNullOrEmpty(orderTitel)){//显示标题
        	orderTitel = productNameString;
        }
        holder.title.setText(orderTitel);//标题
        holder.address.setText(item.getCityname() + item.getStreet());//地址
        // DistanceM is divided by 1000 and shown as kilometres, rounded up. For example, "2300"
        // gives 2.3, truncates to 2, then becomes 3 because 2.3 > 2; "5000" stays 5. An empty or
        // "0" value shows "未到货". A non-numeric value makes parseDouble throw.
        if (item.getHasTran() > 0){
        	if (StringUnit.isNullOrEmpty(item.getDistanceM()) || item.getDistanceM().equals("0")) {
        		holder.price.setText("配送距离：" + "未到货");
			} else {
				double distance = Double.parseDouble(item.getDistanceM()) / 1000;
				int km = (int)distance;
				if (distance > km) {
					km++;
				}
				holder.price.setText("配送距离：" + km + " 公里（约）");//距离
			}
        }else{
        	holder.price.setText("配送距离：" + "无物流");
        }
        
        // The returned value is a comma-separated list of images. Only the first entry's thumbnail
        // is loaded, but a click passes the whole list to PhotosActivity starting at index 0.
        String logo = ImagesHandler.GetOrderShowImages(item.getProductLogo(), item.getProductImages(), item.getSearchValue(), item.getShowImgs(), item.getAttImages());
        if(!StringUnit.isNullOrEmpty(logo)){
            holder.imgbox.setVisibility(View.VISIBLE);
            String _logo = logo.split(",")[0];
            int wh = (int)pxdp * 90/100;
            bmpManager.loadCutPic(context, StringUnit.imageThumbnaiGet(_logo), holder.img, wh, wh);
    		if (!StringUnit.isEmpty(logo)) {
    			holder.img.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					if (operate != null) {
							operate.onAdapterOperate(0);
						}
    					Intent picintent = new Intent();
    	            	picintent.putExtra("urlArray", logo.split(","));
    	                picintent.putExtra("index", 0);//需要显示的图片索引
    	        	    picintent.setClass(context, PhotosActivity.class);
    	        	    context.startActivity(picintent);
    				}
    			});
    		}
        }else{
        	holder.imgbox.setVisibility(View.GONE);
        }
        // Resets all three colors to normal, since the branches below recolor only some views.
        holder.operation.setTextColor(context.getResources().getColor(R.color.text_normal));
        holder.status.setTextColor(context.getResources().getColor(R.color.text_normal));
        holder.bjCount.setTextColor(context.getResources().getColor(R.color.text_normal));
        // Copied into a final local so the click listeners below can capture it.
        final int isOverOver = item.getIsQuoteOver();
        holder.bjCount.setText(item.getQuoteNum() + "人报价");//报价数   IsQuoteOver 是否判断报价
        // Status 1 or 2 counts as open for quoting; any other status takes the ended branch.
        if (item.getStatus() == 1 || item.getStatus() == 2) {
        	holder.status.setTextColor(context.getResources().getColor(R.color.green));
        	if (item.getBizPrice() > 0) {
        		holder.bizPrice.setText("￥"+ ConvertUnit.toStringInt(item.getBizPrice()));//商家定价
        		holder.bizPriceName.setText(item.getOrderClassName() + "价：");//商家定价
        		holder.bizPriceBox.setVisibility(View.VISIBLE);
			}
        	// Already quoted: shows "处理中" or, when quoting is over, "待确认"/"中标待确认". The button then
        	// sends type 5, the same as a row click.
        	if (item.getIsQuote() != 0 ) {
        		holder.operation.setText("我已报价");//操作
    			holder.status.setText("处理中");//状态
    			holder.status_img.setImageResource(R.drawable.statehander);
        		if (isOverOver == 1) {
        			holder.status.setText("待确认");
        			holder.operation.setText("中标待确认");
        			holder.status_img.setImageResource(R.drawable.stateover);
        			holder.status.setTextColor(context.getResources().getColor(R.color.green));
        			holder.operation.setTextColor(context.getResources().getColor(R.color.red_make));
    			}
    			holder.operation.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					if (operate != null) {
    						operate.onAdapterOperate(0);
    					}
    					Bundle bundle = new Bundle();
    					bundle.putInt("type", 5);
    					bundle.putInt("orderID", item.getId());
    					bundle.putInt("isOverOver", isOverOver);
    					itemListener.onMyItemClick(position, bundle);
    				}
    			});
    		} else {
    			// Shows the new-item marker only when this order's id is not in the stored id
    			// string.
    			if (!newsIDs.contains("," + item.getId()+",")) {
    				holder.border_item_news.setVisibility(View.VISIBLE);
				}
    			holder.operation.setText("我要报价");//操作
    			holder.operation.setTextColor(context.getResources().getColor(R.color.red_make));
    			// Not yet quoted: the button sends type 1 with the order id.
    			holder.operation.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					Bundle bundle = new Bundle();
    					bundle.putInt("type", 1);
    					bundle.putInt("orderID", item.getId());
    					itemListener.onMyItemClick(position, bundle);
    				}
    			});
    			holder.status.setText("可报价");//状态IsQuote
    			holder.status_img.setImageResource(R.drawable.statequery);
    			// A positive business price replaces the type 1 listener set just above with one
    			// sending type 3, and relabels the button "我要抢单".
    			if (item.getBizPrice() > 0) {
    				holder.operation.setText("我要抢单");//操作
    				holder.operation.setTextColor(context.getResources().getColor(R.color.red_make));
    				holder.operation.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						Bundle bundle = new Bundle();
    						bundle.putInt("type", 3);
    						bundle.putInt("orderID", item.getId());
    						itemListener.onMyItemClick(position, bundle);
    					}
    				});
				}
			}
		} else {
			holder.operation.setText("报价已结束");
			// Clears the listener so a recycled row does not keep an action from its previous
			// order.
			holder.operation.setOnClickListener(null);
			holder.operation.setTextColor(context.getResources().getColor(R.color.text_normal));
			holder.status.setTextColor(context.getResources().getColor(R.color.text_normal));
			holder.bjCount.setTextColor(context.getResources().getColor(R.color.text_normal));
			holder.order_statusimg.setVisibility(View.VISIBLE);
			// A quote-over flag of 1 shows "已中标" with the bidyes badge; any other value shows
			// "未中标" with bidno.
			if (isOverOver == 1) {
				holder.status.setText("已中标");
				holder.status_img.setImageResource(R.drawable.quoteover);
				holder.order_statusimg.setImageResource(R.drawable.bidyes);
			} else {
				holder.status.setText("未中标");
				holder.status_img.setImageResource(R.drawable.statefails);
				holder.order_statusimg.setImageResource(R.drawable.bidno);
			}
		}
        // Tapping the whole row always sends type 5 with the order id and the quote-over flag,
        // whatever the status.
        holder.order_box.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		if (operate != null) {
					operate.onAdapterOperate(0);
				}
        		Bundle bundle = new Bundle();
        		bundle.putInt("type", 5);
				bundle.putInt("orderID", item.getId());
				bundle.putInt("isOverOver", isOverOver);
        		itemListener.onMyItemClick(position, bundle);
        	}
        });

        return convertView;
        
    }

    /**
     * Cached child views of one inflated row, stored as the row's tag by getView.
     */
    static class ListHolder {
    	
    	TextView orderid;// 订单编号
    	TextView typem;//类型
    	TextView orderdate; //订单日期
    	TextView title;//标题
    	TextView address; //地址 
    	TextView price;//配送距离
    	TextView border_item_class;//订单类型
    	TextView bizPrice;//商家定价
    	TextView bizPriceName;//商家定价名称
    	TextView status;//状态                                        
    	TextView bjCount;
    	TextView operation;
    	ImageView img;
    	ImageView status_img;
    	View border_item_news;
    	ImageView order_statusimg ;
    	ImageView has_sound , has_video;
    	LinearLayout bizPriceBox;
    	RelativeLayout imgbox, order_box;
    }
    
    /**
     * 添加信息数据
     */
    public void addInfoList(List<OrderInfo> list, Boolean clear) {
    	// When clear is true, the list and its ids are replaced instead of appended to. clear is a
    	// Boolean that gets unboxed, so null throws.
    	if (clear) {
    		mList.clear();
    		mListKey.clear();
    	}
    	if (list == null || list.isEmpty()) {
        	notifyDataSetChanged();
		}else {
		    for (OrderInfo item : list) {
		        // Skips an order that equals an existing one or shares its id. mListKey is updated
		        // inside the loop, so repeats within the incoming list are skipped too. For
		        // example, existing ids [3, 4] plus incoming [4, 5, 5] adds only 5.
		        if (!mList.contains(item) && !mListKey.contains(item.getId())) {
		            mList.add(item);
		            mListKey.add(item.getId());
		        }
		    }
		    notifyDataSetChanged();
		}
    }
    
    
    /**
     * 请求线程
     */
    private class RequestThread extends Thread {
    	
    	/**
    	 * Kept from the constructor; run does not read it.
    	 */
    	String id = "";
    	public RequestThread(String id){
    		this.id = id;
    	}
    	
		@Override
		public void run() {
			// The switch has only a default case, so run goes straight to posting data's state as
			// the message code.
			switch (type) {
			default:
				break;
			}
			
			handler.sendEmptyMessage(data.getState());
		}
    }
    
    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that constructs the adapter. It acts only when data's state is 0, and then the switch
     * on type has only a default case.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (data.getState() == 0) {
				switch (type) {

				default:
					break;
				}
			}
		}
	};
}
