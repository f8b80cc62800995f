package cn.sellelia.gzzs.async.http.server;

/**
 * MalformedRangeException 异常：格式范围异常
 */
public class MalformedRangeException extends Exception
{
}
