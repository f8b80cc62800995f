package cn.sellelia.gzzs.async.http.server;

public class AsyncHttpServer { /* TODO skeleton */ }
