/*
 * Builds the three kinds of recording-search request XML: by files, by per-minute distribution
 * over one day, and by dates. fromXML parses the matching response. It reads SearchMode from the
 * root and fills only that mode's list: records decoded from the Distribute string, RecDate
 * entries from DATE elements, or file entries delegated to NetSDK_Record_File_List. The request
 * builders return an empty string if generation fails, while fromXML always returns an object,
 * empty on failure.
 */
package ipc.android.sdk.com;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 录像列表结构
 *
 */
public class NetSDK_RecordList extends AbstractDataSerialBase implements Cloneable {
	public static final int SEARCH_MODE_BY_FILES = 0;//查询方式：按文件查询
	public static final int SEARCH_MODE_REC_DISTRIBUTE = 1;//查询方式：按录像分布查询
	public static final int SEARCH_MODE_REC_DATE = 10;//查询方式：按日期查询

	/**
	 * Stays at this default when fromXML cannot parse the response at all. A readable response
	 * with a missing or non-numeric SearchMode switches it to by-files.
	 */
	public int searchMode = SEARCH_MODE_REC_DISTRIBUTE;//指定查询方式

	//录像记录
	public static class Record {
		public static final int RECORD_TYPE_ALARM = 0;//报警录像
		public static final int RECORD_TYPE_SCHEDULE = 1;//计划录像

       public int recType;//录像类型
       /**
        * endMinute is exclusive as filled by fromXML: a record covers minutes startMinute through
        * endMinute - 1.
        */
       public int startMinute;//开始分钟，即表示一天内从哪一分钟开始录像
       public int endMinute;//结束分钟，即表示一天内到哪一分钟录像结束
	}

	//日期记录
	public static class RecDate {
		/**
		 * 日期对应的UTC秒数
		 */
		public long UtcTime;
		/**
		 * UTC时间对应的日期字符串
		 */
		public String DateStr;
	}

	//录像记录列表
	private List<Record> mRecordList = new ArrayList<Record>();
	//日期列表
	private List<RecDate> mDateList = new ArrayList<RecDate>();
	//录像文件列表
	private NetSDK_Record_File_List mFiles = new NetSDK_Record_File_List();

	//获取录像记录列表
	public List<Record> getRecordList(){
		// Returns the internal list itself, so callers see, and can change, the parsed records
		// directly.
		return mRecordList;
	}

	//获取日期列表
	public List<RecDate> getDateList(){
		return mDateList;
	}

	//获取录像文件列表
	public List<NetSDK_Record_File_List.FileInfo> getRecordFileList() {
		return mFiles.m_file_info_list;
	}

	//生成查询xml字符串
	public String makeFilesReqXml(String startTime, String endTime) {
		// The time strings are passed through unchanged. The other attributes are fixed: all
		// record modes, video only, no size limits (-1) and page 0.
		String xml = "";

		try {

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			// make xml tree
			Element root_param = doc.createElement("REQUEST_PARAM");
			doc.appendChild(root_param);

			root_param.setAttribute("SearchMode", String.valueOf(SEARCH_MODE_BY_FILES));

			root_param.setAttribute("RecordMode", "ALL");

			root_param.setAttribute("StartTime",startTime);

			root_param.setAttribute("EndTime", endTime);

			root_param.setAttribute("MediaType", "VIDEO");

			root_param.setAttribute("MinSize", "-1");

			root_param.setAttribute("MaxSize", "-1");

			root_param.setAttribute("Page", "0");

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING,"gb2312");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);

