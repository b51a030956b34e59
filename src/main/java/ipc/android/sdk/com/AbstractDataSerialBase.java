package ipc.android.sdk.com;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * 配置数据的XML序列化基类 (XStream)
 *
 * Every String and int field of a config is an attribute; a nested object is a child element named
 * after its field; a list is a run of child elements named after its item (each subclass sets the
 * root element and item names in its constructor; names are written as they are). Unknown elements
 * are skipped. Objects are made through their constructors, so fields the XML lacks keep their
 * initial values.
 *
 * A subclass declares its own fromXML, static or not, because callers use both forms.
 */
public abstract class AbstractDataSerialBase {
	public static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n";

	protected transient XStream mXStream = new XStream(new PureJavaReflectionProvider(),
			new DomDriver(null, new NoNameCoder()));
	/** true: toXMLString starts with the XML declaration */
	protected transient boolean mIsAddHead = false;

	public AbstractDataSerialBase() {
		mXStream.allowTypesByWildcard(new String[] { "ipc.android.sdk.com.**" });
		mXStream.useAttributeFor(String.class);
		mXStream.useAttributeFor(int.class);
		mXStream.ignoreUnknownElements();
	}

	public void addHead(boolean add) {
		mIsAddHead = add;
	}

	public String toXMLString() {
		return toXMLString(this);
	}

	/** Writes obj (this config or one of its sections) with this config's element names. */
	protected String toXMLString(Object obj) {
		return (mIsAddHead ? XML_HEAD : "") + mXStream.toXML(obj);
	}

	/**
	 * Reads xml with the element names of config and returns a new object: a config, or a section
	 * of one when xml is a section element; null when xml is none of them.
	 */
	protected static Object parse(AbstractDataSerialBase config, String xml) {
		try {
			return config.mXStream.fromXML(xml);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
