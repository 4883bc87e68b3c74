/*
 * Binds order rows for an Android list. addInfoList merges incoming OrderModel lists into mList
 * and keeps a parallel list of ids so that no order is added twice. getView fills a recycled row
 * from one order, choosing its status image, labels and action buttons from the order's main
 * status, status, state, transport flag and promise date. Some buttons hand the item listener a
 * Bundle holding a numeric "type" and the order ID. Others start a RequestThread, which reads the
 * shared type field, posts a status change, stores the reply in dataInfo and signals the handler,
 * and the handler reports the outcome through the click listener.
 */
package com.galdevex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.bean.UserInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.ui.PhotosActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.ImagesHandler;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogConfirm;

import java.util.ArrayList;
import java.util.List;

public final class OrderAdapter extends MyAdapter {

	/**
	 * Scale factor from the caller. It sets the action button width here and the thumbnail size in
	 * getView.
	 */
	private float pxdp;

	/**
	 * Receives the empty message a RequestThread sends when its request ends, and reports the
	 * result on the thread that built the adapter.
	 */
	private Handler handler;

	/**
	 * Orders shown by the list, in row order; getCount and getItem read only this list.
	 */
	private ArrayList<OrderModel> mList = new ArrayList<OrderModel>();

	/**
	 * Ids of the orders in mList, kept in step with it by addInfoList so that duplicates can be
	 * rejected by id.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();

	private OnMyItemClickListeners itemListener;

	private OnMyClickListener clickListener;

	private BitmapManager bmpManager;

	private UserInfo userInfo;

	private android.view.View.OnLongClickListener longClickListener;

	/**
	 * Reply of the last request a RequestThread made. The handler reads it after the thread writes
	 * it, so it only means something once a message has arrived.
	 */
	private DataInfo dataInfo = new DataInfo();

	private boolean isMulChoice = false;

	/**
	 * Set to 1 when multiple choice is on and 0 when it is off. The row long-click handler
	 * forwards only when it is above zero.
	 */
	private int canCheckBox = 0;

	/**
	 * Width of each button-area cell, recomputed in the constructor from the screen width.
	 */
	private int btnWidth = 100;

	private int size;

	/**
	 * Action code shared by the click code, RequestThread.run and the handler. A click sets it to
	 * 1 or 4 before starting the thread, the thread picks its request by it, and the handler picks
	 * its success text by it.
	 */
	private int type;
	private int mScreenWidth;
	private int mScreenHeight;

	private TextView txtcount;

