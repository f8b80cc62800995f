package cn.sellelia.gzzs.filehttp;

public class AbFileHttpResponseListener { /* TODO skeleton */ }
