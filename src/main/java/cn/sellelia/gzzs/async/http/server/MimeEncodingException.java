/*
 * Checked exception that only carries a message string.
 */
package cn.sellelia.gzzs.async.http.server;

/**
 * MimeEncodingException 异常：MIME编码异常
 */
public class MimeEncodingException extends Exception
{
    public MimeEncodingException(String message) {
        super(message);
    }
}
