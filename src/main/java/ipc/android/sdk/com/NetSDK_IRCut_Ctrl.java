package ipc.android.sdk.com;

/**
 * IRCUT 控制 (1046 body): {@code <REQUEST_PARAM IrcutCtrl="DayMode"/>} or "NightMode".
 */
public class NetSDK_IRCut_Ctrl {
	public String makeCtrlReqXml(String mode) {
		return "<REQUEST_PARAM IrcutCtrl=\"" + mode + "\"/>";
	}
}
