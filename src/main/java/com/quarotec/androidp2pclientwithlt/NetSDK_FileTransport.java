/*
 * Builds the messages used to send a file in pieces. First comes one XML request that announces
 * the file. Then come data packets, each made of an XML header followed by a chunk of the file's
 * bytes. The integer constants are the file type codes placed in the request.
 */
package com.quarotec.androidp2pclientwithlt;

import java.io.File;

public class NetSDK_FileTransport {
	public static int UPLOAD_FIRMWARE_FILE_TYPE = 1;
	/**
	 * Has no initializer, so its value is 0.
	 */
	public static int UPLOAD_CONFIG_FILE_TYPE;

	public static int UPLOAD_OEM_APP_FILE_TYPE = 97;//升级oem apk
	public static int UPLOAD_OEM_CFG_FILE_TYPE = 98;//升级oem xml
	public static int UPLOAD_OEM_MP3_FILE_TYPE = 99;//升级oem mp3声音文件
	public static int UPLOAD_OEM_LOGO_FILE_TYPE = 100;//升级oem logo文件

    public static int UPLOAD_CERTIFICATION_FILE_TYPE = 101;//升级资格认证文件
    public static int UPLOAD_KEY_FILE_TYPE = 102;//升级key文件

	public static String getStartSendXmlBody(int file_type, String file_path) {
		
		// Returns null for a missing path or a directory. Otherwise the request lists the type,
		// the path and the current length, for example FileLength="2048" for a 2048-byte file.
		File file = new File(file_path);
	
		if (!file.exists() || !file.isFile()) {
			return  null;
		}
		
		return  "<REQUEST_PARAM\n" + 
		   "FileType=\"" + file_type +"\"\n" +
		   "FilePath= \"" + file_path+"\"\n" +
		   "FileLength=\"" + file.length() +"\"\n" + 
		   "/>\n";
	}

    /**
     * 组织发送的文件数据
     */
	public static byte[] getSendDataXml(long start_pos, byte[] data_ptr, int data_len) {
	
		
		
		String header = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n" + 
			"<XML_TOPSEE>\n" + 
			"<MESSAGE_HEADER\n" + 
			"				Msg_type=\"MEDIA_DATA_MESSAGE\" \n" + 
			"Msg_code=\"1\"\n" + 
			"Msg_flag=\"0\"\n" + 
			"/>\n" + 
			"				<MESSAGE_BODY>\n" + 
			"<POS\n" + 
			"StartPos=\"" + start_pos +"\"\n" + 
			" DataLen=\"" + data_len + "\"\n" + 
			"/>\n" + 
			"</MESSAGE_BODY>\n" + 
			"</XML_TOPSEE>";
		
		// Packet layout is the header bytes, then four zero bytes, then data_len bytes of data. A
		// 200-character header with 1024 data bytes gives 1228 bytes, and the data starts at
		// offset 204.
		byte[] new_data = new byte[4 + header.length() + data_len];	
		
		
		// The header is ASCII, so its length in characters equals its length in bytes.
		System.arraycopy(header.getBytes(), 0, new_data, 0, header.length());
		
		// data_ptr must hold at least data_len bytes, or arraycopy throws.
		System.arraycopy(data_ptr, 0, new_data, 4+header.length(), data_len);
		
		return  new_data;
	}
}
