package cn.sellelia.gzzs.common;

public class DES { /* TODO skeleton */ }
