package cn.sellelia.gzzs.http;

public class ResponseException { /* TODO skeleton */ }
