/*
 * Connection settings stored as a fastjson JSONObject under string keys. The transport type lives
 * under KEY_CONNECTION_TYPE, and ConnectionManager reads the other keys directly.
 */
package cc.talletro.ihome.wan.core;

import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

public class Configuration extends JSONObject{

	private static final long serialVersionUID = 1L;

	public Configuration(){}
	
	public Configuration(Properties properties) {
	}

	public String getConnectionType() {
		// Null when no type has been set, which makes ConnectionManager.createConnection throw.
		return getString("KEY_CONNECTION_TYPE");
	}

	public void setConnectionType(String connectionType) {
		put("KEY_CONNECTION_TYPE", connectionType);
	}
	
}
