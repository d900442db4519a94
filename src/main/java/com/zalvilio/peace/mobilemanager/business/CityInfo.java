/*
 * Parses the bundled raw XML resource R.raw.city once, in the constructor, into a list of CityItem
 * name/code pairs that getCityList returns. A SAX handler tracks whether it is inside root, the
 * name of the element just opened, and the city being built: each city start tag creates an item,
 * cityname and citycode text fills it, and the city end tag appends it. Parse and I/O errors are
 * printed rather than thrown, and they leave the list null because it is assigned only after parse
 * returns.
 */
package com.zalvilio.peace.mobilemanager.business;

import android.content.Context;
import android.content.res.Resources;

import com.zalvilio.mobilemanager.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CityInfo implements Serializable 
{       
    private List<CityItem> listCity = null;
    public SAXParserFactory factory = null;
    public XMLReader reader = null;
    
    public CityInfo(Context context)
    {
		this.factory = SAXParserFactory.newInstance();
		// the handler matches localName, which a parser fills only when namespace aware
		this.factory.setNamespaceAware(true);
		if(null != this.factory) {
			try {
				reader = factory.newSAXParser().getXMLReader();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
				    	 
    	Resources resources = context.getResources();
    	InputStream is = resources.openRawResource(R.raw.city);
        InputSource is_source = new InputSource(is) ;
        try {
        	CityXmlHandler handler = new CityXmlHandler();
			reader.setContentHandler(handler);	
			reader.parse(is_source);
			listCity = handler.getCities();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
    }
    
    public List<CityItem> getCityList()
    {
    	return listCity;
    } 
               
    class CityXmlHandler extends DefaultHandler {

 	   private List<CityItem> cities = null;
 	   private boolean inRoot = false;
 	   private String currentTag = "";
 	   private CityItem currentCity = null;

 	   public CityXmlHandler() {
 	      super();
 	       cities = new ArrayList<CityItem>();
 	   }

 	   public List<CityItem> getCities() {
 	      return cities;
 	   }

 	   public void characters(char[] ch, int start, int length)
 	         throws SAXException {
 	      super.characters(ch, start, length);
 	      // Text outside root is ignored; inside root, only text read while currentTag is cityname
 	      // or citycode is stored, and each call replaces the previous value.
 	      if (inRoot) {
 	         String temp = String.valueOf(ch, start, length);

 	         String content = temp.toString();
 	         if (currentTag.equals("cityname")) {
 	            currentCity.setName(content);
 	         } else if (currentTag.equals("citycode")) {
 	            currentCity.setCode(content); 
 	         }
 	      }
 	   }

 	   // 如果到了xml的结尾标签就说明end了
 	   public void endElement(String uri, String localName, String qName)
 	         throws SAXException {
 	      super.endElement(uri, localName, qName);
 	      // Clearing the tag here stops the whitespace between a closing child and the next tag
 	      // from overwriting the stored name or code.
 	      currentTag = "";
 	      if (localName.equals("root")) {
 	         inRoot = false;
 	      }
 	            
 	      if(localName.equals("city"))
          {
   	         // Appends the item built since the matching city start tag; a city with no cityname
   	         // or citycode child keeps the field defaults for that value.
   	         cities.add(currentCity); 
          } 
 	   }

 	   /*
 	    * 刚开始
 	    * attributes 放的是标签属性名和它的值 ，如果没有属性就不为空。
 	    */
 	   public void startElement(String uri, String localName, String qName,
 	         Attributes attributes) throws SAXException {
 	      super.startElement(uri, localName, qName, attributes);
 	      if (localName.equals("root")) {
 	         inRoot = true;
 	      } 

 	      // currentTag keeps the last opened name until the next end tag or start tag.
 	      currentTag = localName;
 	      // Each city element gets a new item, so items appended earlier are not changed.
 	      if(currentTag.equals("city")){
     	    currentCity = new CityItem();             
     	 }
 	   }
 	}
               
    /**
     * An inner class, not static, so each item holds a reference to its enclosing CityInfo.
     */
    public class CityItem
    {
    	private String code = "025";
    	private String name = "江苏";
    	
    	public String getCode() {
    		return code;
    	}
    	
    	public void setCode(String code) {
    		this.code = code;
    	}
    	
    	public String getName() {
    		return name;
    	}
    	
    	public void setName(String name) {
    		this.name = name;
    	}
    	
    	public String toString() {
    		// For example, name "A" and code "1" give "{A,1}," with a trailing comma.
    		return "{" + name + "," + code + "},";
	    }
     }
}
