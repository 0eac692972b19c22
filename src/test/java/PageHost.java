/*
 * Implements both AppletStub and AppletContext in one object, so the applet's stub calls and
 * context calls reach the same state. The constructor reads web/ConnectN.jnlp relative to the
 * working directory: the first applet-desc element gives the width and height, each nested param
 * goes into params, and the file's folder becomes both document and code base. showDocument and
 * showStatus append to vectors that tests inspect afterwards. Images and clips are loaded through
 * the platform toolkit and Applet.newAudioClip.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test-side stand-in for the applet host (IcedTea-Web's javaws): hands the applet the params
 * of the shipped descriptor web/ConnectN.jnlp, gives that folder as document base, loads
 * images and clips from it, and records what showDocument and showStatus receive.
 */
class PageHost
  implements AppletStub, AppletContext
{
    Hashtable params = new Hashtable();
    Vector documents = new Vector();
    Vector statuses = new Vector();
    URL base;
    int width,
	height;

    PageHost() throws Exception
    {
	File page = new File("web/ConnectN.jnlp");
	// The absolute path is needed because the parent of the relative path would be a relative
	// folder; toURI ends an existing folder's URL with a slash, so tests can append relative paths
	// to base.
	base = page.getAbsoluteFile().getParentFile().toURI().toURL();
	Element desc = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(page).getElementsByTagName("applet-desc").item(0);
	// parseInt throws if the descriptor lacks width or height, so the test fails during setUp.
	width = Integer.parseInt(desc.getAttribute("width"));
	height = Integer.parseInt(desc.getAttribute("height"));
	NodeList list = desc.getElementsByTagName("param");
	for (int i = 0; i < list.getLength(); i++)
	{
	    Element param = (Element) list.item(i);
	    // A repeated param name keeps the last value; a missing value attribute is stored as the
	    // empty string.
	    params.put(param.getAttribute("name"), param.getAttribute("value"));
	}
    }

    public boolean isActive()
    {
	return true;
    }

    public URL getDocumentBase()
    {
	return base;
    }

    public URL getCodeBase()
    {
	return base;
    }

    public String getParameter(String name)
    {
	return (String) params.get(name);
    }

    public AppletContext getAppletContext()
    {
	return this;
    }

    /**
     * Resizes are ignored; the test sets the applet's bounds itself.
     */
    public void appletResize(int width, int height)
    {
    }

    public AudioClip getAudioClip(URL url)
    {
	return Applet.newAudioClip(url);
    }

    public Image getImage(URL url)
    {
	return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name)
    {
	return null;
    }

    public Enumeration getApplets()
    {
	return new Vector().elements();
    }

    public void showDocument(URL url)
    {
	// The one-argument form records an empty target, so such entries end with a space.
	showDocument(url, "");
    }

    public void showDocument(URL url, String target)
    {
	documents.addElement(url + " " + target);
    }

    public void showStatus(String status)
    {
	statuses.addElement(status);
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
	return null;
    }

    public Iterator getStreamKeys()
    {
	return new Vector().iterator();
    }
}
