/*
 * Converts the person-detection alarm settings between XML and public fields. The static fromXML
 * builds a new instance from the root's attributes and from its EnableTimeList, Polygon and
 * AlarmAction children. toXMLString writes the same fields back under a VideoPD root. The nested
 * Point, Workday and AudioPlayAction types hold the repeated and nested parts. Values stay
 * strings, except the four alarm-action flags, which are read as "not equal to 0" and written as
 * "1" or "0".
 */
package ipc.android.sdk.com;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 人形侦测控制信息数据结构
 */
public class NetSDK_PersonDetectAlarm extends AbstractDataSerialBase implements Cloneable{
	public String EnableDay;//白天是否允许报警
	public String EnableNight;//夜晚是否允许报警
	//灵敏度
	public String Sensitivity;
	public String Threshold;

	public String xPos, yPos;
	public String width, height;

	/**
	 * Vertices are kept in document order. toXMLString writes them in list order and derives
	 * PointCnt from the list size, so the count always matches the points.
	 */
	public List<Point> mPolygonPoints = new ArrayList<Point>();

	/**
	 * Holds one entry per element child of EnableTimeList, each with its own list of time spans.
	 */
	public List<Workday> mWorkdays = new ArrayList<Workday>();

	/**
	 * Returns null when the text cannot be parsed, including a null argument, because those
	 * failures reach the outer catch. The polygon and alarm-action sections sit in their own try
	 * blocks, so a failure there keeps what was already read.
	 */
	public static Object fromXML(String xml) {
		try {

			// xml.getBytes() uses the platform default charset, so the bytes handed to the parser
			// depend on the device setting.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			  .parse(new ByteArrayInputStream(xml.getBytes()));

			NetSDK_PersonDetectAlarm info = new NetSDK_PersonDetectAlarm();

			Element root = doc.getDocumentElement();

			// A missing attribute yields an empty string rather than null, as DOM getAttribute
			// does, so these root fields are non-null after a successful parse.
			info.EnableDay = root.getAttribute("EnableDay");
			info.EnableNight = root.getAttribute("EnableNight");

			info.Threshold = root.getAttribute("Threshold");
			info.Sensitivity = root.getAttribute("Sensitivity");

			info.xPos = root.getAttribute("xPos");
			info.yPos = root.getAttribute("yPos");

			info.width = root.getAttribute("width");
			info.height = root.getAttribute("height");

			// find Workday
			NodeList workdays_nodes = root.getElementsByTagName("EnableTimeList");
			// getElementsByTagName searches all descendants, so the first EnableTimeList at any
			// depth is used and any later ones are ignored.
			Node detect_time_list = workdays_nodes.item(0); // EnableTimeList
			if (detect_time_list != null) {
				// Every element child becomes a Workday whatever its tag name. Text nodes, such as
				// whitespace between tags, fail the type check and are skipped.
				for (Node n = detect_time_list.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
						Workday workday = new Workday();
						workday.Day = ((Element)n).getAttribute("Day");
						NodeList timespans = n.getChildNodes();
						for (int i = 0; i < timespans.getLength(); i++) {
							Node s = timespans.item(i);

							if (s.getNodeType() == Node.ELEMENT_NODE) {
								Workday.TimeSpan span = new Workday.TimeSpan();
								span.StartTime = ((Element)s).getAttribute("StartTime");
								span.EndTime = ((Element)s).getAttribute("EndTime");

								workday.mTimespans.add(span);
							}
						}
						info.mWorkdays.add(workday);
					}
				}
			}

			try{
				// get polygon points
				NodeList polygon = root.getElementsByTagName("Polygon");
				Node polygon_points_node = polygon.item(0);
				if (polygon_points_node != null) {

					// As with workdays, each element child counts as a point regardless of its
					// name. The PointCnt attribute written by toXMLString is not read back.
					for (Node n = polygon_points_node.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
							Point p = new Point();
							p.x = ((Element)n).getAttribute("x");
							p.y = ((Element)n).getAttribute("y");
							info.mPolygonPoints.add(p);
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}


			try {
				// get alarm action
				NodeList alarm_action = root.getElementsByTagName("AlarmAction");
				Node alarm_action_info = alarm_action.item(0);
				// Without an AlarmAction element the four flags stay false and audioPlayAction
				// keeps its field defaults.
				if(alarm_action_info == null) {
					return info;
				}
				// Any value other than "0" turns the flag on, including a missing attribute: the
				// empty string differs from "0", so drawrect becomes true.
				info.drawrect = !((Element)alarm_action_info).getAttribute("drawrect").equals("0");

				try {
					info.rect_twinkle_enable = !((Element)alarm_action_info).getAttribute("rect_twinkle").equals("0");
					info.draw_human_enable = !((Element)alarm_action_info).getAttribute("draw_human").equals("0");
					info.track_human_enable = !((Element)alarm_action_info).getAttribute("track_human").equals("0");
				}catch(Exception e){
				}

				NodeList audio_action_nodes = alarm_action_info.getChildNodes();
				for(int i = 0; i < audio_action_nodes.getLength(); i++){
					Node n = audio_action_nodes.item(i);
					if (n.getNodeType() == Node.ELEMENT_NODE){
						// Only a child named AudioPlayAction is read. If there are several, the
						// last one overwrites the earlier values.
						if(n.getNodeName().equals("AudioPlayAction")){
							info.audioPlayAction.Enable = ((Element)n).getAttribute("Enable");
							info.audioPlayAction.Times = ((Element)n).getAttribute("Times");
							info.audioPlayAction.FileName = ((Element)n).getAttribute("FileName");
							info.audioPlayAction.Intervel = ((Element)n).getAttribute("Intervel");
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

			return info;

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toXMLString() {

		// Returns null, not an empty string, if building or transforming the document throws.
		String xml = "";
		try{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			Element root = doc.createElement("VideoPD");
			root.setAttribute("EnableDay", EnableDay);
			root.setAttribute("EnableNight", EnableNight);
			root.setAttribute("Threshold", Threshold);
			root.setAttribute("Sensitivity", Sensitivity);
			root.setAttribute("xPos", xPos);
			root.setAttribute("yPos", yPos);
			root.setAttribute("width", width);
			root.setAttribute("height", height);

			doc.appendChild(root);

			// set Workday
			Element detect_time_list = doc.createElement("EnableTimeList");
			for(int i = 0; i < mWorkdays.size(); i++) {
				Workday workday = mWorkdays.get(i);
				Element day = doc.createElement("Workday");
				day.setAttribute("Day", workday.Day);

				for(Workday.TimeSpan time	:	workday.mTimespans) {
					Element t = doc.createElement("TimeSpan");
					t.setAttribute("StartTime", time.StartTime);
					t.setAttribute("EndTime", time.EndTime);
					day.appendChild(t);
				}
				detect_time_list.appendChild(day);
			}
			root.appendChild(detect_time_list);

			Element polygon_node = doc.createElement("Polygon");
			for(int i = 0; i < mPolygonPoints.size(); i++) {
				Point point = mPolygonPoints.get(i);
				Element point_node = doc.createElement("Point");
				point_node.setAttribute("x", point.x);
				point_node.setAttribute("y", point.y);
				polygon_node.appendChild(point_node);
			}

			polygon_node.setAttribute("PointCnt", String.valueOf(mPolygonPoints.size()));
			root.appendChild(polygon_node);

			Element alarm_action = doc.createElement("AlarmAction");
			Element audio_action = doc.createElement("AudioPlayAction");

			// Writes the flags as "1" or "0", which fromXML reads back to the same booleans.
			alarm_action.setAttribute("drawrect", drawrect ? "1" : "0");
			alarm_action.setAttribute("rect_twinkle", rect_twinkle_enable ? "1" : "0");
			alarm_action.setAttribute("draw_human", draw_human_enable ? "1" : "0");
			alarm_action.setAttribute("track_human", track_human_enable ? "1" : "0");

			audio_action.setAttribute("Enable", audioPlayAction.Enable);
			audio_action.setAttribute("Times", audioPlayAction.Times);
			audio_action.setAttribute("FileName", audioPlayAction.FileName);
			audio_action.setAttribute("Intervel", audioPlayAction.Intervel);

			alarm_action.appendChild(audio_action);
			root.appendChild(alarm_action);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			// The encoding only labels the XML header, because the output goes into a StringWriter
			// as Java characters. When mIsAddHead is false the header is left out entirely.
			transformer.setOutputProperty(OutputKeys.ENCODING,"gb2312");
			if(mIsAddHead == false)
			    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);

			transformer.transform(new DOMSource(doc), new StreamResult(pw));
			xml = writer.toString();

		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

		return xml;
	}

	public static class Point {
		public String x;
		public String y;
	}

	public static class Workday {
		public String Day;

		public List<TimeSpan> mTimespans = new ArrayList<Workday.TimeSpan>();

		public static class TimeSpan {
			public String StartTime;
			public String EndTime;
		}
	}

	public boolean drawrect = false;
	public boolean rect_twinkle_enable = false;
	public boolean draw_human_enable = false;
	public boolean track_human_enable = false;
	public AudioPlayAction audioPlayAction = new AudioPlayAction();

	/**
	 * This is a non-static inner class, so each instance belongs to an enclosing alarm object. Its
	 * defaults are what toXMLString writes when fromXML found no AudioPlayAction.
	 */
	public class AudioPlayAction {
		public String Enable = "0";
		public String Times = "1";
		public String FileName = "";
		public String Intervel = "1";
	}
}
