package cn.sellelia.gzzs.filehttp;

public class AbRequestParams { /* TODO skeleton */ }
