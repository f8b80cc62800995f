package cn.sellelia.gzzs.filehttp;

/**
 * 描述：自定义Http回调处理码.
 *  
 */
public class AbHttpStatus {
	
	//成功请求
	public static final int SUCCESS_CODE = 200;
	
	//调用方法抛出的异常
	public static final int UNTREATED_CODE = 900;
	//调用方法connect失败
	public static final int CONNECT_FAILURE_CODE = 600;
	//调用方法connect超时
	public static final int CONNECT_TIMEOUT_CODE = 601;
	//调用方法socket超时
	public static final int RESPONSE_TIMEOUT_CODE = 602;
	
}
