package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户配置 of a searched camera ({@link NetSDK_IPC_ENTRY#getUserCfg()}): its accounts.
 */
public class NetSDK_UserConfig {
	public List<NetSDK_UserAccount> Accounts = new ArrayList<NetSDK_UserAccount>();

	public int getCount() {
		return Accounts.size();
	}

	public NetSDK_UserAccount[] getAccounts() {
		return Accounts.toArray(new NetSDK_UserAccount[0]);
	}
}
