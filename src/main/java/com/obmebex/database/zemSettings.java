/*
 * Reads server and account settings from the private preferences file "zem". Any key not yet
 * written falls back to its string resource, so a value put into preferences, as the tests do,
 * overrides the build default. The balance is the only value written here, and it has no resource
 * default.
 */
package com.obmebex.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmebex.R;

// Settings of the zem server and the account; defaults come from res/values.
public class zemSettings {

	private final Context context;
	private final SharedPreferences prefs;

	public zemSettings(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("zem", Context.MODE_PRIVATE);
	}

	private String get(String key, int defaultId) {
		return prefs.getString(key, context.getString(defaultId));
	}

	public String getZemIp() {
		return get("zem_ip", R.string.zem_ip);
	}

	public int getZemPort() {
		// Throws NumberFormatException if the stored or default text is not an integer.
		return Integer.parseInt(get("zem_port", R.string.zem_port));
	}

	public int getSipPort() {
		return Integer.parseInt(get("sip_port", R.string.sip_port));
	}

	public String getZemBalanceLink() {
		return get("zem_balance_link", R.string.zem_balance_link);
	}

	public String getOperatorCode() {
		return get("operator_code", R.string.operator_code);
	}

	public String getUser() {
		return get("user", R.string.user);
	}

	public String getPassword() {
		return get("password", R.string.password);
	}

	public String getEncryptionKey() {
		return get("encryption_key", R.string.encryption_key);
	}

	public String getBalance() {
		return prefs.getString("sbb", "");
	}

	public void setBalance(String balance) {
		prefs.edit().putString("sbb", balance).commit();
	}
}
