/*
 * Serialises requests to a Handler through a single busy marker. When idle, NetWorkStack records
 * the request type as busy and posts a Bundle of type and info. When busy, it starts a thread that
 * sleeps 200 ms and calls NetWorkStack again, repeating until the owner calls NetWorkStackUpState
 * with the idle value. A request whose type equals the idle value is dropped.
 */
package com.galdevex.unit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CustomStack {
	
	/**
	 * Idle marker. currType equal to it means free, and a cType equal to it is ignored.
	 */
	private  int FreeTime = -1;
	
	/**
	 * Starts idle: the field's -1, or the two-argument constructor's Freetime.
	 */
	private int currType = FreeTime;
	
	private Handler customhandler;
	
	public CustomStack(Handler handler){
		this.customhandler = handler;
	}
	
	public CustomStack(Handler handler,int Freetime){
		this.FreeTime = Freetime;
		this.currType = Freetime;
		this.customhandler = handler;
	}
	/**
	 * Either posts now and marks the stack busy with cType, or hands the request to a retry
	 * thread. Int and String overloads differ only in the Bundle's info type and msg.what.
	 */
	public void NetWorkStack(int cType,int info){
		if(cType!=FreeTime){
			if(currType!=FreeTime){
			new StackThread(cType,info).start();
			}else{
				currType = cType;
				Bundle bundle = new Bundle();
				bundle.putInt("cType", cType);
				bundle.putInt("info", info);
				Message msg = Message.obtain();
				// what 0 tells the handler that info is an int; the String overload sends 1.
				msg.what = 0;
				msg.obj = bundle;
				customhandler.sendMessage(msg);
			}
		}
	}
	
	public void NetWorkStack(int cType,String info){
		if(cType!=FreeTime){
			if(currType!=FreeTime){
			new StackThread(cType,info).start();
			}else{
				currType = cType;
				Bundle bundle = new Bundle();
				bundle.putInt("cType", currType);
				bundle.putString("info", info);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = bundle;
				customhandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The handler side must pass FreeTime here when finished, or pending retry threads keep
	 * sleeping and re-queuing.
	 */
	public void NetWorkStackUpState(int currType){
		this.currType = currType;
	}

	private class StackThread extends Thread {
		private int cType;
		private int info=-1;
		private String msg="";

		public StackThread(int cType, int info) {
			this.cType = cType;
			this.info = info;
		}
		
		public StackThread(int cType, String info) {
			this.cType = cType;
			this.msg = info;
			
		}

		@Override
		public void run() {
			try {
				LogFile.logPrint("CustomStack Run:"+cType+"_"+msg+"_"+info);
				// After the pause the outer NetWorkStack either posts or starts a fresh
				// StackThread, so each wait costs one thread.
				Thread.sleep(200);
				// info stays at its -1 default only in threads built from a String, so this picks
				// which overload to retry.
				if (info!=-1) {
					NetWorkStack(cType,info);
				} else {
					NetWorkStack(cType,msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
}
