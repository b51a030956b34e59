/*
 * Collects the file paths of a by-file record search reply. Each FileInfo child of RESPONSE_PARAM
 * becomes one entry in m_file_info_list through an XStream implicit collection, with no wrapper
 * element.
 */
package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

/**
 * 录像文件列表: the 1021 reply to a SearchMode 0 (by files) request,
 * {@code <RESPONSE_PARAM SearchMode="0"><FileInfo FilePath=".."/>...</RESPONSE_PARAM>}.
 */
public class NetSDK_Record_File_List extends AbstractDataSerialBase {
	public List<FileInfo> m_file_info_list = new ArrayList<FileInfo>();

	public static class FileInfo {
		public String FilePath;
	}

	public NetSDK_Record_File_List() {
		mXStream.alias("RESPONSE_PARAM", NetSDK_Record_File_List.class);
		mXStream.addImplicitCollection(NetSDK_Record_File_List.class, "m_file_info_list", "FileInfo", FileInfo.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}
}
