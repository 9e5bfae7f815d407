/*
 * Passes user records to HttpData and writes address records to the local database for one
 * Context. The constructor reads the agent ID once through Tools. saveUser passes the user,
 * logocode and that ID to HttpData and turns the reply text into an HttpResult with Gson, throwing
 * when the reply is blank or parses to null. saveAddressInfo hands the record and phone number to
 * DbUtils on the calling thread.
 */
package com.alvilix.manggdj.service;

import android.content.Context;

import com.alvilix.manggdj.Tools;
import com.alvilix.manggdj.db.DbUtils;
import com.alvilix.manggdj.model.AddressInfo;
import com.alvilix.manggdj.model.HttpResult;
import com.alvilix.manggdj.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 业务逻辑类
 * 
 */

public class BizLogic {
	boolean isConnected = false;
	Context context;
	private String agentID = null;
	
	public BizLogic(Context context) {
		this.context = context;
		this.agentID = new Tools(this.context).getAgentId();
	}
	
	public boolean connect() throws Exception{	
		return isConnected;
	}
	
	private HttpResult getResult(String result) throws Exception{		
		if(result==null|| "".equals(result.trim()))
			throw new Exception("服务器没有返回数据");
		
		Type type = new TypeToken<HttpResult>() {}.getType();
		Gson gson = new Gson();		
		HttpResult httpResult = gson.fromJson(result, type);
		// Gson returns null for a body such as the JSON literal null, which passes the blank check
		// above.
		if(httpResult==null)
			throw new Exception("服务器返回数据的数据转为json时为空");		
		return httpResult;		
	}
	
	
	
	public HttpResult saveUser(UserInfo ui,String logocode) throws Exception{				
		HttpData hd = new HttpData(context);
		String result = hd.saveUserInfo(ui,logocode,this.agentID);
		return getResult(result);
	}
	
	public void saveAddressInfo(final AddressInfo ai,final String userTel) throws Exception{
		Runnable rs = new Runnable(){	  
		     public void run() {	    	  
		    	 try {
						DbUtils.insertAddressInfo(context, ai,userTel);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
		     }
		};
		// run() is called directly, so the insert happens on the calling thread; a failed insert
		// reaches the caller as a RuntimeException.
		rs.run();
	}
}
