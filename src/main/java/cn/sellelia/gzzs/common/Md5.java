package cn.sellelia.gzzs.common;

public class Md5 { /* TODO skeleton */ }
