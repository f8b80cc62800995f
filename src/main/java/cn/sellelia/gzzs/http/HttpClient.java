package cn.sellelia.gzzs.http;

public class HttpClient { /* TODO skeleton */ }
