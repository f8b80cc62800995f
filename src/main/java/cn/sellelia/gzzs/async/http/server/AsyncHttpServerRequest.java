package cn.sellelia.gzzs.async.http.server;

public class AsyncHttpServerRequest { /* TODO skeleton */ }
