/*
 * Wraps a single DOM element so XML can be parsed, queried and written back out. A string is
 * converted to bytes and parsed, with DOCTYPE declarations rejected where the parser supports it,
 * and the root element is kept. The select methods wrap matching elements of the same tree in new
 * XmlDom objects. getAttribute and getText read from the wrapped element. toString walks the
 * element and its descendants through an XmlSerializer.
 */
package com.meltara.measuresdk.util;

import android.util.Xml;

import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public final class XmlDom
{
    /**
     * Stays null if the parser could not be configured, so any later read on that instance throws
     * a NullPointerException.
     */
    private Element element;

    private XmlDom(Element element)
    {
        this.element = element;
    }

    private XmlDom(InputStream inputStream)
            throws SAXException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            // Reject DOCTYPE declarations so that external entities are never resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (Exception unsupported)
        {
            // The parser does not support this feature; parse with its defaults
        }
        // Malformed XML makes parse throw SAXException, which propagates to the caller. IO errors
        // are wrapped in a SAXException. A configuration failure is only logged and leaves element
        // null.
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            this.element = builder.parse(inputStream).getDocumentElement();
            return;
        }
        catch (ParserConfigurationException e)
        {
            Logger2.log(LogLevel.E, "XmlDom", "[XmlDom] ParserConfigurationException-->" + e.getMessage());
            return;
        }
        catch (IOException e)
        {
            Logger2.log(LogLevel.E, "XmlDom", "[XmlDom] IOException-->" + e.getMessage());
            throw new SAXException(e);
        }
    }

    private XmlDom(byte[] data)
            throws SAXException
    {
        this(new ByteArrayInputStream(data));
    }

    public XmlDom(String xml)
            throws SAXException
    {
        // The string is encoded with the platform default charset before parsing. A null xml
        // throws NullPointerException.
        this(xml.getBytes());
    }

    /**
     * Returns null if serialization fails. An indentSize of 0 or less adds no whitespace. A size
     * of 2 gives an indent of "  ", and each element then starts on a new line indented by depth
     * copies of it.
     */
    private String serialize(int indentSize)
    {
        Object result = null;
        StringWriter writer;
        String indent;
        try
        {
            XmlSerializer serializer = Xml.newSerializer();

            writer = new StringWriter();

            serializer.setOutput(writer);
            serializer.startDocument("utf-8", null);

            indent = null;
            if (indentSize > 0)
            {
                char[] spaces = new char[indentSize];

                Arrays.fill(spaces, ' ');

                indent = new String(spaces);
            }

            writeElement(this.element, serializer, 0, indent);
            serializer.endDocument();

            String xml = writer.toString();
            return xml;
        }
        catch (Exception e)
        {
            Logger2.log(LogLevel.E, "XmlDom", "[serialize] " + e.getMessage());
            e.printStackTrace();
        }
        return (String)result;
    }

    /**
     * Writes the start tag and its attributes, then the children in document order, recursing one
     * level deeper for each child element, and finally the end tag.
     */
    private void writeElement(Element target, XmlSerializer serializer, int depth, String indent)
            throws IOException
    {
        String tagName = target.getTagName();
        writeIndent(serializer, depth, indent);

        serializer.startTag("", tagName);

        if (target.hasAttributes())
        {
            NamedNodeMap attributes = target.getAttributes();

            for (int i = 0; i < attributes.getLength(); i++)
            {
                Attr attr = (Attr)attributes.item(i);

                serializer.attribute("", attr.getName(), attr.getValue());
            }
        }

        if (target.hasChildNodes())
        {
            NodeList children = target.getChildNodes();

            int childElements = 0;
            for (int m = 0; m < children.getLength(); m++)
            {
                Node child = children.item(m);

                switch (child.getNodeType())
                {
                    // 1, 3 and 4 are DOM's element, text and CDATA node types. Comments,
                    // processing instructions and other node types are dropped from the output.
                    case 1:
                        writeElement((Element)child, serializer, depth + 1, indent);
                        childElements++;
                        break;
                    case 3:
                        // getNodeText trims text nodes, so whitespace between child elements is
                        // written as empty text, and the indentation comes only from writeIndent.
                        serializer.text(getNodeText(child));
                        break;
                    case 4:
                        serializer.cdsect(getNodeText(child));
                        break;
                    default:
                        break;
                }
            }

            // The end tag goes on its own indented line only when the element had child elements.
            // Elements holding only text close on the same line.
            if (childElements > 0)
                writeIndent(serializer, depth, indent);
        }

        serializer.endTag("", tagName);
    }

    private static void writeIndent(XmlSerializer serializer, int depth, String indent)
            throws IOException
    {
        if (indent != null)
        {
            serializer.text("\n");

            for (int i = 0; i < depth; i++)
            {
                serializer.text(indent);
            }
        }
    }

    public final XmlDom selectElement(String tagName)
    {
        // getElementsByTagName searches every descendant in document order. The result is the
        // first match at any depth, not only among direct children, and null when nothing matches.
        NodeList nodes = this.element.getElementsByTagName(tagName);

        XmlDom found = null;

        if (nodes != null)
        {
            int count = nodes.getLength();

            found = null;

            if (count > 0)
                found = new XmlDom((Element)nodes.item(0));
        }

        return found;
    }

    /**
     * Returns every descendant element with this tag whose attrName attribute equals attrValue
     * (any element with the tag if attrName is null), in document order; an empty list if none
     * match.
     */
    public final List selectElements(String tagName, String attrName, String attrValue)
    {
        NodeList nodes = this.element.getElementsByTagName(tagName);

        ArrayList result = new ArrayList();

        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);

            XmlDom child = null;
            // DOM returns an empty string for a missing attribute, so when attrName is given, an
            // element without it never matches a null attrValue.
            if (node.getNodeType() == 1
                    && (attrName == null || ((Element)node).getAttribute(attrName).equals(attrValue)))
            {
                child = new XmlDom((Element)node);
            }

            if (child != null)
                result.add(child);
        }

        return result;
    }

    /**
     * Returns an empty string rather than null when the attribute is absent.
     */
    public final String getAttribute(String name)
    {
        return this.element.getAttribute(name);
    }

    /**
     * Text nodes are trimmed and CDATA is kept exactly. Any other node type, or a null value,
     * gives an empty string.
     */
    private static String getNodeText(Node node)
    {
        String text = null;
        switch (node.getNodeType())
        {
            case 3:
                text = node.getNodeValue();
                if (text != null)
                    text = text.trim();
                break;
            case 4:
                text = node.getNodeValue();
                break;
            default:
                break;
        }

        if (text == null)
            text = "";

        return text;
    }

    public final String getText()
    {
        NodeList children = this.element.getChildNodes();

        String text;
        // A single child's value is returned untrimmed, and is null if that child is an element.
        // With several children, text pieces are trimmed and joined with CDATA, and child elements
        // add nothing. For example, <a> x </a> gives " x ", while <a> x <![CDATA[y]]></a> gives
        // "xy". No children gives "".
        if (children.getLength() == 1)
        {
            text = children.item(0).getNodeValue();
        }
        else
        {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < children.getLength(); i++)
            {
                builder.append(getNodeText(children.item(i)));
            }

            text = builder.toString();
        }

        return text;
    }

    @Override
    public final String toString()
    {
        // An indent of 0 adds no line breaks, so the elements follow the XML declaration with no
        // added whitespace.
        return serialize(0);
    }
}
