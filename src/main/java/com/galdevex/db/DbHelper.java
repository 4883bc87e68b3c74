/*
 * Creates and migrates the app's local SQLite database through SQLiteOpenHelper at schema version
 * 4. A fresh install runs onCreate, which builds every table and seeds userInfo with one row. An
 * existing database at a lower version runs onUpgrade, which only adds the tables introduced since
 * that version. SQLiteOpenHelper calls these lazily on the first getReadableDatabase or
 * getWritableDatabase, not in the constructor.
 */
package com.galdevex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	
	private static String DataBaseName = "galdevex.db";		//数据库名称
	
	/**
	 * Raising this triggers onUpgrade on existing installs, so each bump needs a matching
	 * oldVersion branch there and the same DDL in onCreate, or fresh and upgraded databases
	 * diverge.
	 */
	private static final int version = 4;
	
	private Context _context;
	
	public DbHelper(Context context) {
		super(context, DataBaseName, null, version);
		_context = context;
	}

	/**
	 * Runs only when the database file does not yet exist, inside the transaction SQLiteOpenHelper
	 * opens, so a failing statement leaves no partial schema. The seeded userInfo row has empty
	 * strings, flag and Status 1, and userType and paymentInter 0.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//帐号表
		db.execSQL("create table userInfo (telPhone text,password text,name text,nickname text,tel text,qq text,email text,sex text,birthday text,registTime text,userId text,flag integer,Status integer,usrnameAccount text,userType integer,paymentInter integer)");
		//增加一条用户登录信息
		db.execSQL("insert into userInfo values ('','','','','','','','','','','',1,1,'',0,0)");
		
		//需求者地址信息表
		db.execSQL("create table userLocation (thisAddress text,thisLat text,thisLng text,state text,workAddress text,workLat text,workLng text,gravaterUrl text,rang text,isHaved text,serviceType text,tag text,workType varchar,summary text,startCityId id,endCityId id,smallCate text,serviceAreaType integer,serviceArea text,isBoss text)");
		
		//回答者用户信息表
		db.execSQL("create table userAmount(userAmount float,useAmount float,userIntegral float,useIntegral float,userLevelID integer,hasEarnest integer,earnestMoney float,IsTelValid integer,IsEmailValid integer,IsRName integer,addtime text,cardID text,cardImages text,UserCreditID text,showCityID text,showDate text,creditNum text,reputably float,isRecommend integer,memberServiceStart integer,spreadID text)");
		
		//用户帐号表
		db.execSQL("create table account(name text,password text,flag integer,remeber integer,passwordmd5 text)");
		//消息对象表
		db.execSQL("create table message(id integer,title text,time text,types integer,addUserID integer,addUser text,groupID integer ,toID integer ,orderID integer,content text,isdelete integer,flag integer)");   
		//聊天消息表
		db.execSQL("create table msgChat (msgType integer,msgFrom text,msgTo text,msgKey text,msgFormat integer,deviceType integer,msgContent text,fromWhere integer)");
		//聊天好友表
		db.execSQL("create table contact(id text,name text)");
		//历史记录表
		db.execSQL("create table history(id integer,img text,title text,address text,cate text,time text)");
		
		//新闻阅读记录表
		db.execSQL("create table newsReadInfo(class text,id integer)");
		
		//类别归属表
	    db.execSQL("create table classOther(id integer,pid integer,cid integer,name text,info text)");
	    //服务分类表
	    db.execSQL("create table classAll(id integer,pid integer,name text,info text)");
	   //价格信息
	    db.execSQL("create table classPrice(id integer,classID integer,ParentID integer,classIndex text,name text,standard text,unit text,requestPrice float,sendPrice float,warranty text,orderID integer)");
	}

	/**
	 * Runs when the stored version is below 4. The branches are cumulative, not exclusive: from
	 * version 1 all three run, creating newsReadInfo, userAmount and the three class tables, while
	 * from version 3 only the last runs. Existing tables are never altered here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A failing statement is caught and printed, and the remaining branches are skipped.
		// Because no exception leaves the method, SQLiteOpenHelper still records version 4.
		try
		{
		    //表更新1 更新message阅读状态表
			if(oldVersion < 2)
			{
				db.execSQL("create table newsReadInfo(class text,id integer)");	
		    }		
			
			//表更新1 更新回答者信息表
			if(oldVersion <= 2)
			{
				db.execSQL("create table userAmount(userAmount float,useAmount float,userIntegral float,useIntegral float,userLevelID integer," +
			               "hasEarnest integer,earnestMoney float,IsTelValid integer,IsEmailValid integer,IsRName integer," +
			               "addtime text,cardID text,cardImages text,UserCreditID text,showCityID text," +
			               "showDate text,creditNum text,reputably float,isRecommend integer," +
			               "memberServiceStart integer,spreadID text)");	
		    }	
			
			
			if(oldVersion < 4)
			{
				//升级成版本4时新增的表
							//类别归属表
				   db.execSQL("create table classOther(id integer,pid integer,cid integer,name text,info text)");
				    //服务分类表
				   db.execSQL("create table classAll(id integer,pid integer,name text,info text)");
				   //价格信息
				   db.execSQL("create table classPrice(id integer,classID integer,ParentID integer,classIndex text,name text,standard text,unit text,requestPrice float,sendPrice float,warranty text,orderID integer)");
			  
			} 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Defers to the base behaviour, which throws SQLiteException when the stored version is above
	 * 4, so opening a newer database fails.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

}
