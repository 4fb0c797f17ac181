/*
 * Loads a service's configuration from a locally bundled XML file named after the service id and
 * parses it into a ServiceInfo for a given network code. The stream is looked for first under the
 * resource path and then among the app's assets. A lock file in app-private storage, named from
 * the service id plus ".lock", disables this XML after a failure. lock creates that file, and
 * getServiceInfo returns null while it exists.
 */
package billing.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import mp.SessionStats;
import mp.billing.BigXmlParser;
import mp.billing.DebugLog;
import com.tormerio.log.Logger2;
import mp.billing.MccMnc;
import mp.billing.ResourceManager;
import mp.billing.ServiceException;

public class BigXmlHandler
{
    private final String serviceId;
    private final String serviceName;
    private final Context context;
    private final File lockFile;

    public BigXmlHandler(Context context, String serviceId, String serviceName)
    {
        this.context = context;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        // getFileStreamPath only resolves the path in the app's private files directory; the file
        // is not created here.
        lockFile = context.getFileStreamPath(serviceId + ".lock");
    }

    /**
     * Returns null when neither location yields a stream. An asset that fails to open is treated
     * as absent.
     */
    private InputStream openBigXml()
    {
        InputStream in = null;
        if (in == null)
        {
            String xmlPath = ResourceManager.getResourcePath() + "xml/" + serviceId + ".xml";
            Logger2.debug("Trying to load big XML from " + xmlPath);
            in = ResourceManager.getBundleStream(context, xmlPath);
        }
        if (in == null)
        {// try loading from assets
            Logger2.debug("Trying to load big XML from assets/" + serviceId + ".xml");
            try
            {
                in = context.getAssets().open(serviceId + ".xml");
            }
            catch (final Exception e)
            {
            }
        }
        return in;
    }

    public ServiceInfo getServiceInfo(MccMnc mccMnc) throws ServiceException
    {
        ServiceInfo result = null;
        InputStream isXML = null;
        try
        {
            // A locked XML yields null rather than an exception, so callers must handle both
            // outcomes.
            if (lockFile.exists())
            {
                Logger2.error("BigXmlHandler: XML is locked, can't getServiceInfoFromBigXml.");
                return null;
            }

            isXML = openBigXml();
            if (isXML == null)
            {
                Logger2.error("Big XML not found");
                throw new ServiceException( true, 4, "Big XML not available", false );
            }

            BigXmlParser bxmlParser = new BigXmlParser(context, serviceId, serviceName, mccMnc);
            result = bxmlParser.parse(isXML);
            DebugLog.log("got ServiceInfo from big XML.");
        }
        catch (ServiceException e)
        {
            // Service exceptions whose isShowMessage is true lock the XML before being rethrown;
            // others pass through without locking.
            if ( e.isShowMessage() )
                lock();
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, such as malformed XML, always locks the XML and is rethrown as a
            // generic ServiceException.
            Logger2.warn("Exception while offline xml parsing occured:", e);
            lock();
            throw new ServiceException( false, -1, "Unknown error while offline xml parsing occured." ); 
        }
        finally
        {
            closeQuietly( isXML );
        }
        return result;
    }

    /**
     * Logs a lock event and then creates the empty lock file. It returns true whenever
     * createNewFile does not throw, including when the file already existed.
     */
    public boolean lock()
    {
        HashMap params = new HashMap();
        params.put("service id", serviceId);
        SessionStats.addEvent("Big XML locked", params);
        try
        {
            lockFile.createNewFile();
            return true;
        }
        catch (Exception e)
        {
            DebugLog.error("Unexpected exception:", e);
            return false;
        }
    }

    /**
     * Close errors are only logged, so they cannot replace the result or the exception of
     * getServiceInfo.
     */
    private void closeQuietly(InputStream is)
    {
        try
        {
            if (is != null)
                is.close();
        }
        catch (IOException e)
        {
            DebugLog.warn("Error while closing input stream.", e);
        }
    }
}
