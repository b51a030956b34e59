package ipc.android.sdk.com;

/**
 * 用户账号: {@code <Account UserName=".." Password=".."/>} inside {@link NetSDK_UserConfig}.
 */
public class NetSDK_UserAccount {
	public String UserName;
	public String Password;

	public String getUserName() {
		return UserName;
	}

	public String getPassword() {
		return Password;
	}
}
