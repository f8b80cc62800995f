package cn.sellelia.gzzs.filehttp;

public class AbHttpResponseListener { /* TODO skeleton */ }
