/*
 * Builds the list rows for the quotes on an order. Each row shows the quoter's shortened name, the
 * date, a praise rate, optional verified, earnest-money and success-count badges, a head image and
 * filtered text. Data arrives only through addInfoList, which appends or refreshes the list, skips
 * duplicates and tells the list to redraw. Because views are recycled, getView hides every
 * optional view first and then shows the ones the item needs. A tap on a row goes to itemListener.
 * Messages posted to the handler go to clickListener.
 */
package com.galdevex.adapter;

import android.content.Context;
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

import com.galdevex.bean.CUQuoteInfo;
import com.galdevex.bean.DataInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.ui.R;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.RegExpUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:报价
 */
public final class CUQuoteAdapter extends MyAdapter{

	/**
	 * Rows in display order. getCount and getItem read this list, and addInfoList is the only
	 * method shown that adds to it.
	 */
	private ArrayList<CUQuoteInfo> mList = new ArrayList<CUQuoteInfo>();
	/**
	 * Ids of the quotes in mList, in the same order. addInfoList checks it so that a quote whose
	 * id is already shown is skipped, even when it is a different object.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private DataInfo dataInfo = new DataInfo();

	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	private BitmapManager bmpManager;
	private int size;
	private int type;
	private float pxdp;
	/**
	 * For any message, it passes dataInfo's message to clickListener. The switch on dataInfo's
	 * state does nothing in either branch. The no-argument Handler binds to the looper of the
	 * thread that builds the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			clickListener.onMyClick(dataInfo.getMessage());
			switch (dataInfo.getState()) {
			case 0:
				break;
			default:
			}
		}
	};

	/**
	 * pxdp sets the head image size: loads use 0.6 × pxdp on each side, so pxdp 100 gives a 60×60
	 * crop. The headimg drawable is the default bitmap for the BitmapManager.
	 */
	public CUQuoteAdapter(Context context,float pxdp,
			OnMyClickListener clickListener,OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.headimg));
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
		mListKey.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUQuoteInfo getItem(int position) {
		// A position past the end returns null instead of throwing, and getView then leaves that
		// row with all optional views hidden.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CUQuoteInfo item = getItem(position);
		// The row is inflated only when there is no recycled view. The holder is stored as the tag
		// so that recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cuquote_item, null);
			final ListHolder holder = new ListHolder();
			holder.quote_name    = (TextView) convertView.findViewById(R.id.quote_name);
			holder.quote_date    = (TextView) convertView.findViewById(R.id.quote_date);
			holder.quote_msg     = (TextView) convertView.findViewById(R.id.quote_msg);
			holder.quote_quoteprice = (TextView) convertView
					.findViewById(R.id.quote_quoteprice);
			holder.quote_price        = (TextView) convertView.findViewById(R.id.quote_price);
			holder.quote_praiserate   = (TextView) convertView.findViewById(R.id.quote_praiserate);
			holder.quote_truename     = (TextView) convertView.findViewById(R.id.quote_truename);
			holder.quote_count        = (TextView) convertView.findViewById(R.id.quote_count);
			holder.quote_price_title      = (TextView) convertView.findViewById(R.id.quote_price_title);
			holder.quote_praiserate_title = (TextView) convertView.findViewById(R.id.quote_praiserate_title);
			holder.quote_truename_title   = (TextView) convertView.findViewById(R.id.quote_truename_title);
			holder.quote_count_title      = (TextView) convertView.findViewById(R.id.quote_count_title);
			
			holder.quote_text    = (TextView) convertView.findViewById(R.id.quote_text);
			holder.quote_suc     = (ImageView) convertView.findViewById(R.id.quote_suc);
			holder.quote_head    = (ImageView) convertView.findViewById(R.id.quote_head);
			holder.imgbox   = (RelativeLayout) convertView.findViewById(R.id.imgbox);
			holder.infobox  = (LinearLayout) convertView.findViewById(R.id.infobox);
			holder.itembox  = (LinearLayout) convertView.findViewById(R.id.itembox);
			convertView.setTag(holder);
		}
		final ListHolder holder = (ListHolder) convertView.getTag();
		// A recycled row may still show the previous item's success icon or text, so both are
		// hidden before the row is filled.
		holder.quote_suc.setVisibility(View.GONE);
		holder.quote_text.setVisibility(View.GONE);
		if(item != null){
			// The name becomes its first character plus "师傅", so "张三" becomes "张师傅". A null name
			// throws inside the try, the exception is ignored, and setText(null) shows an empty
			// name.
			String _name = item.getUserName();
			try{
				if(_name.length()>0){
					_name = _name.substring(0, 1) + "师傅";
				}
			}catch(Exception ex){
				
			}
			holder.quote_name.setText(_name);
			holder.quote_date.setText(DateUnit.toString(item.getAddDate(), DateUnit.SmallForMat));

			// The listener is set again on every bind so it holds this item and position. The
			// Bundle carries the item id as orderID and a fixed type of 1.
			holder.itembox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle b = new Bundle();
					b.putInt("orderID", item.getId());
					b.putInt("type", 1);
					itemListener.onMyItemClick(position,b);
				}
			});
			// The quoted price, prefixed with ￥, is shown only when LOGINTYPE is true and the
			// quote belongs to the logged-in uid. Every other case hides it.
			if(MyApplication.LOGINTYPE ){
				if(item.getUserID() == MyApplication.uid){
					holder.quote_quoteprice.setText("￥"+ConvertUnit.toString(item.getPrice()));
					holder.quote_quoteprice.setVisibility(View.VISIBLE);
				}else{
					holder.quote_quoteprice.setVisibility(View.GONE);
				}
			}else{
				holder.quote_quoteprice.setVisibility(View.GONE);
			}
			// Only state 1 shows the quoteover icon and "已接单" (order taken). All other states
			// leave both hidden.
			holder.quote_msg.setVisibility(View.GONE);
			if(item.getState() != 0){
				if(item.getState() == 1){
					holder.quote_suc.setVisibility(View.VISIBLE);
					holder.quote_suc.setImageResource(R.drawable.quoteover);
					holder.quote_msg.setText("已接单");
					holder.quote_msg.setVisibility(View.VISIBLE);
				}
			}
			// Each badge and its title are hidden here. The blocks below show a pair again only
			// when their condition holds, so a recycled row never keeps another item's badges.
			holder.quote_price.setVisibility(View.GONE);
			holder.quote_truename.setVisibility(View.GONE);
			holder.quote_count.setVisibility(View.GONE);
			holder.quote_price_title.setVisibility(View.GONE);
			holder.quote_truename_title.setVisibility(View.GONE);
			holder.quote_count_title.setVisibility(View.GONE);
			
			// This normalises the rate to a percentage. A value of 0 or below becomes 100, and a
			// value of 1 or below is treated as a fraction: 0.95 gives 95, 1 gives 100, 87 stays
			// 87 and -3 gives 100. The result is then printed as an integer with "%".
			float rate = item.getReputably();
			rate = rate > 0 ? rate : 100;
			rate = rate <= 1 ? rate*100 : rate;
			String str_rate = ConvertUnit.toStringInt(rate);
			holder.quote_praiserate.setText(str_rate+"%");
			if(item.getIsRName() == 1){
				holder.quote_truename.setText("已认证");
				holder.quote_truename.setVisibility(View.VISIBLE);
				holder.quote_truename_title.setVisibility(View.VISIBLE);
			}
			// Earnest money is shown only when the flag is 1 and the amount is positive, so a
			// flagged quote with 0 money shows no badge.
			if(item.getHasEarnest() == 1 && item.getEarnestMoney() > 0){
				String Money = ConvertUnit.toString(item.getEarnestMoney());
				holder.quote_price.setText(Money);
				holder.quote_price.setVisibility(View.VISIBLE);
				holder.quote_price_title.setVisibility(View.VISIBLE);
				
			}
			if(item.getCountSuc() > 0){
				holder.quote_count.setText(item.getCountSuc()+"");
				holder.quote_count.setVisibility(View.VISIBLE);
				holder.quote_count_title.setVisibility(View.VISIBLE);
			}
			// A non-empty head URL is loaded in its small-image form and cropped to 0.6 × pxdp
			// square. An empty or null URL resets the view to the default drawable so that a
			// recycled row does not keep an old face.
			String imgStr = item.getHeadImage();
			if(!StringUnit.isNullOrEmpty(imgStr)){
				bmpManager.loadCutPic(context, StringUnit.getSmallImgUrl(imgStr), holder.quote_head,(int)(pxdp*0.6),(int)(pxdp*0.6));
			}else{
				holder.quote_head.setImageResource(R.drawable.headimg);
			}
			
			String text = item.getText();
			if(!StringUnit.isNullOrEmpty(text)){
				// The text goes through RegExpUnit.Replace with a pattern that matches each 【…】
				// segment. It is shown only if something is left afterwards, and otherwise stays
				// hidden from the reset above.
				text = RegExpUnit.Replace(text, "(【[^】]*】)");
				if(!StringUnit.isNullOrEmpty(text)){
					holder.quote_text.setText(text);
					holder.quote_text.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * With clear true, both lists are emptied first, which gives a refresh. Otherwise the items
	 * are appended, as for paging. A null clear throws when it is unboxed.
	 */
	public void addInfoList(List<CUQuoteInfo> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}

		// An empty or null list still notifies, so that a clear with no new data empties the view.
		if (list == null || list.isEmpty()) {
			this.notifyDataSetChanged();
			return;
		}

		for (CUQuoteInfo quote : list) {
			// A quote is skipped if an equal object is already in the list or its id already is.
			// The two lists grow together, which keeps them aligned.
			if (!mList.contains(quote) && !mListKey.contains(quote.getId())) {
				mList.add(quote);
				mListKey.add(quote.getId());
			}
		}
		this.notifyDataSetChanged();
	}


	/**
	 * Caches the row's child views so that binding does no lookups.
	 */
	static class ListHolder {
		TextView quote_name;
		TextView quote_date;
		TextView quote_msg;
		TextView quote_quoteprice;
		TextView quote_price;
		TextView quote_praiserate;
		TextView quote_count;
		TextView quote_truename;
		TextView quote_truename_title;
		TextView quote_price_title;
		TextView quote_praiserate_title;
		TextView quote_count_title;
		TextView quote_text;
		ImageView quote_suc;
		ImageView quote_head;
		RelativeLayout imgbox;
		LinearLayout infobox;
		LinearLayout itembox;
	}

	private class RequestThread extends Thread { 
		String id;

		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
		}
	}

}
