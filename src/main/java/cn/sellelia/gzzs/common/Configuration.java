/*
 * Supplies process-wide settings from one static Properties table, filled once when the class
 * loads: built-in defaults first, then the first jxt.properties found on disk or on the classpath
 * laid over them. Every getter goes through getProperty, which tries a JVM system property, then
 * the table, then a system property named by a "<name>.fallback" entry, then the caller's default,
 * and last expands "{name}" placeholders. The typed getters parse that string and return false or
 * -1 when it is missing or malformed, unless the caller passes a default. The only state is the
 * table and the cached Dalvik flag.
 */
package cn.sellelia.gzzs.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Properties;

/**
 * Configuration 设置类<br />
 */
public class Configuration {
    /**
     * Shared by every getter; the file load writes into this same object, so keys from
     * jxt.properties replace the built-in defaults instead of sitting beside them.
     */
    private static Properties defaultProperty;
    /**
     * Set once in init; isDalvik never rereads it, so later changes to jxt.dalvik do not affect
     * isDalvik.
     */
    private static boolean DALVIK;
    
    static {
        // Runs once when the class is first used, so the table is complete before any static
        // getter can read it.
        init();
    }
    
    /**
     * 初始化 方法
     */
    static void init() {
        defaultProperty = new Properties();
        defaultProperty.setProperty("jxt.debug", "true");
        defaultProperty.setProperty("jxt.source", "jxtdroid");
        defaultProperty.setProperty("jxt.clientURL", "http://192.168.8.66/And");
        defaultProperty.setProperty("jxt.http.userAgent", "jxtdroid 1.0");
        defaultProperty.setProperty("jxt.http.useSSL", "false");
        // These values are names of other system properties; getProperty reads them only when
        // jxt.http.proxyHost or jxt.http.proxyPort is found nowhere else. For example, an unset
        // jxt.http.proxyPort resolves to System.getProperty("http.proxyPort").
        defaultProperty.setProperty("jxt.http.proxyHost.fallback",
                "http.proxyHost");
        defaultProperty.setProperty("jxt.http.proxyPort.fallback",
                "http.proxyPort");
        defaultProperty.setProperty("jxt.http.connectionTimeout", "20000");
        defaultProperty.setProperty("jxt.http.readTimeout", "120000");
        defaultProperty.setProperty("jxt.http.retryCount", "3");
        defaultProperty.setProperty("jxt.http.retryIntervalSecs", "10");
        defaultProperty.setProperty("jxt.async.numThreads", "1");
        defaultProperty.setProperty("jxt.clientVersion", "1.0");
        try {
            // Probes for a class in the dalvik.system package of the Android runtime; on other
            // JVMs the ClassNotFoundException sets the flag to false instead.
            Class.forName("dalvik.system.VMRuntime");
            defaultProperty.setProperty("jxt.dalvik", "true");
        } catch (ClassNotFoundException ignore) {
            defaultProperty.setProperty("jxt.dalvik", "false");
        }
        // Read before any properties file is loaded, and getBoolean checks system properties
        // first, so a -Djxt.dalvik system property can override the probe but a jxt.dalvik line in
        // jxt.properties cannot.
        DALVIK = getBoolean("jxt.dalvik");

        boolean loaded = false;
        String fileName = "jxt.properties";
        String dir = ".";
        // The three sources are tried in order and the chain stops at the first that loads, so a
        // file in the working directory wins over both classpath copies and at most one file is
        // merged.
        loaded = loadProperties(defaultProperty,
	                dir + File.separatorChar + fileName);
        if (!loaded) {
            // getResourceAsStream returns null for an absent resource; the stream overload then
            // fails inside its try and reports false, moving on to the next source.
            loaded = loadProperties(defaultProperty,
            		Configuration.class.getResourceAsStream("/WEB-INF/" + fileName));
        }
        if (!loaded) {
            loaded = loadProperties(defaultProperty,
            		Configuration.class.getResourceAsStream("/" + fileName));
        }
        if (!loaded) {
        }
    }

