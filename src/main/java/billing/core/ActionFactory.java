/*
 * Builds PaymentMethod actions either from a Bundle, keyed on its type string, or from an XML pull
 * parser positioned on an action start tag. parseAction reads the type attribute and constructs
 * the matching action from that element's attributes. It then walks the element's children: each
 * params block becomes SmsPattern entries, and each nested actions block is parsed recursively,
 * with every nested action getting response type 3. After the walk, the collected patterns are
 * applied to the action through setPattern. All helpers advance the one shared parser, and each
 * loop ends on the first end tag it meets.
 */
package billing.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import mp.billing.DcbDialogAction;
import mp.billing.DebugLog;
import com.tormerio.log.Logger2;
import mp.billing.MoAction;
import mp.billing.PaymentAction;
import mp.billing.PredefinedAction;
import mp.billing.Trigger;
import mp.billing.UiPromptAction;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionFactory
{
    /**
     * Maps the response attribute to a numeric response type, ignoring case: DCB_XML gives 1,
     * CCB_XML gives 3 and UNKNOWN gives 0. Anything else, including a missing attribute, keeps the
     * inherited implicitType.
     */
    private static int parseResponseType(String response, int implicitType)
    {
        if ( "DCB_XML".equalsIgnoreCase( response ) )
            return 1;
        if ( "CCB_XML".equalsIgnoreCase( response ) )
            return 3;
        if ( "UNKNOWN".equalsIgnoreCase( response ) )
            return 0;
        return implicitType;
    }

    /**
     * The action class is chosen by the bundle's type entry, compared ignoring case. A missing or
     * unrecognised type throws IllegalArgumentException.
     */
    public static PaymentMethod createFromBundle( Context context, ServiceInfo service, Bundle bundle )
    {
        String actionType = bundle.getString( "com.fortumo.android.bundle.TYPE" );
        if ( "http_request".equalsIgnoreCase( actionType ) )
            return new HttpAction( context, service, bundle );
        else if ( "payment".equalsIgnoreCase( actionType ) )
            return new PaymentAction( bundle );
        else if ( "trigger".equalsIgnoreCase( actionType ) )
            return new Trigger( context, service, bundle );
        else if ("mo".equalsIgnoreCase(actionType))
            return new MoAction(context, service, bundle);
        else if ("ui_prompt".equalsIgnoreCase(actionType))
            return new UiPromptAction(context, service, bundle);
        else if ("ui_dialog".equalsIgnoreCase(actionType))
            return new DcbDialogAction(bundle);
        else if ("ui_predefined".equalsIgnoreCase(actionType))
            return new PredefinedAction(context, service, bundle);
        else
            throw new IllegalArgumentException( "xpp contains an unknown action" );
    }

    /**
     * Top-level actions start with response type 1, which their own response attribute may
     * override; actions nested in an actions block are read with 3 instead.
     */
    public static PaymentMethod createFromXml( Context context, ServiceInfo service, XmlPullParser xpp )
    {
        return parseAction( context, service, xpp, 1 );
    }

    /**
     * The parser must sit on an action start tag. responseType is inherited from the caller, and
     * only the http_request branch uses it. An unknown type throws IllegalArgumentException before
     * the parser is advanced.
     */
    public static PaymentMethod parseAction(Context context, ServiceInfo service, XmlPullParser xpp, int responseType)
    {
        String actionType = xpp.getAttributeValue( null, "type" );
        PaymentMethod action = null;
        List<PaymentMethod> actions = null;
        List<SmsPattern> params = null;

		if ( "http_request".equalsIgnoreCase( actionType ) )
        {
            String url = xpp.getAttributeValue( null, "url" );
            String method = xpp.getAttributeValue( null, "method" );
            String name = xpp.getAttributeValue( null, "name" );
            String response = xpp.getAttributeValue( null, "response" );

            // For example, response="ccb_xml" yields 3 whatever was inherited, while an absent
            // attribute keeps the inherited value, such as 3 for a nested action.
            responseType = parseResponseType( response, responseType );
            action = new HttpAction( context, service, url, method, name, responseType );
        }
        else if ( "payment".equalsIgnoreCase( actionType ) )
        {
            String name = xpp.getAttributeValue( null, "name" );
            String status = xpp.getAttributeValue( null, "status" );
            action = new PaymentAction( name, status );
        }
        else if ( "mo".equalsIgnoreCase( actionType ) )
        {
            String name = xpp.getAttributeValue( null, "name" );
            String shortcode = xpp.getAttributeValue( null, "shortcode");
            String content = xpp.getAttributeValue( null, "content" );

            action = new MoAction( name, shortcode, content);
        }
        else if ( "ui_prompt".equalsIgnoreCase( actionType ) )
        {
            String name = xpp.getAttributeValue(null, "name");
            String param = xpp.getAttributeValue(null, "param");
            String pattern = xpp.getAttributeValue(null, "pattern");
            String label = xpp.getAttributeValue(null, "label");
            String errorLabel = xpp.getAttributeValue(null, "error_label");
            String displayError = xpp.getAttributeValue(null, "display_error");
            // remember defaults to true and only a non-empty attribute overrides it.
            // Boolean.parseBoolean treats any text other than "true", in any case, as false.
            boolean remember = true;
            String rememberAttr = xpp.getAttributeValue(null, "remember");
            if (!TextUtils.isEmpty(rememberAttr))
                remember = Boolean.parseBoolean(rememberAttr);
            // inputType defaults to 1. A non-numeric attribute such as "abc" is logged and leaves
            // 1 in place.
            int inputType = 1;
            String inputTypeAttr = xpp.getAttributeValue(null, "input_type");
            if (!TextUtils.isEmpty(inputTypeAttr))
            {
                try
                {
                    inputType = Integer.parseInt(inputTypeAttr);
                }
                catch (NumberFormatException e)
                {
                    Logger2.warn("invalid inputType:" + inputTypeAttr, e);
                }
            }

            action = new UiPromptAction(name, param, pattern, label, errorLabel, displayError, remember, inputType);
        }
        else if ( "ui_dialog".equalsIgnoreCase( actionType ) )
        {
            // Dialog actions are returned at once, so the child walk and pattern step below never
            // run for them. If construction throws, the error is logged and action stays null, so
            // the walk still runs and null is returned.
            try
            {
                return new DcbDialogAction( xpp );
            }
            catch (Exception e)
            {
                DebugLog.logException(e);
            }
        }
        else if ( "ui_predefined".equalsIgnoreCase( actionType ) )
        {
            String name = xpp.getAttributeValue( null, "name" );
            // The list is created here so that a later actions block fills this same instance, the
            // one already handed to PredefinedAction, instead of a new list.
            actions = new ArrayList<PaymentMethod>();
            action = new PredefinedAction(name, actions);
        }
        else
            throw new IllegalArgumentException( "xpp contains an unknown action " + actionType );

        try
        {
            // The walk normally stops on this action's own closing tag, because parseParams and
            // parseActions each consume their block up to its end tag before control returns here.
            int type = xpp.next();
            while ( type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.END_TAG )
            {
                if ( xpp.getEventType() == XmlPullParser.START_TAG )
                {
                    if ( xpp.getName().equalsIgnoreCase( "params" ) )
                    {
                        if (params == null)
                            params = new ArrayList<SmsPattern>();
                        parseParams( context, service, xpp, params );
                    }
                    else if ( xpp.getName().equalsIgnoreCase( "actions" ) )
                    {
                        if (actions == null)
                            actions = new ArrayList<PaymentMethod>();
                        parseActions( context, service, xpp, actions );
                    }
                }

                type = xpp.next();
            }
        }
        catch ( Exception e )
        {
            // Errors while reading children are logged, not thrown. The action built so far is
            // still returned with whatever patterns were collected before the error.
            Logger2.error( "ActionFactory.getAction: " + e.getMessage() );
        }

        // Patterns are applied in document order, one setPattern call each. Without a params block
        // nothing is applied.
        if (action != null && params != null)
            for (SmsPattern param: params)
                action.setPattern(param);

        return action;
    }

    /**
     * Builds a Trigger from the element's type and pattern attributes without moving the parser.
     */
    public static Trigger parsePattern(XmlPullParser xpp)
    {
        String type = xpp.getAttributeValue(null, "type");
        String pattern = xpp.getAttributeValue(null, "pattern");
        return new Trigger( type, pattern );
    }

    /**
     * Called with the parser on an actions start tag. Each action child is parsed with response
     * type 3 and appended in order, other start tags are ignored, and the loop ends on the first
     * end tag reached.
     */
    private static void parseActions( Context context, ServiceInfo service, XmlPullParser xpp, List actions ) throws IOException,
            XmlPullParserException
    {
        int type = xpp.next();
        while ( type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.END_TAG )
        {
            if ( xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase( "action" ) )
            actions.add( parseAction( context, service, xpp, 3 ) );
            type = xpp.next();
        }
    }

    /**
     * Called with the parser on a params start tag. Each param child appends one SmsPattern, and
     * the loop ends on the first end tag reached.
     */
    private static void parseParams( Context context, ServiceInfo service, XmlPullParser xpp, List params )
            throws IOException, XmlPullParserException
    {
        int type = xpp.next();
        while ( type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.END_TAG )
        {
            if ( xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase( "param" ) )
                parseParam( context, service, xpp, params );
            type = xpp.next();
        }
    }

    /**
     * required becomes true only for a non-null value that Boolean.parseBoolean accepts. A regex
     * that is empty or fails to compile leaves the pattern null rather than failing the parse.
     */
    private static void parseParam( Context context, ServiceInfo service, XmlPullParser xpp, List params )
            throws IOException, XmlPullParserException
    {
        String name = xpp.getAttributeValue( null, "name" );
        String value = xpp.getAttributeValue( null, "value" );
        String required = xpp.getAttributeValue( null, "required" );
        String patternStr = xpp.getAttributeValue((String)null, "regex");
        Pattern pattern = null;
        if (!TextUtils.isEmpty(patternStr))
        {
            try
            {
                pattern = Pattern.compile(patternStr);
            }
            catch (PatternSyntaxException e)
            {
            }
        }

        params.add( new SmsPattern( name, value, required != null && Boolean.parseBoolean( required ), pattern ) );

        // skip the rest of the param element
        int type = xpp.next();
        // Text inside the param is passed over until its closing tag, so the caller's loop resumes
        // after this element.
        while ( type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.END_TAG )
        {
            type = xpp.next();
        }
    }
}