	public OrderAdapter(Activity context, float pxdp, OnMyClickListener clickListener, OnMyItemClickListeners itemListeners,
			int h, TextView txtcount, android.view.View.OnLongClickListener longClickListener, boolean isMulChoice) {
		// Both lists are cleared and the default image and user info are loaded once here. The
		// Handler is built on the calling thread, so its messages are handled on that thread's
		// looper.
		super(context);

		this.txtcount = txtcount;
		size = h / 8;

		this.isMulChoice = isMulChoice;
		canCheckBox = isMulChoice ? 1 : 0;
		this.pxdp = pxdp;
		// The default image handed to BitmapManager.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic));
		this.clickListener = clickListener;
		this.itemListener = itemListeners;
		this.longClickListener = longClickListener;
		mList.clear();
		mListKey.clear();

		if (MyApplication.outLog) {
			System.out.println("Application ::  Main--->getId:"
					+ Thread.currentThread().getId());
		}
		userInfo = DBOperation.getUserInfo(context);
		
		// 获取屏幕宽度
				DisplayMetrics metric = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(metric);
				mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
				mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
				// Each of the three button cells gets a third of the screen width, less a small
				// margin. For example, a 1080 px screen with pxdp 300 gives 360 - 9 = 351 px.
				btnWidth = mScreenWidth / 3 - (int)(3 * pxdp / 100);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (MyApplication.outLog) {
					System.out.println("Application :: Handler" + "--->getId:" + Thread.currentThread().getId());
				}
				// A reply state of 0 shows the message carried in dataInfo. Any other state shows
				// a success text.
				if (dataInfo.getState() == 0) {
					clickListener.onMyClick(dataInfo.getMessage());
				} else {
					// Types 1, 2 and 4 report a setting success; any other type reports a submit
					// success.
					switch (type) {
					case 1:
					case 2:
					case 4:
						clickListener.onMyClick(context.getResources().getString(R.string.set_success));
						break;
					default:
						clickListener.onMyClick(context.getResources().getString(R.string.submit_success));
					}
				}

			}
		};

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrderModel getItem(int position) {
		// An out-of-range position gives null instead of throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderModel item = getItem(position);
		// Views are looked up only when a row is inflated. Recycled rows reuse the holder stored
		// in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cuorder_item, null);
			ListHolder holder = new ListHolder();
			holder.order_infoBox = (LinearLayout) convertView.findViewById(R.id.order_infoBox);

			holder.imgbox = (RelativeLayout) convertView.findViewById(R.id.imgbox);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);

			holder.order_typem = (TextView) convertView.findViewById(R.id.order_typem);
			holder.order_hubName = (TextView) convertView.findViewById(R.id.order_hubName);
			holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
			holder.order_tmall = (TextView) convertView.findViewById(R.id.order_tmall);
			holder.order_title = (TextView) convertView.findViewById(R.id.order_title);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_name = (TextView) convertView.findViewById(R.id.order_name);
			holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
			holder.order_class = (TextView) convertView.findViewById(R.id.order_class);
			holder.order_btnA = (TextView) convertView.findViewById(R.id.order_btnA);
			holder.order_btnB = (TextView) convertView.findViewById(R.id.order_btnB);
			holder.order_btnC = (TextView) convertView.findViewById(R.id.order_btnC);
			holder.order_btnBStar = (TextView) convertView.findViewById(R.id.order_btnBStar);

			holder.has_sound = (ImageView) convertView.findViewById(R.id.has_sound);
			holder.has_video = (ImageView) convertView.findViewById(R.id.has_video);

			holder.order_img = (ImageView) convertView.findViewById(R.id.order_img);
			holder.split_btnB = (ImageView) convertView.findViewById(R.id.split_btnB);
			holder.split_btnC = (ImageView) convertView.findViewById(R.id.split_btnC);
			holder.status_img = (ImageView) convertView.findViewById(R.id.status_img);
			holder.status_box = (LinearLayout) convertView.findViewById(R.id.status_box);
			holder.btnB_box = (LinearLayout) convertView.findViewById(R.id.btnB_box);
			holder.imgbox = (RelativeLayout) convertView.findViewById(R.id.imgbox);
			holder.btnLayout = (LinearLayout) convertView.findViewById(R.id.btnLayout);
			convertView.setTag(holder);
		}
		final ListHolder holder = (ListHolder) convertView.getTag();

		// One params object gives the status cell, the middle button box and the right button the
		// same fixed width and the full row height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		
		holder.status_box.setLayoutParams(params);
		holder.btnB_box.setLayoutParams(params);
		holder.order_btnC.setLayoutParams(params);
		
		
		holder.order_typem.setText(item.getClassIDName());
		holder.order_class.setText(item.getOrderClassName());
		holder.order_status.setText(item.getHubtitle());
		holder.order_hubName.setText("编号：" + item.getOrderNo());
		

		if (item.getHasMedia() > 0) {
			holder.has_sound.setVisibility(View.VISIBLE);
		} else {
			holder.has_sound.setVisibility(View.GONE);
		}
		if (item.getHasVideo() > 0) {
			holder.has_video.setVisibility(View.VISIBLE);
		} else {
			holder.has_video.setVisibility(View.GONE);
		}
		
		String productNameString = item.getProductNames();
		String orderTitel = item.getProductSubNames();
		// The product sub-name is preferred as the title. The full product names are used when it
		// is null or empty.
		if (StringUnit.isNullOrEmpty(orderTitel)) {
			orderTitel = productNameString;
		}

		holder.order_title.setText(orderTitel);
		holder.order_name.setText("客户：" + item.getcName() + " | " + item.getcAddress());
		holder.order_tmall.setVisibility(android.view.View.GONE);

		

		// The result is a comma-separated image list. Only its first entry is shown as the
		// thumbnail, but a tap opens the whole list.
		String imageString = ImagesHandler.GetOrderShowImages(
				item.getProductLogo(),
				item.getProductImages(),
				item.getSearchValue(), 
				item.getShowImgs(), 
				item.getAttImages());

		// Final copy so the click listener below can capture it.
		final String newImages = imageString;

		if (!StringUnit.isNullOrEmpty(imageString)) {
			holder.imgbox.setVisibility(View.VISIBLE);
			
			String _logo = imageString.split(",")[0];

			// pxdp is cast to int before scaling. For example, pxdp 300 gives a 270 px square
			// thumbnail.
			int wh = (int) pxdp * 90 / 100;
			bmpManager.loadCutPic(context, StringUnit.imageThumbnaiGet(_logo), holder.order_img, wh, wh);

			if (!StringUnit.isEmpty(imageString)) {
				holder.order_img.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent picintent = new Intent();
						picintent.putExtra("urlArray", newImages.split(","));
						picintent.putExtra("index", 0);
						picintent.setClass(context, PhotosActivity.class);
						context.startActivity(picintent);
					}
				});
			}
		} else{
			holder.imgbox.setVisibility(View.GONE);
			
		}

		// The bid price is the default. A pending grab (status 2) replaces it below with the start
		// price.
		holder.order_price.setText("￥" + ConvertUnit.toString(item.getBizPrice()));

		int mstatus = item.getMainStatus();
		int statusStr = R.string.status00;
		int stateImg = R.drawable.statewait;
		int status = item.getStatus();
		int state = item.getState();
		int bossStatus = item.getAstatus();
		boolean hasTran = item.getHasTran() > 0;

		// Statuses not listed, such as 0, 1 or 9, keep the default waiting text and image.
		switch (status) {
		case 2:
			statusStr = R.string.status02;
			stateImg = R.drawable.state2;
			break;
		case 3:
			statusStr = R.string.status03;
			stateImg = R.drawable.state3;
			break;
		case 4:
			statusStr = R.string.status04;
			stateImg = R.drawable.state4;
			break;
		case 5:
			statusStr = R.string.status05;
			stateImg = R.drawable.state5;
			break;
		case 6:
			statusStr = R.string.status06;
			stateImg = R.drawable.state6;
			break;
		case 7:
			statusStr = R.string.status07;
			stateImg = R.drawable.state7;
			break;
		case 8:
			statusStr = R.string.status08;
			stateImg = R.drawable.state8;
			break;
		case 10:
			statusStr = R.string.status10;
			stateImg = R.drawable.state10;
		}

		holder.status_img.setImageResource(stateImg);
		holder.order_btnA.setText(context.getResources().getString(statusStr));
		// A recycled row may still show the previous order's buttons, star text, red colour and
		// click handlers, so all of them are reset before the status branches set their own.
		holder.order_state.setVisibility(View.GONE);
		holder.btnB_box.setVisibility(View.GONE);
		holder.order_btnC.setVisibility(View.GONE);
		holder.order_btnBStar.setVisibility(View.GONE);
		holder.btnB_box.setOnClickListener(null);
		holder.order_btnC.setOnClickListener(null);
		holder.order_btnB.setTextColor(context.getResources().getColor(R.color.text_normal));

		// Action buttons are set up only for main status 0 or 10. Other orders keep only the reset
		// state and the status label.
		if (mstatus == 0 || mstatus == 10) {
			// A grab the owner has not yet set (bossStatus 0) needs two confirm dialogs before the
			// request with type 1 is sent.
			if (status == 2 && bossStatus == 0) {
				holder.btnB_box.setVisibility(View.VISIBLE);
				holder.order_price.setText("￥" + ConvertUnit.toString(item.getStartPrice()));
				holder.order_btnB.setTextColor(context.getResources().getColor(R.color.red_make));
				holder.order_btnB.setText("确认抢单");
				holder.btnB_box.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Set before the dialogs so the thread and the handler see action 1 when
						// the request runs.
						type = 1;
						new MyDialogConfirm(context, "确认接单",
								"用户已采纳您的报价，请核实信息并再次确认接单！",
								new OnMyMultiClickListener() {

									@Override
									public void onMySureClick(Bundle bundle) {
										new MyDialogConfirm(context, "预约提醒",
												"注意：请您及时与消费者联系并录入预约信息，如2小时内未与消费者联系预约，系统将自动取消！",
												new OnMyMultiClickListener() {

													@Override
													public void onMySureClick(Bundle bundle) {

														new RequestThread(item.getId(), item.getOrderID()).start();

													}

													@Override
													public void onMyCancelClick() {

													}
												}).show();

									}

									@Override
									public void onMyCancelClick() {

									}
								}).show();

					}
				});

			} else if (status == 3) {
				// In status 3 the button only shows the next step, with the text depending on
				// transport, and takes no clicks.
				holder.btnB_box.setVisibility(View.VISIBLE);
				if (hasTran) {
					holder.order_btnB.setText("确认收货");
				} else {
					holder.order_btnB.setText("开始服务");
				}
				holder.btnB_box.setOnClickListener(null);
			} else if (status == 4 || status == 5) {
				// With transport, state 0 or 1 relabels the status cell as not shipped or not
				// arrived. Only state 2 makes receipt confirmable.
				if (hasTran) {
					if (state == 0 || state == 1) {
						if (state == 0) {
							holder.order_btnA.setText("未发货");
						} else if (state == 1) {
							holder.order_btnA.setText("未到货");
						}

					}
					if (state == 2) {
						holder.btnB_box.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources().getColor(R.color.red_make));
						holder.order_btnB.setText("确认收货");
						holder.btnB_box.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Bundle bundle = new Bundle();
								// Type 6 asks the item listener to confirm receipt of this order.
								bundle.putInt("type", 6);
								bundle.putInt("orderID", item.getOrderID());
								itemListener.onMyItemClick(position, bundle);

							}
						});
					} else {
						// Status 5 acceptance is clickable only once a promise date exists.
						// Without one the button shows in the normal colour and does nothing.
						if (status == 5) {
							if (StringUnit.isNullOrEmpty(item.getPromiseDate())) {
								holder.btnB_box.setVisibility(View.VISIBLE);
								holder.order_btnB.setText("服务验收");
								holder.btnB_box.setOnClickListener(null);
							} else {
								holder.btnB_box.setVisibility(View.VISIBLE);
								holder.order_btnB.setTextColor(context.getResources().getColor(R.color.red_make));
								holder.order_btnB.setText("服务验收");
								holder.btnB_box.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putInt("type", 5);
										bundle.putInt("orderID", item.getOrderID());
										itemListener.onMyItemClick(position, bundle);
									}
								});
							}
						} else {
							// Status 4 with transport and a state other than 2 shows confirm
							// receipt in the normal colour, and it cannot be clicked.
							holder.btnB_box.setVisibility(View.VISIBLE);
							holder.order_btnB.setTextColor(context.getResources().getColor(R.color.text_normal));
							holder.order_btnB.setText("确认收货");
							holder.btnB_box.setOnClickListener(null);

						}
					}
				} else {
					// Without transport, starting service (status 4) is enabled only after an
					// appointment is set, meaning the promise date is not empty.
					if (status == 4) {
						if (StringUnit.isNullOrEmpty(item.getPromiseDate())) {
							holder.btnB_box.setVisibility(View.VISIBLE);
							holder.order_btnB.setTextColor(context.getResources().getColor(R.color.text_normal));
							holder.order_btnB.setText("开始服务");
							
							holder.btnB_box.setOnClickListener(null);
						} else {
							holder.btnB_box.setVisibility(View.VISIBLE);
							holder.order_btnB.setText("开始服务");
							holder.order_btnB.setTextColor(context.getResources().getColor(R.color.red_make));

							holder.btnB_box.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Action 4 makes the thread send "setservice" and the handler
									// report a setting success.
									type = 4;
									new MyDialogConfirm(context, "开始服务", "确认在客户家准备开始服务！", new OnMyMultiClickListener() {

										@Override
										public void onMySureClick(Bundle bundle) {

											new RequestThread(item.getId(), item.getOrderID()).start();

										}

										@Override
										public void onMyCancelClick() {

										}
									}).show();

								}
							});
						}
					} else if (status == 5) {
						if (StringUnit.isNullOrEmpty(item.getPromiseDate())) {
							holder.btnB_box.setVisibility(View.VISIBLE);
							holder.order_btnB.setTextColor(context.getResources().getColor(R.color.text_normal));
							holder.order_btnB.setText("服务验收");
							holder.btnB_box.setOnClickListener(null);
						} else {
							holder.btnB_box.setVisibility(View.VISIBLE);
							holder.order_btnB.setTextColor(context.getResources().getColor(R.color.red_make));
							holder.order_btnB.setText("服务验收");
							holder.btnB_box.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putInt("type", 5);
									bundle.putInt("orderID", item.getOrderID());
									itemListener.onMyItemClick(position, bundle);
								}
							});
						}
					}
				}
			} else if (status == 6 || status == 7) {
				holder.btnB_box.setVisibility(View.VISIBLE);
				// Statuses 6 and 7 show the middle box with no text.
				holder.order_btnB.setText("");

			} else if (status == 8 || status == 10) {
				holder.order_btnB.setTextColor(context.getResources().getColor(R.color.green));
				String star = "";
				// The number of stars equals an evaluation from 1 to 5. Any other value leaves the
				// star text empty.
				switch (item.getCommentEval()) {
				case 1:
					star = "★";
					break;
				case 2:
					star = "★★";
					break;
				case 3:
					star = "★★★";
					break;
				case 4:
					star = "★★★★";
					break;
				case 5:
					star = "★★★★★";
					break;
				}

				holder.btnB_box.setVisibility(View.VISIBLE);
				holder.order_btnB.setText("评价");
				holder.order_btnBStar.setText(star);
				holder.order_btnBStar.setVisibility(View.VISIBLE);
			}
			// The right button lets statuses 4 and 5 book or rebook the customer, sent as type 11.
			// It shows the booked date in green, or a red prompt when none is set.
			if (status == 4 || status == 5) {
				holder.order_btnC.setVisibility(View.VISIBLE);
				if (StringUnit.isNullOrEmpty(item.getPromiseDate())) {
					holder.order_btnC.setText("预约客户");
					holder.order_btnC.setTextColor(context.getResources().getColor(R.color.red_make));
				} else {
					holder.order_btnC.setText(DateUnit.toString(item.getPromiseDate(), DateUnit.SmallForMat));
					holder.order_btnC.setTextColor(context.getResources().getColor(R.color.green));
				}
				holder.order_btnC.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 11);
						bundle.putInt("orderID", item.getOrderID());
						itemListener.onMyItemClick(position, bundle);
					}
				});
			} else if (status >= 7) {
				holder.order_btnC.setVisibility(View.VISIBLE);
				holder.order_btnC.setTextColor(context.getResources().getColor(R.color.green));
				holder.order_btnC.setText(DateUnit.toString(item.getOverDate(), DateUnit.SmallForMat));
				holder.order_btnC.setOnClickListener(null);
			}
		}


		// A new listener is set on every bind, replacing the one a recycled row held. The same
		// listener covers the whole row and the info box.
		longClickListener lcl = new longClickListener();
		convertView.setOnLongClickListener(lcl);
		holder.order_infoBox.setOnLongClickListener(lcl);
		holder.order_infoBox.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateil(item);
			}
		});

		return convertView;
	}

	// 跳转订单详情
	private void showDateil(OrderModel item) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 7);
		bundle.putInt("orderID", item.getOrderID());
		itemListener.onMyItemClick(item.getOrderID(), bundle);
	}

	/**
	 * @param list
	 *            添加列表
	 * @param clear
	 *            true 清空以前列表
	 */
	@SuppressLint("SimpleDateFormat")
	public void addInfoList(final List<OrderModel> list, Boolean clear) {
		// clear is unboxed here, so it must not be null.
		if (clear) {
			mList.clear();
			mListKey.clear();
		}

		if (list != null && !list.isEmpty()) {
			for (OrderModel order : list) {
				// An order is skipped if it equals one already held or if its id is already
				// listed. For example, a new object with an existing id is not added.
				if (!mList.contains(order) && !mListKey.contains(order.getId())) {
					mList.add(order);
					mListKey.add(order.getId());
				}
			}
			// The list is refreshed even when nothing was added, so a clear with an empty list
			// still empties the view.
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the row's child views so getView can skip findViewById on recycled rows.
	 */
	static class ListHolder {
		LinearLayout order_infoBox;

		CheckBox check;
		TextView order_typem;
		TextView order_hubName;
		TextView order_status;
		TextView order_tmall;
		TextView order_title;
		TextView order_price;
		TextView order_name;
		TextView order_state;
		TextView order_class;
		TextView order_btnA;
		TextView order_btnB;
		TextView order_btnC;
		TextView order_btnBStar;
		ImageView has_sound;
		ImageView has_video;
		ImageView order_img;
		ImageView split_btnB;
		ImageView split_btnC;
		ImageView status_img;
		LinearLayout status_box;
		LinearLayout btnB_box;
		LinearLayout btnLayout;
		RelativeLayout imgbox;

	}

	/**
	 * 长按：可勾选时交给外部长按监听处理
	 */
	private class longClickListener implements android.view.View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// With check boxes enabled, the outer listener gets the event and false leaves it
			// unconsumed. Otherwise true consumes it and nothing else is done.
			if (canCheckBox > 0) {
				longClickListener.onLongClick(v);
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * aid is the item's own id and orderID the order ID, sent as "aid" and "id".
	 */
	private class RequestThread extends Thread {
		String[] values;

		int aid;
		int orderID;

		public RequestThread(int aid, int orderid) {
			this.aid = aid;
			this.orderID = orderid;
		}

		public RequestThread(int aid, int orderid, String[] values) {
			this.aid = aid;
			this.orderID = orderid;
			this.values = values;
		}

		/**
		 * The request is chosen by the adapter's type field at run time, not by anything stored in
		 * the thread. A type other than 1, 2 or 4 sends nothing, and the handler then reads
		 * whatever dataInfo already holds.
		 */
		public void run() {

			switch (type) {
			case 1:// 确认报价-服务商 Id=订单ID type=confirmquote aid=报价ID
				// Parameters alternate name and value. For example, order 57 with aid 12 gives
				// {"id","57","type","confirmquote","aid","12"}.
				String[] arrValues = { "id", "" + orderID, "type", "confirmquote", "aid", "" + aid };
				dataInfo = RequestUrl.common(context, RequestUrl.headHssOrder, "MasterSetOrderStatus",
						arrValues, 0);
				break;
			case 2:// 上报发货-服务商
				String[] arrValues2 = { "id", "" + orderID, "type", "ship", "aid", "" + aid };
				dataInfo = RequestUrl.common(context, RequestUrl.headHssOrder, "MasterSetOrderStatus",
						arrValues2, 0);
				break;
			case 4:// 上报服务开始-服务商
				String[] arrValues4 = { "id", "" + orderID, "type", "setservice", "aid", "" + aid };
				dataInfo = RequestUrl.common(context, RequestUrl.headHssOrder, "MasterSetOrderStatus",
						arrValues4, 0);
				break;
			}

			// The state is also sent as the message code, but the handler reads dataInfo itself
			// rather than the message.
			handler.sendEmptyMessage(dataInfo.getState());

		}
	}

}
