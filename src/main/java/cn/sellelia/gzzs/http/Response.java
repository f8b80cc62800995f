package cn.sellelia.gzzs.http;

public class Response { /* TODO skeleton */ }
