/*
 * Reads typed attribute values from an XmlPullParser with fallbacks, and skips over an element's
 * content.
 */
package mp.billing;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
   public static int getIntAttribute(final XmlPullParser parser, final String attrName, int defaultValue) {
      final String value = parser.getAttributeValue(null, attrName);
      // A missing, empty or unparsable value such as "12abc" returns defaultValue;
      // getLongAttribute behaves the same way.
      if (!TextUtils.isEmpty(value)) {
         try {
            defaultValue = Integer.parseInt(value);
         } catch (NumberFormatException e) {
         }
      }
      return defaultValue;
   }

   public static long getLongAttribute(final XmlPullParser parser, final String attrName, long defaultValue) {
      final String value = parser.getAttributeValue(null, attrName);
      if (!TextUtils.isEmpty(value)) {
         try {
            defaultValue = Long.parseLong(value);
         } catch (NumberFormatException e) {
         }
      }
      return defaultValue;
   }

   public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
      // Stops at the first END_TAG or END_DOCUMENT, so it reaches the element's own end tag only
      // when the element has no child elements.
      int type = parser.next();
      do {
         if (type == XmlPullParser.END_DOCUMENT || type == XmlPullParser.END_TAG) {
            break;
         }
         type = parser.next();
      } while (true);
   }

   public static boolean getBooleanAttribute(XmlPullParser parser, String attr, boolean defaultValue) {
      String val =  parser.getAttributeValue(null, attr);
      if (!TextUtils.isEmpty(val)) {
         // Any non-empty value other than "true" in any case gives false, not the default: "yes"
         // returns false.
         return Boolean.parseBoolean(val);
      } else {
         return defaultValue;
      }
   }
}
