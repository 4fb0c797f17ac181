/*
 * Builds a dialog description either from an <action> XML element or from a previously written
 * Bundle, and keeps it as a DcbWrapper. The XML constructor walks the element's children, hands
 * each known tag to a DialogBuilder and builds the wrapper at the end. getExtras writes the
 * wrapper back under the same WRAPPER key the Bundle constructor reads, so the two forms
 * round-trip. execute runs nothing itself and passes the wrapper to the listener.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.os.Bundle;
import android.text.InputType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import billing.core.Message2;
import billing.core.ResultListener;
import billing.core.ServiceInfo;
import billing.core.SmsPattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DcbDialogAction implements ActionParser {

   /**
    * Stays null when the Bundle constructor finds no wrapper bundle; getExtras then logs an error
    * and leaves the key out.
    */
   private DcbWrapper wrapper;

   public DcbDialogAction(Bundle extras) {
      Bundle bundle = extras.getBundle("com.fortumo.android.bundle.WRAPPER");
      if (bundle != null) {
         wrapper = new DcbWrapper(bundle);
      } else {
         Logger2.error("DcbDialogAction(Bundle) : BUNDLE_WRAPPER is null");
      }
   }

   /**
    * Parses an <action> element and its child elements.
    */
   public DcbDialogAction(final XmlPullParser parser) throws IOException, XmlPullParserException {
      DialogBuilder b = new DialogBuilder();
      int type = parser.getEventType();
      // A wrong starting tag is only logged; parsing carries on from the next event anyway.
      if (type != XmlPullParser.START_TAG || !"action".equalsIgnoreCase(parser.getName())) {
         Logger2.error("DcbDialogAction(XmlPullParser) : current tag is <" + parser.getName() + "> instead of <action>");
      }
      // Step past the <action> start tag so the loop sees only its content.
      type = parser.next();
      do {
         // Each child handler leaves the parser on that child's own end tag, which the next() at
         // the bottom steps over, so the END_TAG seen here is </action> and ends the loop. Text
         // and whitespace events fall through untouched.
         if (type == XmlPullParser.END_DOCUMENT || type == XmlPullParser.END_TAG) {
            break;
         }
         if (type == XmlPullParser.START_TAG) {
            final String tagName = parser.getName();
            if (tagName.equalsIgnoreCase("text")) {
               /** <text> is a human readable text */
               b.addText(parser.nextText());
            } else if (tagName.equalsIgnoreCase("webview")) {
               b.addWebView(parser.nextText());
            } else if (tagName.equalsIgnoreCase("input")) {
               parseInput(parser, b);
            } else if (tagName.equalsIgnoreCase("checkbox")) {
               parseCheckbox(parser, b);
            } else if (tagName.equalsIgnoreCase("radiogroup")) {
               parseRadioGroup(parser, b);
            } else if (tagName.equalsIgnoreCase("select")) {
               parseSelect(parser, b);
            } else if (tagName.equalsIgnoreCase("accept_button")) {
               b.setAcceptButton(parser.nextText());
            } else if (tagName.equalsIgnoreCase("cancel_button")) {
               b.setCancelButton(parser.nextText());
            } else if (tagName.equalsIgnoreCase("show_icon")) {
               b.setShowIcon(true);
               XmlUtils.skipElement(parser);
            } else {
               Logger2.warn("DcbDialogAction(XMLPullParser) : unexpected tag \"" + tagName + "\"");
               XmlUtils.skipElement(parser);
            }
         }
         type = parser.next();
      } while (true);

      wrapper = b.build();
   }

   private static void parseSelect(XmlPullParser parser, DialogBuilder b) throws IOException, XmlPullParserException {
      Logger2.debug("parsing select");
      String param = parser.getAttributeValue(null, "param");
      String name = parser.getAttributeValue(null, "error_label");
      // "selected" defaults to 0, "expected" to -1 and is passed as minLength, and "remember"
      // defaults to true and is passed as required.
      int selected = XmlUtils.getIntAttribute(parser, "selected", 0);
      int minLength = XmlUtils.getIntAttribute(parser, "expected", -1);
      boolean required = XmlUtils.getBooleanAttribute(parser, "remember", true);

      // Consumes the <option> children up to </select>, leaving the parser on that end tag for the
      // caller's loop.
      ButtonOption[] options = parseButtons(parser, "option");

      b.addSelect(param, options, selected, minLength, name, required);
   }

   private static ButtonOption[] parseButtons(XmlPullParser parser, final String tagName) throws IOException, XmlPullParserException {
      String label;
      String value;
      Logger2.debug("Parsing button:");
      ArrayList<ButtonOption> options = new ArrayList<ButtonOption>();
      // Starts on the event after the container's start tag; the first END_TAG met ends the list,
      // normally the container's own.
      int type = parser.next();
      do {
         if (type == XmlPullParser.END_DOCUMENT || type == XmlPullParser.END_TAG) {
            break;
         }
         // Only children with the requested tag name become options; label and value are null when
         // the attribute is missing.
         if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(tagName)) {
            label = parser.getAttributeValue(null, "label");
            value = parser.getAttributeValue(null, "value");
            options.add(new ButtonOption(label, value));
            // Moves to the option's end tag so the next() below reaches the following sibling.
            XmlUtils.skipElement(parser);
         }
         type = parser.next();
      } while (true);

      ButtonOption[] buttons = new ButtonOption[options.size()];
      options.toArray(buttons);
      return buttons;
   }

   private static void parseRadioGroup(XmlPullParser parser, DialogBuilder b) throws IOException, XmlPullParserException {
      Logger2.debug("parsing radiogrupp");
      String param = parser.getAttributeValue(null, "param");
      String name = parser.getAttributeValue(null, "error_label");
      int selected = XmlUtils.getIntAttribute(parser, "selected", 0);
      int minLength = XmlUtils.getIntAttribute(parser, "expected", -1);
      boolean required = XmlUtils.getBooleanAttribute(parser, "remember", true);

      ButtonOption[] options = parseButtons(parser, "radiobutton");
      b.addRadioGroup(param, options, selected, minLength, name, required);
   }

   private static void parseCheckbox(XmlPullParser parser, DialogBuilder b) throws IOException, XmlPullParserException {
      Logger2.debug("parsing checkbox");
      String text = parser.getAttributeValue(null, "label");
      String param = parser.getAttributeValue(null, "param");
      String name = parser.getAttributeValue(null, "error_label");
      boolean checked = XmlUtils.getBooleanAttribute(parser, "checked", false);
      boolean required = XmlUtils.getBooleanAttribute(parser, "remember", true);
      final String value = parser.getAttributeValue(null, "expected");
      // Maps "expected" to a code ignoring case: "true" gives 1, "false" gives 2, anything else or
      // a missing attribute gives 0, so "FALSE" also gives 2.
      int expected = "true".equalsIgnoreCase(value) ? 1 : 0;
      expected = "false".equalsIgnoreCase(value) ? 2 : expected;
      b.addCheckbox(text, param, checked, expected, name, required);
      XmlUtils.skipElement(parser);
   }

   private static void parseInput(XmlPullParser parser, DialogBuilder b) throws IOException, XmlPullParserException {
      String label = parser.getAttributeValue(null, "label");
      String param = parser.getAttributeValue(null, "param");
      String hint = parser.getAttributeValue(null, "value");
      String pattern = parser.getAttributeValue(null, "pattern");
      String name = parser.getAttributeValue(null, "error_label");
      // The "compact" attribute, default true, is passed as the multiline argument.
      boolean multiline = XmlUtils.getBooleanAttribute(parser, "compact", true);
      boolean required = XmlUtils.getBooleanAttribute(parser, "remember", true);
      // "type" is read as a raw integer input type with plain text as default; a non-numeric value
      // falls back to that default.
      int inputType = XmlUtils.getIntAttribute(parser, "type", InputType.TYPE_CLASS_TEXT);
      b.addInput(label, param, hint, pattern, name, inputType, required, multiline);
      XmlUtils.skipElement(parser);
   }

   @Override
   public String getName() {
      return "DCB Dialog";
   }

   @Override
   public void execute(final ServiceInfo service, final Message2 msg, Map targetMetas, final ResultListener listener) {
      // Service, message and metas are not used; the wrapper goes to the listener through
      // onFailure.
      listener.onFailure(wrapper);
   }

   @Override
   public void setPattern(SmsPattern smsPattern) {

   }

   @Override
   public Bundle getExtras() {
      Bundle extras = new Bundle();
      extras.putString("com.fortumo.android.bundle.NAME", getName());
      extras.putString("com.fortumo.android.bundle.TYPE", "ui_dialog");
      if (wrapper != null) {
         extras.putBundle("com.fortumo.android.bundle.WRAPPER", wrapper.toBundle());
      } else {
         Logger2.error("DcbDialogAction.toBundle() : wrapper is null");
      }
      Logger2.debug("bundle: " + extras.toString());
      return extras;
   }

}
