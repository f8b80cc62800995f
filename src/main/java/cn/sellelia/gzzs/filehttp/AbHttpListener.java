package cn.sellelia.gzzs.filehttp;

import java.util.List;

/**
 * 描述：请求回调接口抽象类.
 *  
 */
public abstract class AbHttpListener {

	//开始回调
	public void onStart(){};
	//完成回调
	public void onFinish(){};
	//失败回调
	public abstract void onFailure(String content);
	//成功回调
	public void onSuccess(String content){}
	//成功回调(集合)
	public void onSuccess(List<?> list){}

}
