/*
 * Models the alarm-linked server settings: the SMTP account fields sit on ServerConfig itself, and
 * any number of FTP and SMTP child entries can follow. The static fromXML parses into a new
 * instance whose constructor has already registered the element name and both implicit
 * collections.
 */
package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警联动服务器配置 (400 get, 420 set):
 * {@code <ServerConfig smtp_ServerIP=".." smtp_ServerPort=".." smtp_Username=".." smtp_Password=".." smtp_FromEmail="..">
 * <FTP ServerIP=".." ServerPort=".." Username=".." Password=".." FilePath=".."/>...
 * <SMTP ToEmail=".." CcEmail=".." Subject=".."/>...</ServerConfig>}.
 */
public class NetSDK_ServerConfig extends AbstractDataSerialBase {
	public String smtp_ServerIP;
	public String smtp_ServerPort;
	public String smtp_Username;
	public String smtp_Password;
	public String smtp_FromEmail;
	public List<CFTPConfig> FTPList = new ArrayList<CFTPConfig>();
	public List<CSMTPConfig> SMTPList = new ArrayList<CSMTPConfig>();

	public static class CFTPConfig {
		public String ServerIP;
		public String ServerPort;
		public String Username;
		public String Password;
		public String FilePath;
	}

	public static class CSMTPConfig {
		public String ToEmail;
		public String CcEmail;
		public String Subject;
	}

	public NetSDK_ServerConfig() {
		mXStream.alias("ServerConfig", NetSDK_ServerConfig.class);
		// With two implicit collections on the same class, FTP and SMTP children can appear side
		// by side under ServerConfig, and each is routed to its own list by its element name.
		mXStream.addImplicitCollection(NetSDK_ServerConfig.class, "FTPList", "FTP", CFTPConfig.class);
		mXStream.addImplicitCollection(NetSDK_ServerConfig.class, "SMTPList", "SMTP", CSMTPConfig.class);
	}

	public static Object fromXML(String xml) {
		return parse(new NetSDK_ServerConfig(), xml);
	}
}
