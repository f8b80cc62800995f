package cn.sellelia.gzzs.http;

public class HttpException { /* TODO skeleton */ }
