package cn.sellelia.gzzs.async.http;

public class UrlEncodedFormBody { /* TODO skeleton */ }
