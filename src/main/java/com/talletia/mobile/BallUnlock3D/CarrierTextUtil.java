/*
 * Turns the network name pair into a display string. A non-empty PLMN is looked up in the
 * mobilization XML resource, otherwise a non-empty SPN is looked up in the spn resource, otherwise
 * the default carrier string is used. Both lookups go through findXmlValue, which returns its
 * input unchanged when no entry matches or the parse fails.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CarrierTextUtil
{
  public static CharSequence getCarrierText(Context context, CharSequence plmn, CharSequence spn)
  {
      boolean hasPlmn = !TextUtils.isEmpty(plmn);
      boolean hasSpn = !TextUtils.isEmpty(spn);
      CharSequence carrierText = null;
      
      // When both are present the SPN is dropped and only the PLMN is shown.
      if(hasPlmn && hasSpn) 
      {
         if(plmn != null)
           carrierText = getMobilizationValue(context, plmn.toString());
      } else 
        if(hasPlmn)
        {
           if(plmn != null)
        	   carrierText = getMobilizationValue(context, plmn.toString()); 
        } else 
          if(hasSpn)  
          {
             if(spn != null) 
            	 carrierText = getSpnValue(context, spn.toString());
          } else {
                 carrierText = context.getResources().getString(R.string.lockscreen_carrier_default);
          }
      return carrierText;
  }
  
  // Returns the text of the first element named tag whose first attribute equals key, else the key itself
  public static String findXmlValue(Context context,int resId ,String tag,String key){
	    XmlResourceParser xmlparser = null;
	    String keyValue = key;
	    try
	    {
	      xmlparser = context.getResources().getXml(resId);
	      // Skips to the root element's start tag; the loop below then walks the root's direct
	      // children and ends when next() lands on the root's end tag.
	      while (xmlparser.next() != XmlResourceParser.START_TAG){}
	      
	      for (xmlparser.next();xmlparser.getEventType() != XmlResourceParser.END_TAG; xmlparser.next()){
	          while (xmlparser.getEventType() != XmlResourceParser.START_TAG){
		          if (xmlparser.getEventType() == XmlResourceParser.END_DOCUMENT)
		              return keyValue;
		           xmlparser.next();
	          }
	          String name = xmlparser.getName();
	           if (name.equals(tag)){
		          String attributeKey = xmlparser.getAttributeValue(0);
		          String attributeValue = xmlparser.nextText();
		             // Example: for a child named tag with first attribute "A" and text "B", key
		             // "A" returns "B", while key "C" falls through and returns "C".
		             if(attributeKey.equals(key)) {
		            	  keyValue = attributeValue;
		                  return keyValue;
		             }
	           }
	           // Stops at the first end tag, which closes the child only when children have no
	           // nested elements; after nextText the parser already sits on the end tag.
	           while (xmlparser.getEventType() != XmlResourceParser.END_TAG){
	               xmlparser.next();
	           }
	      }

	      return keyValue;
	    }
	    catch (XmlPullParserException e)	{
		    return keyValue;
	    }
	    catch (IOException e)	{
		    return keyValue;
	    }
	    finally {
		    if (xmlparser != null)
			    xmlparser.close();
	    }
  }
  
  public static String getMobilizationValue(Context context,String mobilizationCode){
      return findXmlValue(context,R.xml.mobilization,"mobilization",mobilizationCode);
	}
  
  public static String getSpnValue(Context context,String spn){
      return findXmlValue(context,R.xml.spn,"spn",spn);
  }
}
