/*
 * Reads the agent id from resources, and the server ip and port from preference file jj_dj. A
 * saved value overrides the resource default, and the file is opened once per Tools object.
 */
package com.alvilix.manggdj;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 渠道号与服务器设置(偏好文件jj_dj中的ip、port, 默认值在res/values/config.xml)
 */
public class Tools {
	private Context context;
	private SharedPreferences sp;

	public Tools(Context context) {
		this.context = context;
		this.sp = context.getSharedPreferences("jj_dj", Context.MODE_PRIVATE);
	}

	public String getAgentId() {
		return context.getString(R.string.agent_id);
	}

	public String getIP() {
		return sp.getString("ip", context.getString(R.string.server_ip));
	}

	public String getPort() {
		return sp.getString("port", context.getString(R.string.server_port));
	}
}
