/*
 * Checked exception that only carries a message passed through.
 */
package cn.sellelia.gzzs.async.http.server;

/**
 * StreamSkipException 异常：流跳过异常
 */
public class StreamSkipException extends Exception
{
    public StreamSkipException(String message) {
        super(message);
    }
}
