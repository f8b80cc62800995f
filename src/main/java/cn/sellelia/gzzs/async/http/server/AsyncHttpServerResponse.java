package cn.sellelia.gzzs.async.http.server;

public class AsyncHttpServerResponse { /* TODO skeleton */ }
