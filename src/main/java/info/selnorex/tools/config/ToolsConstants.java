package info.selnorex.tools.config;

import android.os.Build;

/**
 * Constants for the tools library
 * 
 */
public final class ToolsConstants {
    /**
     * Click rate given to an AdMob ration whose config sets none.
     */
    public static final Double sampleRate = 0.05;

    /**
     * Built once at class load; reads like "MODEL(PRODUCT);vRELEASE;arch" and is used as part of
     * the User-Agent summary.
     */
    public static final String deviceSignature = Build.MODEL + "(" + Build.PRODUCT + ");v" + Build.VERSION.RELEASE + ";"
            + System.getProperty("os.arch");

    /**
     * Built-in config used when no server data has been stored yet.
     */
    public static final String defaultConfigJson = ("{`config`: {`reload`:300,`ShowDefaultAd`:true,`DefaultAdRefresh`:20},"
            + "`ads`: {`banner`:[{`ration`: [{`configs`: {`packageName`:`com.example.emulator`}, "
            + "`params`: {}, `name`: `inmobi`, `key`: `YOUR_INMOBI_KEY`}, "
            + "{`configs`: {}, `params`: {}, `name`: `admob`, `key`: `YOUR_ADMOB_ID`}], `repeat`: 1, `time`: 30},"
            + "{`ration`: [{`configs`: {}, `params`: {}, `name`: `applovin`, "
            + "`key`: `YOUR_APPLOVIN_KEY`}, "
            + "{`configs`: {}, `params`: {}, `name`: `admob`, `key`: `YOUR_ADMOB_ID`}], "
            + "`repeat`: 1, `time`: 30},"
            + "{`ration`: [{`configs`: {}, `params`: {}, `name`: `admob`, `key`: `YOUR_ADMOB_ID`}], `repeat`: 1, `time`: 30}"
            + "],"
            
            + "`rect`:[{`ration`: [{`configs`: {`packageName`:`com.example.emulator`}, `params`: {}, `name`: `inmobi`, `key`: `YOUR_INMOBI_KEY`}, {`configs`: {}, `params`: {}, `name`: `admob`, `key`: `YOUR_ADMOB_ID`}], `repeat`: 1, `time`: 30},"
            + "{`ration`: [{`configs`: {}, `params`: {}, `name`: `admob`, `key`: `YOUR_ADMOB_ID`}], `repeat`: 1, `time`: 30}]}}").replace(
    		"`", "\"");

}
