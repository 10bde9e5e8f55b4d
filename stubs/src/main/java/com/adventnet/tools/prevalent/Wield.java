/*
 * Stand-in for the maker's licence reader (com.adventnet.tools.prevalent.Wield).
 * No licence is installed here: it reads no licence key and grants nothing, so it
 * reports no licensee (company name null). The product it reports is the product's
 * own: PatchQuest, with the version of the build from conf/build.properties under
 * the server root (build.version, else build.number).
 */
package com.adventnet.tools.prevalent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Wield
{
    private static Logger logger = Logger.getLogger(Wield.class.getName());
    private static Wield instance = null;

    private String productVersion = "";

    private Wield()
    {
        File file = new File(com.adventnet.mfw.Starter.getServerRoot(), "conf" + File.separator + "build.properties");
        if (file.exists())
        {
            Properties build = new Properties();
            InputStream in = null;
            try
            {
                in = new FileInputStream(file);
                build.load(in);
                this.productVersion = build.getProperty("build.version", build.getProperty("build.number", ""));
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, "Cannot read " + file, e);
            }
            finally
            {
                try { if (in != null) in.close(); } catch (Exception e) {}
            }
        }
    }

    public static synchronized Wield getInstance()
    {
        if (instance == null)
        {
            instance = new Wield();
        }
        return instance;
    }

    /** The licensee; there is no licence, so there is none. */
    public String getCompanyName()
    {
        return null;
    }

    public String getProductName()
    {
        return "PatchQuest";
    }

    public String getProductVersion()
    {
        return this.productVersion;
    }
}
