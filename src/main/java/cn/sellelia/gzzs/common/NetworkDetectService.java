package cn.sellelia.gzzs.common;

public class NetworkDetectService { /* TODO skeleton */ }