			transformer.transform(new DOMSource(doc), new StreamResult(pw));
			xml = writer.toString();

		}catch (Exception e) {
			e.printStackTrace();
		}

		return xml;
	}

	//生成查询xml字符串
	public String makeDistributeReqXml(long Time, Locale locale) {
		// Time is milliseconds since the epoch, as Date takes it. The request spans the whole
		// calendar day containing that instant, from 00:00:00 to 23:59:59.
		String xml = "";

		try {

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			// make xml tree
			Element root_param = doc.createElement("REQUEST_PARAM");
			doc.appendChild(root_param);

        Calendar c=Calendar.getInstance(locale);
        Date date = new Date(Time);
        c.setTime(date);
        // The formatter uses the default time zone, so the chosen day follows the device setting.
        // The Calendar built from the locale only holds the same instant.
        SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMdd");

			String startTime = dformat.format(c.getTime());
			startTime += " 00:00:00";
			String endTime = dformat.format(c.getTime());
			endTime += " 23:59:59";

			root_param.setAttribute("SearchMode", String.valueOf(SEARCH_MODE_REC_DISTRIBUTE));

			root_param.setAttribute("RecordMode", "ALL");

			root_param.setAttribute("StartTime", startTime);

			root_param.setAttribute("EndTime", endTime);

			root_param.setAttribute("MediaType", "VIDEO");

			root_param.setAttribute("MinSize", "-1");

			root_param.setAttribute("MaxSize", "-1");

			root_param.setAttribute("Page", "0");

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING,"gb2312");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);

			transformer.transform(new DOMSource(doc), new StreamResult(pw));
			xml = writer.toString();

		}catch (Exception e) {
			e.printStackTrace();
		}

		return xml;
	}

	/**
	 * Date mode sends no time range, only the fixed filter attributes.
	 */
	public String makeDateReqXml() {
		String xml = "";

		try {

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			// make xml tree
			Element root_param = doc.createElement("REQUEST_PARAM");
			doc.appendChild(root_param);

			root_param.setAttribute("SearchMode", String.valueOf(SEARCH_MODE_REC_DATE));

			root_param.setAttribute("RecordMode", "ALL");

			root_param.setAttribute("MediaType", "VIDEO");

			root_param.setAttribute("MinSize", "-1");

			root_param.setAttribute("MaxSize", "-1");

			root_param.setAttribute("Page", "0");

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING,"gb2312");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);

			transformer.transform(new DOMSource(doc), new StreamResult(pw));
			xml = writer.toString();

		}catch(Exception e) {
			e.printStackTrace();
		}

		return xml;
	}

	//解析返回信息
	public static NetSDK_RecordList fromXML(String xml) {
		// The list is created before parsing, so an object is returned even for unreadable XML. It
		// then holds the default searchMode and empty lists.
		NetSDK_RecordList list = new NetSDK_RecordList();
		try{

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			  .parse(new ByteArrayInputStream(xml.getBytes()));

			Element response = doc.getDocumentElement();

			try{
				list.searchMode = Integer.parseInt(response.getAttribute("SearchMode"));
			} catch (Exception e) {
				list.searchMode = SEARCH_MODE_BY_FILES;
			}

			if (list.searchMode == NetSDK_RecordList.SEARCH_MODE_REC_DISTRIBUTE) {
				// 按录像分布查询
				Element e = (Element)response.getElementsByTagName("RECORD_DISTRIBUTE").item(0);
				String distribute = e.getAttribute("Distribute");
				Log.d("TAG", "get distribute:"+distribute);

				list.getRecordList().clear();
				// Each run of equal characters becomes one record: 'C' runs give none, 'B' runs
				// give alarm records and any other character gives scheduled ones. The appended
				// 'E' differs from every state seen so far, so the last run closes inside the
				// loop. Example: "CCBBAAC" becomes "CCBBAACE". At i=4 the B run closes as alarm
				// 2..4, at i=6 the A run closes as schedule 4..6, and the C runs produce nothing.
				distribute += "E";
				char state = 'C';
				int last_pos = 0;

				for(int i = 0; i < distribute.length(); i++) {
					char s = distribute.charAt(i);
					if(s != state) {

						Log.d("TAG", "record change");

						if(state != 'C') {
							Record rec = new Record();
							rec.recType = state == 'B' ? NetSDK_RecordList.Record.RECORD_TYPE_ALARM :
								NetSDK_RecordList.Record.RECORD_TYPE_SCHEDULE;
							rec.startMinute = last_pos;
							rec.endMinute = i;
							list.getRecordList().add(rec);
						}

						last_pos = i;
						state = s;
					}
				}

			}else if(list.searchMode == NetSDK_RecordList.SEARCH_MODE_REC_DATE){
				// get date from xml
				NodeList e = response.getElementsByTagName("DATE");
				for(int i = 0; i < e.getLength(); i++) {
					Element dateElem = (Element)e.item(i);
					String utcTime = dateElem.getAttribute("UtcTime");
					String dateStr = dateElem.getAttribute("DateStr");

					RecDate date = new RecDate();
					try {
						// An entry whose UtcTime is not a number is skipped rather than added with
						// a zero time.
						date.UtcTime = Long.parseLong(utcTime);
					}catch(Exception ex) { ex.printStackTrace(); continue; }

					date.DateStr = dateStr;

					list.getDateList().add(date);
				}
        }else if(list.searchMode == NetSDK_RecordList.SEARCH_MODE_BY_FILES) {
					// The whole response text goes to the file-list parser, and its result
					// replaces mFiles. Any other SearchMode value leaves all lists empty.
					list.mFiles = (NetSDK_Record_File_List) list.mFiles.fromXML(xml);
				}

		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
}