    /*
     * Private stuff
     */
    private static boolean loadProperties(Properties props, String path) {
        // Any exception is swallowed and reported as false so init can go on to the next source; a
        // missing path or a directory also gives false without throwing.
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    props.load(in);
                }
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }
    private static boolean loadProperties(Properties props,
            InputStream is) {
        boolean loaded;
        try {
        	// A null stream makes load throw, which the catch below turns into false.
        	props.load(is);
        	is.close();
            loaded = true;
        } catch (Exception ignore) {
            loaded = false;
        }
        return loaded;
    }

    /*
     * Public
     */
    /**
     * 是否 Android系统
     * @return true 是,false 否
     */
    public static boolean isDalvik() {
        return DALVIK;
    }

    /**
     * 是否 带SSL 连接
     * @return true 是,false 否
     */
    public static boolean useSSL() {
        // Read on every call, unlike isDalvik; Boolean.valueOf treats anything but a
        // case-insensitive "true" as false, so a value of "yes" means no SSL.
        return getBoolean("jxt.http.useSSL");
    }

    /**
     * 获得 请求服务方式
     * @return "http://",or "https://"
     */
    public static String getScheme() {
        return useSSL() ? "https://" : "http://";
    }

    /**
     * 获得 客户端版本
     * @return 客户端版本号
     */
    public static String getCilentVersion() {
        return getProperty("jxt.clientVersion");
    }

    /**
     * 获取 客户端版本
     * @param clientVersion 客户端默认版本号
     * @return 客户端版本号
     */
    public static String getCilentVersion(String clientVersion) {
        return getProperty("jxt.clientVersion", clientVersion);
    }

    /**
     * 获得 来源名称
     * @return 来源名称
     */
    public static String getSource() {
        return getProperty("jxt.source");
    }

    /**
     * 获得 来源名称
     * @param source 来源名称
     * @return 来源名称
     */
    public static String getSource(String source) {
        return getProperty("jxt.source", source);
    }

    /**
     * 获得 代理主机名称
     * @return 代理主机名称
     */
    public static String getProxyHost() {
        // No built-in jxt.http.proxyHost exists, so unless configured this resolves through the
        // .fallback entry to the http.proxyHost system property, or null.
        return getProperty("jxt.http.proxyHost");
    }

    /**
     * 获得 代理主机名称
     * @param proxyHost 代理主机名称
     * @return 代理主机名称
     */
    public static String getProxyHost(String proxyHost) {
        // The given default is used only after the system property, the table and the fallback
        // system property all come up empty.
        return getProperty("jxt.http.proxyHost", proxyHost);
    }

    /**
     * 获得 代理用户
     * @return 代理用户
     */
    public static String getProxyUser() {
        // No default is defined for this key, so the result is null unless a system property or
        // jxt.properties sets it.
        return getProperty("jxt.http.proxyUser");
    }

    /**
     * 获得 代理用户
     * @param user 代理用户
     * @return 代理用户
     */
    public static String getProxyUser(String user) {
        return getProperty("jxt.http.proxyUser", user);
    }

    /**
     * 获得 客户端连接地址
     * @return 客户端连接地址
     */
    public static String getClientURL() {
        return getProperty("jxt.clientURL");
    }

    /**
     * 获得 客户端连接地址
     * @param clientURL 客户端连接地址 默认值
     * @return 客户端连接地址
     */
    public static String getClientURL(String clientURL) {
        return getProperty("jxt.clientURL", clientURL);
    }

    /**
     * 获得 代理密码
     * @return 代理密码
     */
    public static String getProxyPassword() {
        return getProperty("jxt.http.proxyPassword");
    }

    /**
     * 获得 代理密码
     * @param password 代理密码 默认值
     * @return 代理密码
     */
    public static String getProxyPassword(String password) {
        return getProperty("jxt.http.proxyPassword", password);
    }

    /**
     * 获得 代理端口号
     * @return 代理端口号
     */
    public static int getProxyPort() {
        // With no port configured anywhere, getIntProperty parses null and this returns -1.
        return getIntProperty("jxt.http.proxyPort");
    }

    /**
     * 获得 代理端口号
     * @param port 代理端口号 的 默认值
     * @return 代理端口号
     */
    public static int getProxyPort(int port) {
        // For getProxyPort(8080) with nothing configured, the default is passed down as "8080",
        // parsed back and 8080 returned.
        return getIntProperty("jxt.http.proxyPort",port);
    }

    /**
     * 获得 连接超时时间
     * @return 连接超时时间
     */
    public static int getConnectionTimeout() {
        // Built-in default is 20000; the value is returned as stored, with no unit conversion.
        return getIntProperty("jxt.http.connectionTimeout");
    }

    /**
     * 获得 连接超时时间
     * @param connectionTimeout 连接超时时间  默认值
     * @return 连接超时时间
     */
    public static int getConnectionTimeout(int connectionTimeout) {
        return getIntProperty("jxt.http.connectionTimeout",connectionTimeout);
    }

    /**
     * 获得 读取超时时间
     * @return 读取超时时间
     */
    public static int getReadTimeout() {
        return getIntProperty("jxt.http.readTimeout");
    }

    /**
     * 获得 读取超时时间
     * @param readTimeout 读取超时时间  默认值
     * @return 读取超时时间
     */
    public static int getReadTimeout(int readTimeout) {
        return getIntProperty("jxt.http.readTimeout",readTimeout);
    }

    /**
     * 获得 尝试读取最大次数
     * @return 尝试读取最大次数
     */
    public static int getRetryCount() {
        return getIntProperty("jxt.http.retryCount");
    }

    /**
     * 获得 尝试读取最大次数
     * @param retryCount 尝试读取最大次数  默认值
     * @return 尝试读取最大次数
     */
    public static int getRetryCount(int retryCount) {
        return getIntProperty("jxt.http.retryCount",retryCount);
    }

    /**
     * 获得 尝试读取最大次数  间隔时间
     * @return 尝试读取最大次数  间隔时间
     */
    public static int getRetryIntervalSecs() {
        return getIntProperty("jxt.http.retryIntervalSecs");
    }

    /**
     * 获得 尝试读取最大次数  间隔时间
     * @param retryIntervalSecs 尝试读取最大次数  间隔时间
     * @return 尝试读取最大次数  间隔时间
     */
    public static int getRetryIntervalSecs(int retryIntervalSecs) {
        return getIntProperty("jxt.http.retryIntervalSecs",retryIntervalSecs);
    }

    /**
     * 获得 用户名称
     * @return 用户名称
     */
    public static String getUser() {
        // No default exists, so this is null unless a system property or jxt.properties supplies
        // jxt.user.
        return getProperty("jxt.user");
    }

    /**
     * 获得 用户名称
     * @param userId 用户名称  默认值
     * @return 用户名称
     */
    public static String getUser(String userId) {
        return getProperty("jxt.user", userId);
    }

    /**
     * 获得 用户密码
     * @return 用户密码
     */
    public static String getPassword() {
        return getProperty("jxt.password");
    }

    /**
     * 获得 用户密码
     * @param password 用户密码 默认值
     * @return 用户密码
     */
    public static String getPassword(String password) {
        return getProperty("jxt.password", password);
    }

    /**
     * 获得用户代理
     * @return 用户代理
     */
    public static String getUserAgent() {
        return getProperty("jxt.http.userAgent");
    }

    /**
     * 获得用户代理
     * @param userAgent 用户代理 默认值
     * @return 用户代理
     */
    public static String getUserAgent(String userAgent) {
        return getProperty("jxt.http.userAgent", userAgent);
    }

    /**
     * 获得OAuth 消费密钥
     * @return OAuth 消费密钥
     */
    public static String getOAuthConsumerKey() {
        return getProperty("jxt.oauth.consumerKey");
    }

    /**
     * 获得OAuth 消费密钥
     * @param consumerKey OAuth 消费密钥 默认值
     * @return OAuth 消费密钥
     */
    public static String getOAuthConsumerKey(String consumerKey) {
        return getProperty("jxt.oauth.consumerKey", consumerKey);
    }

    /**
     * 获得OAuth 消费者密钥
     * @return OAuth 消费者密钥
     */
    public static String getOAuthConsumerSecret() {
        return getProperty("jxt.oauth.consumerSecret");
    }

    /**
     * 获得OAuth 消费者密钥
     * @param consumerSecret OAuth 消费者密钥 默认值
     * @return OAuth 消费者密钥
     */
    public static String getOAuthConsumerSecret(String consumerSecret) {
        return getProperty("jxt.oauth.consumerSecret", consumerSecret);
    }

    /**
     * 获得 Boolean 类型
     * @param name 属性名
     * @return 属性的布尔值
     */
    public static boolean getBoolean(String name) {
        // A missing property gives null, which Boolean.valueOf maps to false.
        String value = getProperty(name);
        return Boolean.valueOf(value);
    }

    /**
     * 获得int 类型
     * @param name 名称
     * @return 结果
     */
    public static int getIntProperty(String name) {
        // Integer.parseInt throws NumberFormatException for both null and non-numeric text, so a
        // missing key and a malformed value both yield -1.
        String value = getProperty(name);
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    /**
     * 获得int 类型
     * @param name 名称
     * @param fallbackValue 默认值
     * @return 结果
     */
    public static int getIntProperty(String name, int fallbackValue) {
        // The default goes down as a string so an entirely missing key parses back to
        // fallbackValue; result is preset to fallbackValue so a present but malformed value such
        // as "20s" also returns it instead of -1.
        String value = getProperty(name, String.valueOf(fallbackValue));
        int result = fallbackValue;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }


    /**
     * 获得long类型
     * @param name 名称
     * @return long类型
     */
    public static long getLongProperty(String name) {
        // Same rule as getIntProperty: a missing or non-numeric value gives -1.
        String value = getProperty(name);
        long result = -1;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }
    /**
     * 获得属性值
     * @param name 属性名
     * @return 属性值
     */
    public static String getProperty(String name) {
        // A null default means an unknown key comes back as null.
        return getProperty(name, null);
    }
    /**
     * 获得属性值
     * @param name 属性名
     * @param fallbackValue 属性默认值
     * @return 属性值
     */
    public static String getProperty(String name, String fallbackValue) {
        String value;
        try {
            // JVM system properties take precedence over both the built-in defaults and
            // jxt.properties, so -Djxt.debug=false overrides the table.
            value = System.getProperty(name);
            if (null == value) {
                value = defaultProperty.getProperty(name);
            }
            if (value == null) {
            	// The .fallback entry holds the name of another system property, read only when
            	// the key itself was found nowhere.
            	String fallback = defaultProperty.getProperty(name + ".fallback");
            	if(fallback!=null)
            	{
            		 value = System.getProperty(fallback);
            	}
            }
            if (value == null) {
                value = fallbackValue;
            }
        } catch (AccessControlException ace) {
            // Unsigned applet cannot access System properties
            value = fallbackValue;
        }
        // Placeholder expansion applies to every result, including a fallbackValue supplied by the
        // caller.
        return replace(value);
    }

    // Replaces a "{name}" placeholder with the value of that property, recursively
    private static String replace(String value) {
        // null passes straight through, which is how getProperty returns null for unknown keys.
        if (null == value) {
            return value;
        }
        String newValue = value;
        int openBrace = 0;
        // Only the first "{" in the string is examined on each pass.
        openBrace = value.indexOf("{", openBrace);

        if (-1 != openBrace) {
            int closeBrace = value.indexOf("}", openBrace);
            // At least one character must sit between the braces, so "{}" is left as it is and
            // ends the recursion.
            if (closeBrace > (openBrace + 1)) {
                String name = value.substring(openBrace + 1, closeBrace);
                if (name.length() > 0) {
                    // Example: with jxt.source set to "jxtdroid", "a-{jxt.source}-b" becomes
                    // "a-jxtdroid-b"; the inserted value came from getProperty and so is already
                    // expanded.
                    newValue = value.substring(0, openBrace) + getProperty(name)
                            + value.substring(closeBrace + 1);
                }
            }
        }
        // Recursion stops on the first pass that changes nothing, so several placeholders are
        // expanded one per call from left to right.
        if (newValue.equals(value)) {
            return value;
        } else {
            value = newValue;
            return replace(value);
        }
    }

    /**
     * 获得异步线程的个数
     * @return 异步线程的个数
     */
    public static int getNumberOfAsyncThreads() {
        // Built-in default is 1; a non-numeric setting yields -1.
        return getIntProperty("jxt.async.numThreads");
    }

    /**
     * 获得调试的权限
     * @return 是否可以Debug
     */
    public static boolean getDebug() {
        // Built-in default is "true", so debug is on unless a system property or jxt.properties
        // says otherwise.
        return getBoolean("jxt.debug");
    }
}
